package unnamed;

/** Stand-in for the context type ContextProvider hands out; a type only. */
public interface ExecutionContext {
}
