/*
 * Makes the local cache match a bundled manifest before the legacy client starts. prepare() fixes
 * and locks the cache root, opens the log and reads the manifest. It then rebuilds each
 * mismatching file 1 MiB chunk at a time from a partial copy, the current file, older folders or
 * the server, checking SHA-256 per chunk and per file before an atomic rename. All state is
 * static, so root must be set before safe() runs, and the manifest must be loaded before
 * download() uses base.
 */
package com.velvitro.launcher;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Verifies and repairs the managed cache files before the legacy client is
 * loaded. Existing and legacy copies are reused chunk by chunk when their
 * digests match.
 */
public final class CacheBootstrap {
	/**
	 * Must equal the manifest header's chunk size for the chunk arithmetic to line up.
	 */
	private static final int CHUNK = 1024 * 1024;
	private static Path root;
	/**
	 * Kept open because closing the channel would release the lock.
	 */
	private static java.nio.channels.FileChannel lockChannel;
	private static FileLock lock;
	/**
	 * Set only after full success, so a failed prepare() can be retried.
	 */
	private static boolean ready;
	private static JFrame frame;
	private static JLabel label;
	private static JProgressBar bar;
	private static long lastProgress;
	private static PrintWriter log;
	/**
	 * Filled once per process, in manifest order.
	 */
	private static final List<Asset> assets = new ArrayList<Asset>();
	/**
	 * Ends in "/"; each chunk URL is base + digest + ".bin".
	 */
	private static String base;

	private CacheBootstrap() {
		// Utility
	}

	/**
	 * One manifest line; chunks holds one SHA-256 per CHUNK-sized piece, in file order.
	 */
	private static final class Asset {
		String name, hash;
		long size;
		String[] chunks;
	}

	/**
	 * Returns false when another process (tryLock gives null) or another channel in this JVM holds
	 * the lock; once the lock is held, later calls only report whether the same directory is asked
	 * for.
	 */
	public static synchronized boolean reserve(Path directory)
			throws IOException {
		if (lock != null) {
			return root.equals(directory.toAbsolutePath().normalize());
		}
		// Reject the directory if it or any parent is a symbolic link.
		Path absolute = directory.toAbsolutePath().normalize();
		for (Path link = absolute; link != null; link = link.getParent()) {
			if (Files.isSymbolicLink(link)) {
				throw new IOException("Cache directory link");
			}
		}
		Files.createDirectories(absolute);
		Path candidate = absolute.resolve(".client.lock");
		if (Files.isSymbolicLink(candidate)) {
			throw new IOException("Cache lock link");
		}
		java.nio.channels.FileChannel channel = java.nio.channels.FileChannel
				.open(candidate, StandardOpenOption.CREATE,
						StandardOpenOption.WRITE, LinkOption.NOFOLLOW_LINKS);
		FileLock acquired;
		try {
			acquired = channel.tryLock();
		} catch (OverlappingFileLockException alreadyOpen) {
			channel.close();
			return false;
		} catch (IOException unavailable) {
			channel.close();
			throw unavailable;
		}
		if (acquired == null) {
			channel.close();
			return false;
		}
		root = absolute;
		lockChannel = channel;
		lock = acquired;
		return true;
	}

	/** Pure, deterministic default-location rules for the supported OSes. */
	public static Path platformRoot(String systemName, String home,
			java.util.Map<String, String> environment) {
		String system = systemName.toLowerCase(java.util.Locale.ROOT);
		// For example "Windows 11" with LOCALAPPDATA empty gives home/AppData/Local as the base.
		if (system.startsWith("windows")) {
			String local = environment.get("LOCALAPPDATA");
			Path base = local == null || local.isEmpty()
					? Paths.get(home, "AppData", "Local")
					: Paths.get(local);
			return base.resolve("VelviTro").resolve("cache");
		}
		if (system.contains("mac") || system.contains("darwin")) {
			return Paths.get(home, "Library", "Application Support", "VelviTro",
					"cache");
		}
		// A relative or missing XDG_CACHE_HOME is ignored in favour of home/.cache.
		String caches = environment.get("XDG_CACHE_HOME");
		Path base = caches != null && caches.startsWith("/") ? Paths.get(caches)
				: Paths.get(home, ".cache");
		return base.resolve("velvitro").resolve("cache");
	}

