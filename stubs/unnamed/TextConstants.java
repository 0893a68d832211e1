package unnamed;

import io.netty.util.internal.StringUtil;

/** Stand-in for netty's io.netty.util.internal.StringUtil: separator is NEWLINE. */
public final class TextConstants {
    public static final String separator = StringUtil.NEWLINE;

    private TextConstants() {
    }
}
