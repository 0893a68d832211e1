/*
 * Fetches cache files from a remote server over one shared static socket and checks their
 * checksums, through a single lazily created instance. Each request method connects if needed,
 * sends a 2-byte big-endian length followed by a payload that starts with an opcode (0 named file,
 * 1 indexed file, 2 named-file check, 3 checksum list), then reads a 4-byte length and that many
 * response bytes. The response begins with the echoed opcode and a status byte; the code acts on
 * status 10 as found and 11 as not found. Any exception closes the socket, so the next request
 * reconnects.
 */
package unnamed;

import com.solvonex.client.Client;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

public final class CacheClient {
    /**
     * Filled only by loadChecksums with Long values keyed by CacheKey(index, file), and cleared at
     * the start of each load, so a failed load leaves it empty or partly filled.
     */
    private static final Map checksums = new HashMap();
    private static CacheClient instance;
    /**
     * Shared by every request; null or closed means the next request opens a new connection.
     */
    private static Socket socket;
    /**
     * Keys of indexed files the server reported missing; requestIndexedFile only checks whether a
     * key maps to a non-null value.
     */
    private static final Map missingIndexes = new HashMap();
    /**
     * Names the server reported missing; the shown code never removes entries, so such a name is
     * not requested again while the class stays loaded.
     */
    private static final Set missingNames = new HashSet();

    public void connect() throws IOException {
        // Checks only for null, so callers test isClosed themselves before calling connect.
        if (socket != null) return; //return bcuz already connected. nothing to do.
        String host = "203.0.113.10";
        int port = 43595;
        socket = new Socket(host, port);
    }

    public void requestNamedFile(String name) {
        try {
            if (missingNames.contains(name)) return;
            if (socket == null || socket.isClosed())
                connect();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // The payload is opcode 0, a one-byte name length and the UTF-8 name; writeByte keeps
            // only the low 8 bits, so the length only matches for names up to 255 encoded bytes.
            dos.writeByte(0);
            byte[] encodedName = name.getBytes(StandardCharsets.UTF_8);
            dos.writeByte(encodedName.length);
            dos.write(encodedName);
            dos.flush();

            DataOutputStream os = new DataOutputStream(socket.getOutputStream());
            // For the name "a" the payload is 3 bytes, so the socket receives 00 03 00 01 61.
            os.writeShort(dos.size());
            os.write(bos.toByteArray());
            os.flush();
            dos.close();

            DataInputStream is = new DataInputStream(socket.getInputStream());
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            // The loop reads in 1024-byte chunks until the announced count reaches zero or a read
            // returns 0 or -1 at end of stream.
            int resp_size = is.readInt();
            byte[] b = new byte[1024];
            int len;
            while (resp_size > 0 && (len = is.read(b)) > 0) {
                dos.write(b, 0, len);
                resp_size -= len;
            }

            ByteBuffer buf = ByteBuffer.wrap(bos.toByteArray());
            // Masking with 0xFF turns both header bytes into values from 0 to 255, so they compare
            // correctly with 10 and 11.
            int opcode = buf.get() & 0xFF,
                    resp_opcode = buf.get() & 0xFF;

            if (opcode == 0 && resp_opcode == 10) {
                int size = buf.getInt();
                // The length is checked against the bytes actually received, so a size of 5 with
                // only 3 bytes left throws before any allocation or write.
                if (size < 0 || size > buf.remaining())
                    throw new IOException(String.format("invalid file size=%d for file=%s", size, name));
                byte[] data = new byte[size];
                buf.get(data);
                // now add data to file
                File outdir = new File(CacheConfig.directory);
                if (!outdir.exists())
                    outdir.mkdirs();
                // The name is used as a path relative to the configured directory, and any
                // existing file there is overwritten.
                try (FileOutputStream fos = new FileOutputStream(new File(outdir, name))) {
                    fos.write(data);
                    System.out.println(String.format("fetched file=%s", name));
                }
            } else if (resp_opcode == 11) {
                System.out.println(String.format("file=%s not found", name));
                missingNames.add(name);
            }

            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
            disconnect();
        }
    }

