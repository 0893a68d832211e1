// Stands in for the game engine's file store request node.
package unnamed;

public final class FileRequest extends Node {
    public int type;
    public long block;
    public byte[] data;
    public FileStore store;

    public void complete() {
        unlink();
    }
}
