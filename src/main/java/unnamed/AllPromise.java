package unnamed;

/**
 * 将一个Future的结果通知给所有子Promise。
 */
public class AllPromise implements PromiseListener {
    private static final PromiseLogger logger = PromiseLoggerFactory.getLogger(AllPromise.class);

    /**
     * 所有子Promise。
     */
    private final PromiseHandler[] promises;

    /**
     * 通知失败时是否记录日志。
     */
    private final boolean requireAll;

    /**
     * 构造AllPromise，通知失败时记录日志。
     * @param promises 所有子Promise。
     * @throws IllegalArgumentException promises中包含null。
     */
    @SafeVarargs
    public AllPromise(PromiseHandler... promises) {
        this(true, promises);
    }

    /**
     * 构造AllPromise。
     *
     * @param requireAll 通知失败时是否记录日志。
     * @param promises 所有子Promise。
     * @throws IllegalArgumentException promises中包含null。
     */
    @SafeVarargs
    public AllPromise(boolean requireAll, PromiseHandler... promises) {
        NullChecks.checkNotNull(promises, "promises");

        for (PromiseHandler promise : promises) {
            if (promise == null) {
                throw new IllegalArgumentException("promises contains null Promise");
            }
        }
        this.promises = promises.clone();
        this.requireAll = requireAll;
    }

    @Override
    public void onComplete(PromiseFuture future) throws Exception {
        PromiseLogger activeLogger = requireAll ? logger : null;

        if (future.isSuccess()) {
            Object result = future.get();
            for (PromiseHandler promise : promises) {
                PromiseUtils.resolve(promise, result, activeLogger);
            }
        } else if (future.isCancelled()) {
            for (PromiseHandler promise : promises) {
                PromiseUtils.cancel(promise, activeLogger);
            }
        } else {
            Throwable error = future.getCause();
            for (PromiseHandler promise : promises) {
                PromiseUtils.reject(promise, error, activeLogger);
            }
        }
    }
}
