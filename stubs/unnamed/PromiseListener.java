package unnamed;

import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

/**
 * Stand-in for netty's io.netty.util.concurrent.GenericFutureListener as AllPromise and VoidFuture name it:
 * onComplete is operationComplete, seeing the future through PromiseFuture.
 */
public interface PromiseListener extends GenericFutureListener<Future<?>> {
    void onComplete(PromiseFuture future) throws Exception;

    @Override
    default void operationComplete(Future<?> future) throws Exception {
        onComplete(new PromiseFuture(future));
    }
}
