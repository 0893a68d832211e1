/*
 * Checks that a game cache directory is in the older native format before use, throwing an
 * IOException that names the first problem found. It rejects modern-format files, then requires a
 * marker file and a data file holding at least one 520-byte sector. For each index 0 to 8 it
 * checks the file size and samples the sector header pointed to by the first used entry. It then
 * requires four non-empty asset files. Only headers are read, so passing does not prove the cache
 * is intact.
 */
package com.velvitro.local;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class CachePreflight {
    private CachePreflight() {
    }

    public static void check(Path cache) throws IOException {
        if (Files.exists(cache.resolve("main_file_cache.dat2"))
                || Files.exists(cache.resolve("main_file_cache.idx255"))) {
            throw new IOException("Modern JS5 cache detected. This game build requires native Cache222.");
        }
        if (!Files.isRegularFile(cache.resolve("cacheVersion22.dat"))) {
            throw new IOException("Native cache marker missing");
        }
        Path dataFile = cache.resolve("main_file_cache.dat");
        final long sectorSize = 520;
        // A data file shorter than one sector cannot hold any sector.
        if (!Files.isRegularFile(dataFile) || Files.size(dataFile) < sectorSize) {
            throw new IOException("Native cache data missing or truncated");
        }
        try (RandomAccessFile data = new RandomAccessFile(dataFile.toFile(), "r")) {
            for (int index = 0; index <= 8; index++) {
                Path indexFile = cache.resolve("main_file_cache.idx" + index);
                // An index must consist of whole 6-byte entries, up to 6,000,000 bytes, which is
                // 1,000,000 entries.
                if (!Files.isRegularFile(indexFile) || Files.size(indexFile) % 6 != 0
                        || Files.size(indexFile) > 6_000_000) {
                    throw new IOException("Invalid native index " + index);
                }
                boolean verifiedRecord = false;
                try (RandomAccessFile entries = new RandomAccessFile(indexFile.toFile(), "r")) {
                    int emptyEntries = 0;
                    // Each index entry: 3-byte length, then 3-byte first sector number.
                    while (entries.getFilePointer() < entries.length()) {
                        int byte0 = entries.readUnsignedByte();
                        int byte1 = entries.readUnsignedByte();
                        int byte2 = entries.readUnsignedByte();
                        // A big-endian 24-bit value; bytes 0x00 0x01 0x02 give length 258.
                        int length = byte0 << 16 | byte1 << 8 | byte2;
                        int byte3 = entries.readUnsignedByte();
                        int byte4 = entries.readUnsignedByte();
                        int byte5 = entries.readUnsignedByte();
                        int sector = byte3 << 16 | byte4 << 8 | byte5;
                        // Sector 0 marks an unused entry, and the count of unused entries gives
                        // the first used entry's position, which is also its file id.
                        if (sector == 0) {
                            emptyEntries++;
                            continue;
                        }
                        // Sector 3 gives offset 1560, and the 8-byte header starting there must
                        // fit inside the data file.
                        long offset = sector * sectorSize;
                        // A count of 65536 or more could never match the 16-bit file id read
                        // below.
                        if (emptyEntries >= 65536 || length <= 0 || offset + 8 > data.length()) {
                            throw new IOException("Invalid native sector index " + index);
                        }
                        // Only the first used entry's sector header is sampled.
                        data.seek(offset);
                        int fileId = data.readUnsignedShort();
                        int part = data.readUnsignedShort();
                        // The header is a 2-byte file id, a 2-byte part number, 3 skipped bytes
                        // and a 1-byte family.
                        data.skipBytes(3);
                        int family = data.readUnsignedByte();
                        // If the first used entry sits at position 5 of index 0, the header must
                        // read id 5, part 0 and family 1.
                        if (fileId != emptyEntries || part != 0 || family != index + 1) {
                            throw new IOException("Native sector family mismatch in index " + index);
                        }
                        verifiedRecord = true;
                        break;
                    }
                }
                // An empty index file, or one holding only unused entries, fails here.
                if (!verifiedRecord) {
                    throw new IOException("Native index is empty: " + index);
                }
            }
        }
        for (String name : new String[] {
                "main_file_sprites.dat", "main_file_sprites.idx", "background.png", "background2.png"
        }) {
            // A file that exists but is zero bytes long also fails.
            if (!Files.isRegularFile(cache.resolve(name)) || Files.size(cache.resolve(name)) == 0) {
                throw new IOException("Native asset missing: " + name);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            throw new IllegalArgumentException("Supply a cache directory");
        }
        long started = System.nanoTime();
        check(Paths.get(args[0]));
        System.out.printf("Native Cache222 preflight passed in %.3f ms; read-only header sampling, not a full corruption scan.%n",
                (System.nanoTime() - started) / 1_000_000d);
    }
}
