package unnamed;

import io.netty.util.CharsetUtil;
import java.nio.charset.Charset;

/** Stand-in for netty's io.netty.util.CharsetUtil: DEFAULT is UTF_8. */
public final class Charsets {
    public static final Charset DEFAULT = CharsetUtil.UTF_8;

    private Charsets() {
    }
}
