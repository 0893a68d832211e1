package unnamed;

/** Stand-in for the request type RequestFactory.resolve returns; a type only. */
public interface ResolvedRequest {
}
