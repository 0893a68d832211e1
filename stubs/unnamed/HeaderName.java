package unnamed;

import io.netty.util.AsciiString;

/** Stand-in for netty's io.netty.util.AsciiString as SipHeaderNames uses it: of is AsciiString.cached. */
public final class HeaderName extends HeaderNameBase {
    HeaderName(AsciiString name) {
        super(name);
    }

    public static HeaderName of(String name) {
        return new HeaderName(AsciiString.cached(name));
    }
}
