package unnamed;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.group.ChannelGroupException;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for netty's io.netty.channel.group.ChannelGroupFuture. Its two in-tree implementations name the
 * members differently: ChannelGroupFutureImpl uses netty's names (group, future, cause, isPartialSuccess, ...)
 * plus bridge names (syncChecked, removeListenerChecked, ...), VoidFuture uses getValue, findFuture, getCause,
 * isCompleted, awaitTimeout, sync(listener), ... Each name hands on to its counterpart, so either class
 * answers to both.
 */
public interface ChannelGroupFuture extends Future, Iterable<ChannelFuture> {
    default ChannelGroup group() {
        return getValue();
    }

    default ChannelGroup getValue() {
        return group();
    }

    default ChannelFuture future(Channel channel) {
        return findFuture(channel);
    }

    default ChannelFuture findFuture(Channel channel) {
        return future(channel);
    }

    @Override
    default ChannelGroupException cause() {
        return getCause();
    }

    default ChannelGroupException getCause() {
        return cause();
    }

    default boolean isPartialSuccess() {
        return isCompleted();
    }

    default boolean isCompleted() {
        return isPartialSuccess();
    }

    default boolean isPartialFailure() {
        return isFailed();
    }

    default boolean isFailed() {
        return isPartialFailure();
    }

    @Override
    default ChannelGroupFuture addListener(GenericFutureListener listener) {
        return addListener((PromiseListener) listener);
    }

    default ChannelGroupFuture addListener(PromiseListener listener) {
        return addListener((GenericFutureListener) listener);
    }

    @Override
    default ChannelGroupFuture addListeners(GenericFutureListener... listeners) {
        for (GenericFutureListener listener : listeners) {
            addListener(listener);
        }
        return this;
    }

    default ChannelGroupFuture addListeners(PromiseListener... listeners) {
        return addListeners((GenericFutureListener[]) listeners);
    }

    @Override
    default Future removeListener(GenericFutureListener listener) {
        return removeListenerChecked(listener);
    }

    default ChannelGroupFuture removeListenerChecked(GenericFutureListener listener) {
        return sync((PromiseListener) listener);
    }

    default ChannelGroupFuture sync(PromiseListener listener) {
        return removeListenerChecked(listener);
    }

    default Future syncVoid(PromiseListener listener) {
        return removeListener(listener);
    }

    @Override
    default Future removeListeners(GenericFutureListener... listeners) {
        return removeListenersChecked(listeners);
    }

    default ChannelGroupFuture removeListenersChecked(GenericFutureListener[] listeners) {
        for (GenericFutureListener listener : listeners) {
            removeListenerChecked(listener);
        }
        return this;
    }

    default ChannelGroupFuture syncUninterruptibly(PromiseListener... listeners) {
        return removeListenersChecked(listeners);
    }

    default Future syncArray(PromiseListener[] listeners) {
        return removeListeners(listeners);
    }

    @Override
    default ChannelGroupFuture sync() throws InterruptedException {
        return awaitNoThrow();
    }

    default ChannelGroupFuture awaitNoThrow() throws InterruptedException {
        return sync();
    }

    default ChannelGroupFuture syncChecked() throws InterruptedException {
        return sync();
    }

    @Override
    default ChannelGroupFuture syncUninterruptibly() {
        return syncNoThrow();
    }

    default ChannelGroupFuture syncNoThrow() {
        return syncUninterruptibly();
    }

    default ChannelGroupFuture syncUninterruptiblyChecked() {
        return syncUninterruptibly();
    }

    @Override
    ChannelGroupFuture await() throws InterruptedException;

    default ChannelGroupFuture awaitChecked() throws InterruptedException {
        return await();
    }

    @Override
    ChannelGroupFuture awaitUninterruptibly();

    default ChannelGroupFuture awaitUninterruptiblyChecked() {
        return awaitUninterruptibly();
    }

    default Future awaitUninterruptiblyVoid() {
        return awaitUninterruptibly();
    }

    @Override
    default boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        return awaitTimeout(timeout, unit);
    }

    default boolean awaitTimeout(long timeout, TimeUnit unit) throws InterruptedException {
        return await(timeout, unit);
    }

    @Override
    default boolean await(long timeoutMillis) throws InterruptedException {
        return awaitMillis(timeoutMillis);
    }

    default boolean awaitMillis(long timeoutMillis) throws InterruptedException {
        return await(timeoutMillis);
    }

    @Override
    default boolean awaitUninterruptibly(long timeout, TimeUnit unit) {
        return awaitUninterruptiblyTimeout(timeout, unit);
    }

    default boolean awaitUninterruptiblyTimeout(long timeout, TimeUnit unit) {
        return awaitUninterruptibly(timeout, unit);
    }

    @Override
    default boolean awaitUninterruptibly(long timeoutMillis) {
        return awaitUninterruptiblyMillis(timeoutMillis);
    }

    default boolean awaitUninterruptiblyMillis(long timeoutMillis) {
        return awaitUninterruptibly(timeoutMillis);
    }
}
