/*
 * Redirects standard output and error through line splitters that redact secrets, echo each line
 * to the original console and append it, with a UTC timestamp and channel tag, to a size-capped
 * series of log segments in the logs folder under the home directory. install() sets up once: it
 * refuses symbolic links on the log path, prunes old segments, opens a new segment, swaps the
 * streams, chains an uncaught-exception handler and registers a shutdown hook that flushes partial
 * lines before closing the log. Both LineOutput streams share one RollingLog, whose synchronized
 * record() keeps their lines from interleaving inside the file.
 */
package com.velvitro.launcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Persists sanitized client diagnostics to rolling log files.
 */
public final class ClientDiagnostics {
    private static boolean installed;
    /**
     * Masks the value after a sensitive key name followed by = or :, keeping the key, separator
     * and any opening quote in group 1; e.g. password=abc becomes password=[REDACTED].
     */
    private static final Pattern KEYS = Pattern.compile("(?i)([\\\"']?(?:password|passwd|secret|api[_-]?key|authorization|bearer|id[_-]?token|access[_-]?token|refresh[_-]?token|verifier|csrf[_-]?token|soulplay_sid_user)[\\\"']?\\s*[=:]\\s*[\\\"']?)[^\\s,;\\\"']+");
    /**
     * Masks sensitive URL query values up to the next & or whitespace, so ?code=abc&x=1 becomes
     * ?code=[REDACTED]&x=1.
     */
    private static final Pattern QUERY = Pattern.compile("(?i)([?&](?:code|token|id_token|access_token|refresh_token|verifier|csrf_token|sid|key)=)[^&\\s]+");
    /**
     * Masks everything after an authorization or authentication header name up to the end of the
     * line.
     */
    private static final Pattern AUTH = Pattern.compile("(?i)((?:authorization|authentication)\\s*:\\s*(?:bearer\\s+)?)[^\\r\\n]+");
    /**
     * Matches whole secret-looking tokens by their shape rather than by a key name, including any
     * token that follows 'Bearer '.
     */
    private static final Pattern PRIVATE = Pattern.compile("(?i)nrp_(?:live|test)_sk_[A-Za-z0-9]+|sso_[A-Za-z0-9_-]{16,}|(?<=Bearer )[A-Za-z0-9._~+/-]+=*");

    /** Redacts one diagnostic line before it reaches disk or the console. */
    static String clean(String line) {
        // The shape-based pattern runs first, and the patterns that keep a prefix in group 1 run
        // after it.
        String value = PRIVATE.matcher(line).replaceAll("[REDACTED]");
        value = AUTH.matcher(value).replaceAll("$1[REDACTED]");
        value = QUERY.matcher(value).replaceAll("$1[REDACTED]");
        return KEYS.matcher(value).replaceAll("$1[REDACTED]");
    }

