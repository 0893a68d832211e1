package unnamed;

import io.netty.util.AsciiString;

/**
 * Stand-in for the header-name base CustomHeaderName extends: a header name held as netty's AsciiString,
 * usable wherever netty takes a CharSequence name.
 */
public class HeaderNameBase implements CharSequence {
    private final AsciiString name;

    public HeaderNameBase(CharSequence name) {
        this.name = AsciiString.of(name);
    }

    @Override
    public int length() {
        return name.length();
    }

    @Override
    public char charAt(int index) {
        return name.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return name.subSequence(start, end);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HeaderNameBase && name.equals(((HeaderNameBase) o).name);
    }

    @Override
    public String toString() {
        return name.toString();
    }
}
