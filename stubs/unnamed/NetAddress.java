package unnamed;

/** Stand-in for the address type RequestFactory.resolve takes; a type only. */
public interface NetAddress {
}
