package unnamed;

import io.netty.util.internal.ObjectUtil;

/**
 * Stand-in for netty's io.netty.util.internal.ObjectUtil under the name AllPromise uses.
 */
public final class NullChecks {
    private NullChecks() {
    }

    public static <T> T checkNotNull(T value, String name) {
        return ObjectUtil.checkNotNull(value, name);
    }
}
