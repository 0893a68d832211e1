package unnamed;

import io.netty.channel.EventLoop;

/**
 * Stand-in for the task TaskDispatcher.createTask builds: execute runs the command on the given event loop
 * (at once when already on it) and returns its result.
 */
public final class CommandTask {
    private final EventLoop loop;
    private final Command command;

    public CommandTask(EventLoop loop, Command command) {
        this.loop = loop;
        this.command = command;
    }

    public TaskResult execute() throws Exception {
        if (loop.inEventLoop()) {
            return command.call();
        }
        return loop.submit(command).get();
    }
}
