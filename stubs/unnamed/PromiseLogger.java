package unnamed;

import io.netty.util.internal.logging.InternalLogger;

/**
 * Stand-in for netty's io.netty.util.internal.logging.InternalLogger as AllPromise holds it.
 */
public final class PromiseLogger {
    final InternalLogger logger;

    PromiseLogger(InternalLogger logger) {
        this.logger = logger;
    }
}