	/**
	 * Resolves root on first call from velvitro.cache.dir or the platform default; later calls
	 * return that root with a trailing separator.
	 */
	public static synchronized String directory() {
		if (root == null) {
			String override = System.getProperty("velvitro.cache.dir");
			root = (override == null ? platformRoot(System.getProperty(
					"os.name"), System.getProperty("user.home"),
					System.getenv()) : Paths.get(override)).toAbsolutePath()
					.normalize();
		}
		return root.toString() + File.separator;
	}

	private static void event(String message) {
		System.out.println(message);
		if (log != null) {
			log.println(new java.util.Date() + " " + message);
			log.flush();
		}
	}

	private static void progress(final String text, final int value) {
		// Drops updates that come less than 150 ms apart, but a value of 100 always passes so the
		// final state shows.
		if (System.currentTimeMillis() - lastProgress < 150 && value < 100) {
			return;
		}
		lastProgress = System.currentTimeMillis();
		if (frame != null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					label.setText(text);
					bar.setValue(value);
				}
			});
		}
	}

	/**
	 * invokeAndWait makes frame exist before the install loop posts updates; nothing is shown when
	 * headless or with velvitro.cache.quiet=true.
	 */
	private static void showProgress() throws Exception {
		if (GraphicsEnvironment.isHeadless()
				|| Boolean.getBoolean("velvitro.cache.quiet")) {
			return;
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				frame = new JFrame("VelviTro - checking game cache");
				label = new JLabel("Checking game files...");
				bar = new JProgressBar(0, 100);
				bar.setStringPainted(true);
				JPanel panel = new JPanel(new BorderLayout(8, 12));
				panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
				panel.add(label, BorderLayout.NORTH);
				panel.add(bar, BorderLayout.CENTER);
				panel.add(new JLabel(
						"You can close this window and continue the download next time."),
						BorderLayout.SOUTH);
				frame.setContentPane(panel);
				frame.setSize(580, 155);
				frame.setLocationRelativeTo(null);
				// Closing the window ends the JVM; .part and resume files remain for the next run.
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setVisible(true);
			}
		});
	}

	/**
	 * Failures are logged, shown in a dialog when a display exists and rethrown as
	 * IllegalStateException, leaving ready false.
	 */
	public static synchronized void prepare() {
		if (ready) {
			return;
		}
		try {
			directory();
			Files.createDirectories(root);
			if (Files.isSymbolicLink(root)) {
				throw new IOException(
						"Cache directory must not be a symbolic link");
			}
			// Only one client may write the shared cache at a time.
			if (lock == null && !reserve(root)) {
				throw new IOException(
						"Another VelviTro client is using this cache. Close it first.");
			}
			Path logPath = safe("cache-update.log");
			// Rotates the log once it passes 1 MiB, replacing any older previous log.
			if (Files.exists(logPath) && Files.size(logPath) > 1024 * 1024) {
				Files.move(logPath, safe("cache-update.previous.log"),
						StandardCopyOption.REPLACE_EXISTING);
			}
			// Closes a log left open by an earlier failed call.
			if (log != null) {
				log.close();
			}
			log = new PrintWriter(new OutputStreamWriter(
					new FileOutputStream(logPath.toFile(), true), "UTF-8"));
			event("Cache location: " + root);
			loadManifest();
			showProgress();
			List<Path> legacy = legacyDirectories();
			// total is positive because every size is at least 1, so install()'s percentage
			// divisions never divide by zero.
			long total = 0, done = 0;
			for (Asset asset : assets) {
				total += asset.size;
			}
			for (Asset asset : assets) {
				install(asset, legacy, done, total);
				done += asset.size;
			}
			Path marker = safe("cacheVersion22.dat");
			if (!Files.exists(marker)) {
				Files.createFile(marker);
			}
			ready = true;
			progress("Game cache verified", 100);
			event("All " + assets.size()
					+ " managed files verified. Game settings and screenshots were preserved.");
		} catch (Exception ex) {
			event("Cache preparation failed: " + ex.getMessage());
			// finally runs after this block, so the progress window, if any, is still open to
			// parent the dialog.
			if (!GraphicsEnvironment.isHeadless()) {
				JOptionPane.showMessageDialog(frame, "VelviTro could not prepare the cache.\n"
								+ ex.getMessage() + "\n\nCache: " + root
								+ "\nCheck disk space, connection and folder permissions, then run again.\n"
								+ "Progress is saved. Details: cache-update.log",
								"VelviTro cache", JOptionPane.ERROR_MESSAGE);
			}
			throw new IllegalStateException("Game cache is not ready", ex);
		} finally {
			// Clearing frame first stops progress() from posting to the disposed window.
			if (frame != null) {
				final JFrame old = frame;
				frame = null;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						old.dispose();
					}
				});
			}
		}
	}

	/**
	 * Resolves a bare name directly under root. Only letters, digits, '_', '.' and '-' are allowed
	 * and "." and ".." are refused, so no name leaves the directory; links and non-regular entries
	 * such as folders throw, while a missing file is allowed.
	 */
	private static Path safe(String name) throws IOException {
		if (!name.matches("[A-Za-z0-9_.-]+") || name.equals(".")
				|| name.equals("..")) {
			throw new IOException("Invalid cache filename");
		}
		Path path = root.resolve(name);
		if (Files.isSymbolicLink(path) || Files.exists(path,
				LinkOption.NOFOLLOW_LINKS)
				&& !Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
			throw new IOException("Unsafe cache file: " + name);
		}
		return path;
	}

	/**
	 * Format: a fixed header, the base URL line, then tab-separated lines of name, size, whole
	 * hash and comma-separated chunk digests.
	 */
	private static void loadManifest() throws IOException {
		if (!assets.isEmpty()) {
			return;
		}
		InputStream input = CacheBootstrap.class
				.getResourceAsStream("/com/velvitro/launcher/cache-manifest.tsv");
		if (input == null) {
			throw new IOException("Bundled cache manifest is missing");
		}
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(input, "UTF-8"));
		if (!"VELVITRO-CACHE\t1\t1048576".equals(reader.readLine())) {
			throw new IOException("Unsupported cache manifest");
		}
		base = reader.readLine();
		String override = System.getProperty("velvitro.cache.base");
		if (override != null) {
			// Replaces the download base given by the manifest.
			base = override;
		}
		java.net.URI parsed;
		// A missing base line also ends up here as an invalid URL.
		try {
			parsed = java.net.URI.create(base);
		} catch (Exception invalid) {
			throw new IOException("Invalid asset URL", invalid);
		}
		boolean loopback = "http".equals(parsed.getScheme())
				&& java.util.Arrays.asList("localhost", "127.0.0.1", "[::1]")
						.contains(parsed.getHost());
		// Only https, or http to a loopback host, is accepted, without user info, query or
		// fragment; the trailing "/" matters because download() appends the digest directly.
		if (!("https".equals(parsed.getScheme()) || loopback)
				|| parsed.getUserInfo() != null || parsed.getQuery() != null
				|| parsed.getFragment() != null || !base.endsWith("/")) {
			throw new IOException(
					"Cache downloads require HTTPS (HTTP allowed only for loopback tests)");
		}
		Set<String> names = new HashSet<String>();
		String line;
		while ((line = reader.readLine()) != null) {
			// The -1 limit keeps trailing empty fields, so a stray tab gives five fields and
			// fails.
			String[] fields = line.split("\t", -1);
			if (fields.length != 4
					|| !fields[0]
							.matches("(?:main_file_cache\\.(?:dat|idx[0-8])|main_file_sprites\\.(?:dat|idx)|background2?\\.png)")) {
				throw new IOException("Invalid managed cache name");
			}
			Asset asset = new Asset();
			asset.name = fields[0];
			try {
				asset.size = Long.parseLong(fields[1]);
			} catch (NumberFormatException invalid) {
				throw new IOException("Invalid asset size", invalid);
			}
			asset.hash = fields[2];
			asset.chunks = fields[3].split(",");
			// Sizes run from 1 byte to 1 GiB, and the chunk count is the size rounded up:
			// 2,500,000 bytes needs (2,500,000 + 1,048,575) / 1,048,576 = 3 digests.
			if (asset.size <= 0 || asset.size > 1024L * 1024 * 1024
					|| !asset.hash.matches("[a-f0-9]{64}")
					|| asset.chunks.length != (asset.size + CHUNK - 1) / CHUNK
					|| !names.add(asset.name)) {
				throw new IOException("Invalid cache manifest entry");
			}
			for (String digest : asset.chunks) {
				if (!digest.matches("[a-f0-9]{64}")) {
					throw new IOException("Invalid chunk digest");
				}
			}
			assets.add(asset);
		}
		reader.close();
		// The name pattern allows fourteen names and duplicates are refused, so this count means
		// each name appears exactly once.
		if (assets.size() != 14) {
			throw new IOException("Incomplete cache manifest");
		}
	}

	/**
	 * Searched in this order; relative entries resolve against the working directory.
	 */
	private static List<Path> legacyDirectories() {
		List<Path> result = new ArrayList<Path>();
		String explicit = System.getProperty("velvitro.cache.import");
		if (explicit != null) {
			result.add(Paths.get(explicit));
		}
		result.add(Paths.get(System.getProperty("user.home"), "soulplaycache"));
		result.add(Paths.get("cache", "soulplaycache"));
		result.add(Paths.get("cache"));
		if (System.getProperty("os.name").toLowerCase(java.util.Locale.ROOT)
				.startsWith("windows")) {
			// Legacy Windows cache location.
			result.add(Paths.get("C:/soulplaycache"));
		}
		return result;
	}

	/**
	 * Lowercase hex, two digits per byte, 64 in all, matching the manifest form.
	 */
	private static String digest(byte[] data) throws IOException {
		try {
			byte[] raw = MessageDigest.getInstance("SHA-256").digest(data);
			StringBuilder text = new StringBuilder();
			for (byte byteValue : raw) {
				text.append(String.format("%02x", byteValue & 0xff));
			}
			return text.toString();
		} catch (NoSuchAlgorithmException impossible) {
			throw new IOException(impossible);
		}
	}

	/**
	 * Streams in 64 KiB reads so files up to the 1 GiB limit are not held in memory.
	 */
	private static String fileDigest(Path path) throws IOException {
		try {
			InputStream input = Files.newInputStream(path);
			try {
				MessageDigest digest = MessageDigest.getInstance("SHA-256");
				byte[] buffer = new byte[65536];
				int count;
				while ((count = input.read(buffer)) != -1) {
					digest.update(buffer, 0, count);
				}
				byte[] raw = digest.digest();
				StringBuilder text = new StringBuilder();
				for (byte byteValue : raw) {
					text.append(String.format("%02x", byteValue & 0xff));
				}
				return text.toString();
			} finally {
				input.close();
			}
		} catch (NoSuchAlgorithmException impossible) {
			throw new IOException(impossible);
		}
	}

	/**
	 * Returns the bytes at offset only when their digest matches, else null; a missing, linked,
	 * non-regular or short file gives null without being read. The last piece of a 2,500,000-byte
	 * file, at offset 2,097,152 with length 402,848, needs all 2,500,000 bytes present.
	 */
	private static byte[] readChunk(Path path, long offset, int length,
			String expected) throws IOException {
		if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)
				|| Files.isSymbolicLink(path)
				|| Files.size(path) < offset + length) {
			return null;
		}
		byte[] data = new byte[length];
		RandomAccessFile file = new RandomAccessFile(path.toFile(), "r");
		try {
			file.seek(offset);
			file.readFully(data);
		} finally {
			file.close();
		}
		return digest(data).equals(expected) ? data : null;
	}

	/**
	 * Rebuilds one asset in name.part and renames it over the target; done and total only feed the
	 * progress percentage.
	 */
	private static void install(Asset asset, List<Path> legacy, long done,
			long total) throws IOException, InterruptedException {
		Path target = safe(asset.name);
		Path partial = safe(asset.name + ".part");
		progress("Checking " + asset.name, (int) (done * 100 / total));
		// A correct full file needs no rebuild, and any leftover .part is removed.
		if (Files.exists(target) && Files.size(target) == asset.size
				&& fileDigest(target).equals(asset.hash)) {
			Files.deleteIfExists(partial);
			return;
		}
		// Needs room for a whole new copy plus 2 MiB, because the old file stays until the rename.
		long free = Files.getFileStore(root).getUsableSpace();
		if (free < asset.size + 2L * 1024 * 1024) {
			throw new IOException("Not enough free space to repair "
					+ asset.name);
		}
		event("Installing or repairing " + asset.name);
		RandomAccessFile out = new RandomAccessFile(partial.toFile(), "rw");
		try {
			for (int i = 0; i < asset.chunks.length; i++) {
				long offset = (long) i * CHUNK;
				int length = (int) Math.min(CHUNK, asset.size - offset);
				String digest = asset.chunks[i];
				// Cheapest source first: .part from an interrupted run, then the current damaged
				// file, then legacy folders, then the network.
				byte[] data = readChunk(partial, offset, length, digest);
				if (data == null) {
					data = readChunk(target, offset, length, digest);
				}
				if (data == null) {
					for (Path directory : legacy) {
						try {
							data = readChunk(directory.resolve(asset.name),
									offset, length, digest);
							if (data != null) {
								break;
							}
						} catch (IOException unusable) {
							// Try the next conventional location.
						}
					}
				}
				if (data == null) {
					data = download(digest, length);
				}
				out.seek(offset);
				out.write(data);
				// Synced before the resume file is deleted, so a crash never loses bytes held
				// nowhere else.
				out.getFD().sync();
				Files.deleteIfExists(safe("download-" + digest + ".part"));
				progress("Checking / downloading " + asset.name,
						(int) ((done + offset + length) * 100 / total));
			}
			// Cuts any tail beyond the manifest size left by a longer earlier .part.
			out.setLength(asset.size);
			out.getFD().sync();
		} finally {
			out.close();
		}
		// The whole file is hashed once more before it replaces the target.
		if (!fileDigest(partial).equals(asset.hash)) {
			throw new IOException("Final SHA-256 verification failed: "
					+ asset.name);
		}
		// Atomic move so readers see either the old or the new complete file.
		Files.move(partial, target, StandardCopyOption.ATOMIC_MOVE,
				StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Keeps received bytes in download-<digest>.part so a broken connection resumes with a Range
	 * request; makes up to three attempts, retries only IOExceptions and rethrows the last one.
	 */
	private static byte[] download(String digest, int size)
			throws IOException, InterruptedException {
		Path resume = safe("download-" + digest + ".part");
		IOException last = null;
		for (int attempt = 0; attempt < 3; attempt++) {
			HttpURLConnection connection = null;
			// Default waits are 1 s and 2 s; no wait follows the third attempt.
			int delay = 1 << attempt;
			try {
				long offset = Files.exists(resume) ? Files.size(resume) : 0;
				// An oversized resume file is dropped; a full one is returned if its digest
				// matches and dropped otherwise.
				if (offset > size) {
					Files.delete(resume);
					offset = 0;
				}
				if (offset == size) {
					byte[] complete = Files.readAllBytes(resume);
					if (digest(complete).equals(digest)) {
						return complete;
					}
					Files.delete(resume);
					offset = 0;
				}
				connection = (HttpURLConnection) new URL(base + digest + ".bin")
						.openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(20000);
				// Redirects are not followed, so a 3xx answer fails the status check below.
				connection.setInstanceFollowRedirects(false);
				connection.setRequestProperty("User-Agent",
						"SoulPlayCache/1");
				connection.setRequestProperty("Accept-Encoding",
						"identity");
				// With 500,000 of 1,048,576 bytes saved this asks for bytes=500000-1048575.
				if (offset > 0) {
					connection.setRequestProperty("Range", "bytes=" + offset
							+ "-" + (size - 1));
				}
				int code = connection.getResponseCode();
				// Drops the saved bytes so the next attempt starts from zero.
				if (code == 416) {
					Files.deleteIfExists(resume);
					throw new IOException("Server rejected saved byte range");
				}
				if (code == 429 || code == 503) {
					try {
						// Retry-After seconds are clamped to 1–15; a missing or non-numeric value
						// keeps the default delay.
						delay = Math.min(15, Math.max(1,
								Integer.parseInt(connection.getHeaderField(
										"Retry-After"))));
					} catch (Exception ignored) {
						// Keep bounded exponential backoff.
					}
					throw new IOException("Cache server temporarily busy (HTTP "
							+ code + ")");
				}
				if (code != 200 && code != 206) {
					throw new IOException("Cache request failed (HTTP " + code
							+ ")");
				}
				// A 206 must restate exactly the requested range; a 200 carries the whole object,
				// so writing restarts at zero.
				if (code == 206) {
					String expectedRange = "bytes " + offset + "-"
							+ (size - 1) + "/" + size;
					if (!expectedRange.equals(connection.getHeaderField(
							"Content-Range"))) {
						throw new IOException("Invalid HTTP Content-Range");
					}
				} else {
					offset = 0;
				}
				String encoding = connection.getHeaderField("Content-Encoding");
				if (encoding != null && !encoding.equalsIgnoreCase("identity")) {
					throw new IOException("Unexpected encoded cache response");
				}
				// A declared length must equal the bytes still missing; -1 means no length was
				// declared.
				long advertised = connection.getContentLengthLong();
				if (advertised >= 0 && advertised != size - offset) {
					throw new IOException("Unexpected cache response size");
				}
				InputStream input = connection.getInputStream();
				try {
					RandomAccessFile file = new RandomAccessFile(resume.toFile(),
							"rw");
					try {
						if (offset == 0) {
							file.setLength(0);
						}
						file.seek(offset);
						byte[] buffer = new byte[65536];
						int count;
						long written = offset;
						while ((count = input.read(buffer)) != -1) {
							// InterruptedException is not an IOException, so cancelling skips the
							// retries and keeps the saved bytes.
							if (Thread.currentThread().isInterrupted()) {
								throw new InterruptedException(
										"Download cancelled");
							}
							if (written + count > size) {
								throw new IOException("Oversized cache object");
							}
							file.write(buffer, 0, count);
							written += count;
						}
						file.getFD().sync();
						// Synced first, so a short read still leaves progress for the next
						// attempt's Range request.
						if (written != size) {
							throw new java.io.EOFException(
									"Cache connection interrupted; saved progress will resume");
						}
					} finally {
						file.close();
					}
				} finally {
					input.close();
				}
				byte[] result = Files.readAllBytes(resume);
				// Bad bytes are deleted so no later attempt resumes from them.
				if (!digest(result).equals(digest)) {
					Files.delete(resume);
					throw new IOException("Cache object SHA-256 mismatch");
				}
				return result;
			} catch (IOException error) {
				last = error;
				event("Download retry " + (attempt + 1) + "/3: "
						+ error.getMessage());
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			if (attempt < 2) {
				Thread.sleep(delay * 1000L);
			}
		}
		throw last;
	}

	/**
	 * Readies the cache, then accepts only names listed in the manifest.
	 */
	public static void resource(String namespace, String resource) {
		prepare();
		for (Asset asset : assets) {
			if (asset.name.equals(resource)) {
				return;
			}
		}
		throw new IllegalArgumentException(
				"Unmanaged legacy resource: " + resource);
	}

	public static void main(String[] args) throws Exception {
		// Prints the location only, without locking or checking.
		if (args.length > 0 && args[0].equals("--cache-path")) {
			System.out.println(directory());
			return;
		}
		prepare();
		// --verify-cache and --repair stop after the check without starting the client.
		if (args.length > 0
				&& (args[0].equals("--verify-cache")
						|| args[0].equals("--repair"))) {
			return;
		}
		if (GraphicsEnvironment.isHeadless()) {
			throw new IllegalStateException(
					"A desktop display is required to play VelviTro");
		}
		// Loads and starts the client's main by reflection only after the cache is ready.
		Class.forName("com.solvonex.client.Client").getMethod("main",
				String[].class).invoke(null, (Object) new String[0]);
	}
}
