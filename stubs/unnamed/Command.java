package unnamed;

import java.util.concurrent.Callable;

/** Stand-in for the command type TaskDispatcher hands to CommandTask: a command computes a TaskResult. */
public interface Command extends Callable<TaskResult> {
}
