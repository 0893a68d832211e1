/*
 * Keeps a flat key/value map loaded from desktop.properties under the root directory, plus a
 * separate free-text notes.txt, each with a size cap. Reads come from the in-memory Properties.
 * Every write copies the map, applies the changes, serialises the copy, checks the byte cap and
 * replaces the file through a temporary file before swapping the in-memory values, so a failed
 * write leaves memory as it was. Property methods lock the instance; notes are read from and
 * written to disk on every call.
 */
package com.midavik.desktop;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/** Small independent store for desktop-only preferences and private notes. */
public final class Settings {
    public final Path root;
    private final Properties values = new Properties();

    public Settings(Path root) throws IOException {
        this.root = root;
        Path p = root.resolve("desktop.properties");
        if (Files.exists(p)) {
            // Size is checked before loading, so an oversized file fails construction instead of
            // being read; a missing file simply starts empty.
            if (Files.size(p) > 64 * 1024) throw new IOException("Settings exceed 64 KiB");
            try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) { values.load(r); }
        }
    }
    public synchronized String get(String key, String fallback) { return values.getProperty(key, fallback); }
    /**
     * Only a case-insensitive "true" reads as true, and the fallback applies only when the key is
     * absent; a stored "yes" with fallback true gives false.
     */
    public synchronized boolean bool(String key, boolean fallback) { return Boolean.parseBoolean(get(key, Boolean.toString(fallback))); }
    public synchronized void set(String key, String value) throws IOException { update(Collections.singletonMap(key, value)); }
    public synchronized void update(Map<String, String> changes) throws IOException {
        Properties next = new Properties(); next.putAll(values);
        for (Map.Entry<String, String> change : changes.entrySet())
            if (change.getValue() == null) next.remove(change.getKey()); else next.setProperty(change.getKey(), change.getValue());
        StringWriter text = new StringWriter(); next.store(text, "VelviTro experimental desktop");
        // The cap is measured on the serialised UTF-8 text, header comment and escaping included,
        // so it can be hit before the raw keys and values reach 64 KiB.
        String bounded = text.toString(); if (bounded.getBytes(StandardCharsets.UTF_8).length > 64 * 1024)
            throw new IOException("Settings exceed 64 KiB; remove old tags before adding more");
        // The in-memory values are replaced only after the file move has succeeded.
        atomic(root.resolve("desktop.properties"), bounded); values.clear(); values.putAll(next);
}
    public synchronized Map<String, String> prefix(String prefix) {
        Map<String, String> out = new TreeMap<String, String>();
        // An empty prefix matches every key; the TreeMap returns the matches sorted by key.
        for (String key : values.stringPropertyNames()) if (key.startsWith(prefix)) out.put(key, values.getProperty(key));
        return Collections.unmodifiableMap(out);
    }

    public String notes() throws IOException {
        Path p = root.resolve("notes.txt"); if (!Files.exists(p)) return "";
        if (Files.size(p) > 256 * 1024) throw new IOException("Notes exceed 256 KiB");
        String value = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
        // The byte cap is checked first and the character cap after decoding, because 256 KiB of
        // UTF-8 can decode to more than 65,536 characters.
        if (value.length() > 65536) throw new IOException("Notes exceed 65,536 characters"); return value;
    }
    public void notes(String value) throws IOException { if (value.length() > 65536) throw new IOException("Notes limit exceeded"); atomic(root.resolve("notes.txt"), value); }
    private static void atomic(Path target, String text) throws IOException {
        // The temporary file is created in the target's own directory so the move stays on one
        // file system; if an atomic move is refused, a plain replacing move is used, and the
        // finally step removes the temporary file only when no move happened.
        Files.createDirectories(target.getParent()); Path tmp = Files.createTempFile(target.getParent(), "desktop-", ".tmp");
        try { Files.write(tmp, text.getBytes(StandardCharsets.UTF_8));
            try { Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
            catch (AtomicMoveNotSupportedException ex) { Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING); }
        } finally { Files.deleteIfExists(tmp); }
    }
}
