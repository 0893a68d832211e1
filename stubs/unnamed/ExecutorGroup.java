package unnamed;

/** Stand-in for the executor-group type TaskDispatcher can be built from; a type only. */
public interface ExecutorGroup {
}
