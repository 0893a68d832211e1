package unnamed;

/** Stand-in for netty's io.netty.util.concurrent.SingleThreadEventExecutor shutdown hooks: addHook/removeHook are addShutdownHook/removeShutdownHook. */
public interface HookExecutor {
    void addHook(Runnable task);

    void removeHook(Runnable task);
}
