package unnamed;

/** Stand-in for the third-party base interface ContextProvider extends; it adds no members. */
public interface BaseProvider {
}
