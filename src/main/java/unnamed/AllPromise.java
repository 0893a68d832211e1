/*
 * Passes one Future's outcome on to a fixed set of child Promises. When the future completes,
 * operationComplete sends success with its value, cancellation, or failure with its cause to every
 * child.
 */
package unnamed;

import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;
import io.netty.util.concurrent.Promise;
import io.netty.util.internal.ObjectUtil;
import io.netty.util.internal.PromiseNotificationUtil;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

/**
 * 将一个Future的结果通知给所有子Promise。
 */
public class AllPromise implements GenericFutureListener {
    private static final InternalLogger logger = InternalLoggerFactory.getInstance(AllPromise.class);

    /**
     * 所有子Promise。
     */
    private final Promise[] promises;

    /**
     * 通知失败时是否记录日志。
     */
    private final boolean logNotifyFailure;

    /**
     * 构造AllPromise，通知失败时记录日志。
     * @param promises 所有子Promise。
     * @throws IllegalArgumentException promises中包含null。
     */
    @SafeVarargs
    public AllPromise(Promise... promises) {
        this(true, promises);
    }

    /**
     * 构造AllPromise。
     *
     * @param logNotifyFailure 通知失败时是否记录日志。
     * @param promises 所有子Promise。
     * @throws IllegalArgumentException promises中包含null。
     */
    @SafeVarargs
    public AllPromise(boolean logNotifyFailure, Promise... promises) {
        ObjectUtil.checkNotNull(promises, "promises");

        for (Promise promise : promises) {
            if (promise == null) {
                throw new IllegalArgumentException("promises contains null Promise");
            }
        }
        // The array is cloned so that later changes to the caller's varargs array do not change
        // which promises are notified. Null elements were already rejected above.
        this.promises = promises.clone();
        this.logNotifyFailure = logNotifyFailure;
    }

    @Override
    public void operationComplete(Future future) throws Exception {
        // A null logger makes PromiseNotificationUtil skip its warning when a child promise was
        // already completed and the try call fails.
        InternalLogger activeLogger = logNotifyFailure ? logger : null;

        if (future.isSuccess()) {
            // get() returns at once here, because the future is already done and successful.
            Object result = future.get();
            for (Promise promise : promises) {
                PromiseNotificationUtil.trySuccess(promise, result, activeLogger);
            }
        } else if (future.isCancelled()) {
            for (Promise promise : promises) {
                PromiseNotificationUtil.tryCancel(promise, activeLogger);
            }
        } else {
            Throwable error = future.cause();
            for (Promise promise : promises) {
                PromiseNotificationUtil.tryFailure(promise, error, activeLogger);
            }
        }
    }
}
