/*
 * Concrete dispatcher: its constructors pass their arguments straight to AbstractTaskDispatcher,
 * and each task it creates is a CommandTask that runs right away.
 */
package unnamed;

public final class TaskDispatcher
    extends AbstractTaskDispatcher {
    
    public TaskDispatcher(ExecutorGroup defaultEventExecutorGroup) {
        super(defaultEventExecutorGroup);
    }
    
    public TaskDispatcher(Class eventExecutorType, DispatcherOptions args) {
        super(eventExecutorType, args);
    }
    
    public TaskDispatcher(io.netty.util.concurrent.EventExecutorChooserFactory eventExecutorChooserFactory, DispatcherOptions args) {
        super(eventExecutorChooserFactory, args);
    }
    
    /**
     * Wraps the event loop and command in a new CommandTask and returns the result of its execute,
     * letting any exception propagate.
     */
    @Override
    public final TaskResult createTask( io.netty.channel.EventLoop context, Command command ) throws Exception{
        return new CommandTask(context, command).execute();
    }
}
