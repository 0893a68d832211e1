/*
 * Base for records that decode themselves from int data, with a default maximum length of 255.
 */
package unnamed;

public abstract class DnsRecord extends Node {
    public SceneObject recordHandler;
    public boolean truncated;
    public abstract int decode(int[] data, int offset, int length);

    public abstract void setLength(int length);

    public int getMaxLength() {
        return 255;
    }
}
