package unnamed;

import io.netty.util.internal.PromiseNotificationUtil;
import io.netty.util.internal.logging.InternalLogger;

/**
 * Stand-in for netty's io.netty.util.internal.PromiseNotificationUtil: resolve, cancel and reject are
 * trySuccess, tryCancel and tryFailure. A null logger logs nothing.
 */
public final class PromiseUtils {
    private PromiseUtils() {
    }

    public static void resolve(PromiseHandler p, Object result, PromiseLogger log) {
        PromiseNotificationUtil.trySuccess(p.promise, result, logger(log));
    }

    public static void cancel(PromiseHandler p, PromiseLogger log) {
        PromiseNotificationUtil.tryCancel(p.promise, logger(log));
    }

    public static void reject(PromiseHandler p, Throwable cause, PromiseLogger log) {
        PromiseNotificationUtil.tryFailure(p.promise, cause, logger(log));
    }

    private static InternalLogger logger(PromiseLogger log) {
        return log == null ? null : log.logger;
    }
}