    /** Tees subsequent process output to the console and one rolling file. */
    public static synchronized void install() {
        // The flag is set before any setup step, so later calls do not retry an installation that
        // failed.
        if (installed) {
            return;
        }

        installed = true;
        final PrintStream originalOut = System.out;
        final PrintStream originalErr = System.err;

        try {
            // The path is made absolute and normalized so that the loop below checks real
            // ancestors rather than '..' segments.
            Path logDirectory = Paths.get(System.getProperty("user.home"), "logs").toAbsolutePath().normalize();
            Path boundary = logDirectory;
            // If the directory or any ancestor is a symbolic link, the IOException reaches the
            // catch below before the streams have been swapped.
            while (boundary != null) {
                if (Files.isSymbolicLink(boundary)) {
                    throw new IOException("Log directory link");
                }
                boundary = boundary.getParent();
            }
            Files.createDirectories(logDirectory);
            // Pruning runs before the new segment exists, so the file for the current run is never
            // a deletion candidate.
            cleanup(logDirectory);

            String stamp = utc("yyyyMMdd-HHmmss-SSS");
            // The name combines a millisecond UTC stamp with eight UUID characters, so clients
            // started in the same millisecond still get distinct files, which CREATE_NEW in
            // RollingLog requires; segments are 5 MiB each and three are kept.
            final RollingLog log = new RollingLog(logDirectory,
                    "client-" + stamp + "-" + UUID.randomUUID().toString().substring(0, 8),
                    5 * 1024 * 1024, 3);
            final LineOutput out = new LineOutput(originalOut, log, "OUT");
            final LineOutput err = new LineOutput(originalErr, log, "ERR");
            // Autoflushing UTF-8 print streams pass every println straight into LineOutput, which
            // frames lines on the '\n' byte.
            System.setOut(new PrintStream(out, true, "UTF-8"));
            System.setErr(new PrintStream(err, true, "UTF-8"));

            // The trace is written through the redirected System.err, so it is redacted and logged
            // before control passes to any earlier handler.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread thread, Throwable error) {
                    System.err.println("Uncaught exception on " + thread.getName());
                    error.printStackTrace(System.err);
                    if (previous != null) {
                        previous.uncaughtException(thread, error);
                    }
                }
            });

            // Buffered partial lines are emitted before the log closes; if the log closed first
            // they would be lost, because record ignores calls once failed is set.
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                public void run() {
                    out.finish();
                    err.finish();
                    log.close();
                }
            }, "VelviTro-log-close"));

            System.err.println("VelviTro client log: " + log.path());
        } catch (Exception failure) {
            // Only the exception class name goes to the saved error stream.
            originalErr.println("VelviTro diagnostics unavailable: " + failure.getClass().getSimpleName());
        }
    }

    /** Formats a UTC timestamp independently of the device time zone. */
    private static String utc(String pattern) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe;
        // Locale.ROOT keeps the output independent of the device locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** Deletes stale or excess ordinary log segments without following links. */
    private static void cleanup(Path directory) throws IOException {
        List<Path> files = new ArrayList<>();
        // Only entries matching client-*.log are considered, and links and non-regular entries are
        // left alone.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory, "client-*.log")) {
            for (Path file : stream) {
                if (!Files.isSymbolicLink(file) && Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)) {
                    files.add(file);
                }
            }
        }
        // Sorts newest first by modification time; when a time cannot be read, the pair compares
        // equal.
        Collections.sort(files, new Comparator<Path>() {
            public int compare(Path left, Path right) {
                try {
                    return Files.getLastModifiedTime(right).compareTo(Files.getLastModifiedTime(left));
                } catch (IOException ignored) {
                    return 0;
                }
            }
        });
        long total = 0;
        // The cutoff is fourteen days before now, in milliseconds.
        long cutoff = System.currentTimeMillis() - 14L * 24L * 60L * 60L * 1000L;
        for (Path file : files) {
            try {
                total += Files.size(file);
                // The running total counts sizes from newest to oldest, including files already
                // deleted, so once it passes 100 MiB every older file is deleted too; e.g. sizes
                // of 60 MiB and then 50 MiB reach 110 MiB and the second file goes. A file that
                // cannot be sized or deleted is skipped.
                if (Files.getLastModifiedTime(file).toMillis() < cutoff || total > 100L * 1024L * 1024L) {
                    Files.deleteIfExists(file);
                }
            } catch (IOException ignored) {
            }
        }
    }

    /** Writes a strictly bounded sequence of sanitized timestamped records. */
    static final class RollingLog {
        final Path dir;
        final String base;
        final long limit;
        final int segments;
        /**
         * The current segment number, written into the name as base-part.log; it starts at 0.
         */
        int part;
        long bytes;
        OutputStream writer;
        /**
         * Once set, record() ignores all input; a write error or close() sets it.
         */
        boolean failed;

        RollingLog(Path dir, String base, long limit, int segments) throws IOException {
            this.dir = dir;
            this.base = base;
            this.limit = limit;
            this.segments = segments;
            open();
        }

        Path path() {
            return dir.resolve(base + "-" + part + ".log");
        }

        private void open() throws IOException {
            // CREATE_NEW fails if the file already exists and NOFOLLOW_LINKS refuses a link, so an
            // existing entry is never appended to or overwritten.
            writer = Files.newOutputStream(path(), StandardOpenOption.CREATE_NEW,
                    StandardOpenOption.WRITE, LinkOption.NOFOLLOW_LINKS);
            bytes = 0;
        }

        synchronized void record(String channel, String line) {
            if (failed) {
                return;
            }

            try {
                String message = utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") + " [" + channel + "] "
                        + clean(line) + "\n";
                byte[] encoded = message.getBytes(StandardCharsets.UTF_8);
                // Rolls over only when the current segment already holds data, so a single record
                // larger than the limit is still written whole into a fresh segment.
                if (bytes + encoded.length > limit && bytes > 0) {
                    writer.close();
                    part++;
                    open();
                    // Keeps at most segments files: with 3, opening part 3 deletes part 0 and
                    // leaves parts 1 to 3.
                    if (part >= segments) {
                        Files.deleteIfExists(dir.resolve(base + "-" + (part - segments) + ".log"));
                    }
                }
                writer.write(encoded);
                writer.flush();
                bytes += encoded.length;
            } catch (IOException ignored) {
                // Any I/O failure, including a failed rollover, turns file logging off for good
                // while console output continues.
                failed = true;
                try {
                    writer.close();
                } catch (IOException ignoredAgain) {
                }
            }
        }

        synchronized void close() {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
            // Marks the log failed so that records arriving after close, e.g. from other shutdown
            // hooks, are dropped.
            failed = true;
        }
    }

    /** Splits one print stream into independently framed lines. */
    static final class LineOutput extends OutputStream {
        final PrintStream console;
        final RollingLog log;
        final String channel;
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        /**
         * Set when bytes past the 8192-byte cap were dropped; the line that was cut then carries a
         * ' [truncated]' suffix.
         */
        boolean truncated;

        LineOutput(PrintStream console, RollingLog log, String channel) {
            this.console = console;
            this.log = log;
            this.channel = channel;
        }

        public synchronized void write(int value) {
            // Frames on '\n' only and discards '\r', so a CRLF ending produces one line without a
            // stray carriage return.
            if (value == '\n') {
                emit();
            } else if (value != '\r') {
                // A line is capped at 8192 bytes; a multibyte character cut at the cap decodes to
                // a replacement character.
                if (buffer.size() < 8192) {
                    buffer.write(value);
                } else {
                    truncated = true;
                }
            }
        }

        public synchronized void write(byte[] buffer, int offset, int length) {
            // Each byte goes through write(int) while the same lock is held, so one chunk stays
            // whole against other writers of this stream.
            for (int index = offset; index < offset + length; index++) {
                write(buffer[index] & 0xff);
            }
        }

        private void emit() {
            // Redaction happens before the echo, so the console also shows the masked text;
            // record() then adds the timestamp and channel.
            String line = clean(new String(buffer.toByteArray(), StandardCharsets.UTF_8))
                    + (truncated ? " [truncated]" : "");
            buffer.reset();
            truncated = false;
            console.println(line);
            log.record(channel, line);
        }

        synchronized void finish() {
            // Emits a trailing line that never received its newline.
            if (buffer.size() > 0 || truncated) {
                emit();
            }
            console.flush();
        }

        public synchronized void flush() {
            // Only the console needs flushing, because the log flushes inside each record.
            console.flush();
        }

        public void close() {
            // Closing leaves the console stream open; it only emits leftover bytes and flushes.
            finish();
        }
    }
}
