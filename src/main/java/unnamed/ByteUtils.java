package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class ByteUtils {
	/**
	 * Mode "rw" does not truncate, so the file is cut to data.length after the write. I/O
	 * errors are printed, not thrown.
	 */
	public static void writeFile(File file, byte[] data) {
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			try {
				raf.write(data);
				raf.setLength(data.length);
			} finally {
				raf.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void writeBytes(byte[] data, String fileName) throws IOException {
		OutputStream os = new FileOutputStream(fileName);
		try {
			os.write(data);
		} finally {
			os.close();
		}
	}
	
	public static int hashString(String string) {
		int hash = 0;
		// Upper-cased first, so the hash ignores case. Example: "a" becomes "A" (65), giving 0 *
		// 61 + 65 - 32 = 33. Long strings wrap silently in int arithmetic.
		string = string.toUpperCase();
		for (int i = 0; i < string.length(); i++)
			hash = (hash * 61 + string.charAt(i)) - 32;
		return hash;
	}
	
	public static int crc32(byte[] data) {
		CRC32 crc32 = new CRC32();
		crc32.update(data);
		// Keeps the low 32 bits of the unsigned CRC; values above Integer.MAX_VALUE come out
		// negative.
		return (int) crc32.getValue();
	}

	/** 
	 * Returns an unpacked copy of {@code bytes}. 
	 * Note that this implementation fails when data is unpacked to more than {@link Integer#MAX_VALUE} bytes length. 
	 */
	public static byte[] gunzipFully(byte[] bytes) throws IOException {
		GZIPInputStream is = new GZIPInputStream(new ByteArrayInputStream(bytes));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		int read;
		try {
			while ((read = is.read(buf,0,buf.length)) > 0) {
				out.write(buf, 0, read);
			}
		} finally {
			out.close();
			is.close();
		}
		return out.toByteArray();
	}
	
	/** 
	 * Returns an unpacked copy of {@code bytes}. 
	 * Note that this implementation fails when data is unpacked to more than {@link Integer#MAX_VALUE} bytes length. 
	 */
	public static byte[] gunzipBuffered(byte[] bytes) throws IOException {
		GZIPInputStream is = new GZIPInputStream(new ByteArrayInputStream(bytes));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		int read = -1;
		while ((read = is.read(buf)) > 0) {
			out.write(buf, 0, read);
		}
		out.close();
		is.close();
		return out.toByteArray();
	}
	
	/** 
	 * Returns an unpacked copy of {@code compressedData}. 
	 * Note that this implementation fails when data is unpacked to more than {@link Integer#MAX_VALUE} bytes length. 
	 */
	public static byte[] gunzipSafe(byte[] compressedData) throws IOException {
		
		InputStream in = new ByteArrayInputStream(compressedData);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			in = new GZIPInputStream(in);
			byte[] buf = new byte[64 * 1024];

			int read = 0;

			// Reads until end of stream (-1), in 64 KiB chunks.
			while ((read = in.read(buf)) != -1) {
				out.write(buf, 0, read);
			}

		} finally {
			try {
				out.close();
				in.close();
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
		}

		return out.toByteArray();
	}
	
	public static byte[] readFileBytes(String filePath) {
		byte[] result = null;
		try {
			File file = new File(filePath);
			RandomAccessFile stream = new RandomAccessFile(file, "r");
			try {
				// Maps the whole file. A length above Integer.MAX_VALUE cannot be mapped; that
				// failure, like any other here, is printed and null is returned.
				ByteBuffer buf = stream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, stream.length());
				// Mapped buffers usually have no backing array, so the copy branch is the usual
				// one.
				if (buf.hasArray()) {
					result = buf.array();
				} else { // Copy out of the mapped byte buffer
					result = new byte[buf.remaining()];
					buf.get(result);
				}
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static byte[] gzipRange(byte[] bytes, int off, int len) throws IOException {
		ByteArrayOutputStream boas = new ByteArrayOutputStream();
		GZIPOutputStream gos = new GZIPOutputStream(boas);
		try {
			gos.write(bytes, off, len);
		} finally {
			// The gzip stream must be closed before toByteArray, because closing writes the
			// remaining compressed data and the trailer.
			gos.close();
			boas.close();
		}
		return boas.toByteArray();
	}
}
