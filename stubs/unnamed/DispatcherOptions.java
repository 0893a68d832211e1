package unnamed;

/** Stand-in for the options TaskDispatcher passes to its base; a type only. */
public interface DispatcherOptions {
}
