package unnamed;

/** Stand-in for the node DtdValueFactory creates over a data source: it keeps that source. */
public final class DtdNodeImpl implements DtdNode {
    private final DataSource source;

    public DtdNodeImpl(DataSource source) {
        this.source = source;
    }
}
