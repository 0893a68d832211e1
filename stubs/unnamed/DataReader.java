// Stands in for the game engine's byte buffer class (also called PacketReader and InputBuffer in the patched files).
package unnamed;

public final class DataReader {
    public byte[] buffer;
    public int position;

    public DataReader(byte[] buffer) {
        this.buffer = buffer;
    }

    public byte readByte() {
        return buffer[position++];
    }

    public int readUnsignedByte() {
        return buffer[position++] & 0xff;
    }

    public int readUnsignedShort() {
        position += 2;
        return ((buffer[position - 2] & 0xff) << 8) + (buffer[position - 1] & 0xff);
    }

    public int readShort() {
        // Same as readUnsignedShort in this stub, so no sign is applied, unlike readSignedShort.
        return readUnsignedShort();
    }

    public int readSignedShort() {
        return (short) readUnsignedShort();
    }

    public int readMedium() {
        return (readUnsignedByte() << 16) + readUnsignedShort();
    }

    public int readInt() {
        return (readUnsignedShort() << 16) + readUnsignedShort();
    }

    public String readString() {
        int start = position;
        while (buffer[position++] != 10) {
        }
        return new String(buffer, start, position - start - 1);
    }

    public void readBytes(int length, int offset, byte[] dest) {
        System.arraycopy(buffer, position, dest, offset, length);
        position += length;
    }
}
