package unnamed;

import io.netty.util.internal.ObjectUtil;

/** Stand-in for netty's io.netty.util.internal.ObjectUtil under the name ResourceView and BufferWrapper use. */
public final class ResourceLookup {
    private ResourceLookup() {
    }

    public static <T> T checkNotNull(T value, String name) {
        return ObjectUtil.checkNotNull(value, name);
    }
}