    public void requestIndexedFile(int index, int file) {
        try {
            // The lookup depends on CacheKey's equals and hashCode, because a new key object is
            // built for every call.
            if (missingIndexes.get(new CacheKey(index, file)) != null) return;
            if (socket == null || socket.isClosed())
                connect();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // The payload is always 6 bytes: opcode 1, the low byte of index, and a 4-byte file
            // id, so the length prefix is 00 06.
            dos.writeByte(1);
            dos.writeByte(index);
            dos.writeInt(file);
            dos.flush();

            DataOutputStream os = new DataOutputStream(socket.getOutputStream());
            os.writeShort(dos.size());
            os.write(bos.toByteArray());
            os.flush();
            dos.close();

            DataInputStream is = new DataInputStream(socket.getInputStream());
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            int resp_size = is.readInt();
            byte[] b = new byte[1024];
            int len;
            while (resp_size > 0 && (len = is.read(b)) > 0) {
                dos.write(b, 0, len);
                resp_size -= len;
            }

            ByteBuffer buf = ByteBuffer.wrap(bos.toByteArray());
            int opcode = buf.get() & 0xFF,
                    resp_opcode = buf.get() & 0xFF;

            if (opcode == 1 && resp_opcode == 10) {
                int size = buf.getInt();
                if (size < 0 || size > buf.remaining())
                    throw new IOException(String.format("invalid file size=%d for file=%d index=%d", size, file, index));
                byte[] data = new byte[size];
                buf.get(data);
                // now add data to the file store
                if (Client.fileSystem.stores == null) {
                    System.out.println("file stores have not been initialized");
                    return;
                }
                if (index >= Client.fileSystem.stores.length) {
                    System.out.println(String.format("index=%d out of range=%d", index, Client.fileSystem.stores.length));
                    return;
                }
                FileStore store = Client.fileSystem.stores[index];
                if (store == null) {
                    System.out.println(String.format("store=%d is null", index));
                    return;
                }
                // The whole payload goes to the store selected by index, under the requested file
                // id.
                store.writeBlock(data.length, data, file);
                System.out.println(String.format("fetched file=%d index=%d", file, index));

            } else if (resp_opcode == 11) {
                System.out.println(String.format("file=%d index=%d not found", file, index));
                // Later calls for the same index and file then return before touching the network.
                missingIndexes.put(new CacheKey(index, file), file);
            }

            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
            disconnect();
        }
    }

    public void loadChecksums() {
        checksums.clear();
        try {
            if (socket == null || socket.isClosed())
                connect();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // The payload is the single byte 3, so the socket receives 00 01 03.
            dos.writeByte(3);
            dos.flush();

            DataOutputStream os = new DataOutputStream(socket.getOutputStream());
            os.writeShort(dos.size());
            os.write(bos.toByteArray());
            os.flush();
            dos.close();

            DataInputStream is = new DataInputStream(socket.getInputStream());
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            int resp_size = is.readInt();
            byte[] b = new byte[1024];
            int len;
            while (resp_size > 0 && (len = is.read(b)) > 0) {
                dos.write(b, 0, len);
                resp_size -= len;
            }

            ByteBuffer buf = ByteBuffer.wrap(bos.toByteArray());
            int opcode = buf.get() & 0xFF,
                    resp_opcode = buf.get() & 0xFF;

            if (opcode == 3 && resp_opcode == 10) {
                // Each entry takes 13 bytes (1 index byte, a 4-byte file id, an 8-byte checksum),
                // so a count of 2 needs 26 bytes after the count. A shorter body makes ByteBuffer
                // throw, the catch closes the socket, and the map keeps the entries read so far.
                int count = buf.getInt();
                for (int i = 0; i < count; i++) {
                    int index = buf.get() & 0xFF;
                    int file = buf.getInt();
                    long checksum = buf.getLong();
                    checksums.put(new CacheKey(index, file), checksum);
                }
            }

            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
            disconnect();
        }
    }

    /**
     * Returns true only when the local file exists and the server answers opcode 2 with status 10
     * and a result byte of 0; it returns false on a missing file, any other answer or any
     * exception.
     */
    public boolean isFileUpToDate(String name) {
        boolean upToDate = false;
        try {
            File local = new File(CacheConfig.directory, name);
            if (!local.exists())
                return false;

            if (socket == null || socket.isClosed())
                connect();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeByte(2);
            byte[] encodedName = name.getBytes(StandardCharsets.UTF_8);
            dos.writeByte(encodedName.length);
            dos.write(encodedName);

            // The CRC32 of the whole local file, a value from 0 to 2^32-1, is sent as an 8-byte
            // long after the name.
            byte[] data = Files.readAllBytes(local.toPath());
            CRC32 crc = new CRC32();
            crc.update(data);
            long clientChecksum = crc.getValue();
            dos.writeLong(clientChecksum);

            DataOutputStream os = new DataOutputStream(socket.getOutputStream());
            os.writeShort(dos.size());
            os.write(bos.toByteArray());
            os.flush();
            dos.close();

            DataInputStream is = new DataInputStream(socket.getInputStream());
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            int resp_size = is.readInt();
            byte[] b = new byte[1024];
            int len;
            while (resp_size > 0 && (len = is.read(b)) > 0) {
                dos.write(b, 0, len);
                resp_size -= len;
            }

            ByteBuffer buf = ByteBuffer.wrap(bos.toByteArray());
            int opcode = buf.get() & 0xFF,
                    resp_opcode = buf.get() & 0xFF;

            if (opcode == 2 && resp_opcode == 10) {
                byte result = buf.get();
                upToDate = (result & 0xFF) == 0;
            }
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
            disconnect();
        }
        return upToDate;
    }

    /**
     * Answers from the map filled by loadChecksums without any network call, so before a
     * successful load every query returns false.
     */
    public boolean isChecksumCurrent(int index, int file, long clientChecksum) {
        Long stored = (Long) checksums.get(new CacheKey(index, file));
        if (stored == null) return false;
        return stored.longValue() == clientChecksum;
    }

    public void disconnect() {
        // Calling it while already disconnected does nothing.
        if (socket == null || socket.isClosed()) return;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Cleared even when close threw, so the next request opens a fresh connection.
        socket = null;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CacheClient getInstance() {
        if (instance == null) {
            instance = new CacheClient();
        }
        return instance;
    }

    private CacheClient() {
    }
}
