package unnamed;

import io.netty.util.concurrent.EventExecutor;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;
import io.netty.util.concurrent.Promise;

/**
 * Stand-in for netty's io.netty.util.concurrent.DefaultPromise under the member names ChannelGroupFutureImpl
 * overrides: the *Base methods are netty's removeListener(s), awaitUninterruptibly and syncUninterruptibly,
 * tryFailureUnsupported is tryFailure. The promise itself is netty's.
 */
public class DefaultPromise extends io.netty.util.concurrent.DefaultPromise {
    public DefaultPromise(EventExecutor executor) {
        super(executor);
    }

    public Promise removeListenerBase(GenericFutureListener listener) {
        return super.removeListener(listener);
    }

    public Promise removeListenersBase(GenericFutureListener[] listeners) {
        return super.removeListeners(listeners);
    }

    public Promise awaitUninterruptiblyBase() {
        return super.awaitUninterruptibly();
    }

    public Promise syncUninterruptiblyBase() {
        return super.syncUninterruptibly();
    }

    public Future awaitBase() {
        return super.awaitUninterruptibly();
    }

    @Override
    public boolean tryFailure(Throwable cause) {
        return tryFailureUnsupported(cause);
    }

    public boolean tryFailureUnsupported(Throwable cause) {
        return super.tryFailure(cause);
    }
}
