package unnamed;

import io.netty.util.internal.ObjectUtil;

/** Stand-in for netty's io.netty.util.internal.ObjectUtil: requireNonNull is checkNotNull. */
public final class Checks {
    private Checks() {
    }

    public static <T> T requireNonNull(T value, String name) {
        return ObjectUtil.checkNotNull(value, name);
    }
}
