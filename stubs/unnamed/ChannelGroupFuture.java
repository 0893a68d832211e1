/*
 * Unlike netty's ChannelGroupFuture, which extends Future<Void>, this stub extends the raw Future,
 * so getNow and get are typed to return Object here rather than Void.
 */
package unnamed;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.group.ChannelGroupException;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

/**
 * Stand-in for netty's io.netty.channel.group.ChannelGroupFuture over this package's ChannelGroup, with the
 * members netty's interface declares. ChannelGroupFutureImpl also overrides the *Checked names, each of which
 * hands on to the netty name it stands beside.
 */
public interface ChannelGroupFuture extends Future, Iterable<ChannelFuture> {
    ChannelGroup group();

    ChannelFuture find(Channel channel);

    @Override
    ChannelGroupException cause();

    boolean isPartialSuccess();

    boolean isPartialFailure();

    @Override
    ChannelGroupFuture addListener(GenericFutureListener listener);

    @Override
    ChannelGroupFuture addListeners(GenericFutureListener... listeners);

    @Override
    ChannelGroupFuture removeListener(GenericFutureListener listener);

    @Override
    ChannelGroupFuture removeListeners(GenericFutureListener... listeners);

    @Override
    ChannelGroupFuture await() throws InterruptedException;

    @Override
    ChannelGroupFuture awaitUninterruptibly();

    @Override
    ChannelGroupFuture syncUninterruptibly();

    @Override
    ChannelGroupFuture sync() throws InterruptedException;

    default ChannelGroupFuture removeListenerChecked(GenericFutureListener listener) {
        return removeListener(listener);
    }

    default ChannelGroupFuture removeListenersChecked(GenericFutureListener[] listeners) {
        return removeListeners(listeners);
    }

    default ChannelGroupFuture syncChecked() throws InterruptedException {
        return sync();
    }

    default ChannelGroupFuture syncUninterruptiblyChecked() {
        return syncUninterruptibly();
    }

    default ChannelGroupFuture awaitChecked() throws InterruptedException {
        return await();
    }

    default ChannelGroupFuture awaitUninterruptiblyChecked() {
        return awaitUninterruptibly();
    }
}
