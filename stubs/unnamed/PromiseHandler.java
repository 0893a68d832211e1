package unnamed;

import io.netty.util.concurrent.Promise;

/**
 * Stand-in for netty's io.netty.util.concurrent.Promise as AllPromise holds it: wraps the promise to notify.
 */
public final class PromiseHandler {
    final Promise<Object> promise;

    @SuppressWarnings("unchecked")
    public PromiseHandler(Promise<?> promise) {
        this.promise = (Promise<Object>) promise;
    }
}
