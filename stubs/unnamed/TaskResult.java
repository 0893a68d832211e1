package unnamed;

/** Stand-in for the result type of TaskDispatcher.createTask; a type only. */
public interface TaskResult {
}
