package unnamed;

import io.netty.channel.EventLoop;
import io.netty.util.concurrent.EventExecutorChooserFactory;

/**
 * Stand-in for the unidentified netty executor-group base TaskDispatcher extends: its three constructors and
 * the createTask hook. The constructor arguments are opaque here and are not used.
 */
public abstract class AbstractTaskDispatcher {
    protected AbstractTaskDispatcher(ExecutorGroup group) {
    }

    protected AbstractTaskDispatcher(Class executorType, DispatcherOptions options) {
    }

    protected AbstractTaskDispatcher(EventExecutorChooserFactory chooserFactory, DispatcherOptions options) {
    }

    public abstract TaskResult createTask(EventLoop loop, Command command) throws Exception;
}
