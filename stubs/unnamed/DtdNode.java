package unnamed;

/** Stand-in for the node type DtdValueFactory creates; a type only. */
public interface DtdNode {
}
