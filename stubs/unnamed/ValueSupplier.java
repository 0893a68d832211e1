package unnamed;

/** Stand-in for JCTools' MessagePassingQueue.Supplier: the source NodeQueue fills from. */
public interface ValueSupplier {
    Object get();
}
