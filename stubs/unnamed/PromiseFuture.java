package unnamed;

import io.netty.util.concurrent.Future;
import java.util.concurrent.ExecutionException;

/**
 * Stand-in for netty's io.netty.util.concurrent.Future as AllPromise reads it: getCause is cause().
 */
public final class PromiseFuture {
    private final Future<?> future;

    public PromiseFuture(Future<?> future) {
        this.future = future;
    }

    public boolean isSuccess() {
        return future.isSuccess();
    }

    public boolean isCancelled() {
        return future.isCancelled();
    }

    public Object get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    public Throwable getCause() {
        return future.cause();
    }
}
