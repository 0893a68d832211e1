package unnamed;

import io.netty.util.internal.logging.InternalLoggerFactory;

/**
 * Stand-in for netty's io.netty.util.internal.logging.InternalLoggerFactory: getLogger is getInstance.
 */
public final class PromiseLoggerFactory {
    private PromiseLoggerFactory() {
    }

    public static PromiseLogger getLogger(Class<?> type) {
        return new PromiseLogger(InternalLoggerFactory.getInstance(type));
    }
}
