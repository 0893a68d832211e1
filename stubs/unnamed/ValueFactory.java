package unnamed;

/** Stand-in for the third-party factory base DtdValueFactory extends: creates a node from a data source. */
public abstract class ValueFactory {
    public abstract DtdNode create(DataSource data) throws Exception;
}
