/*
 * Singleton factory whose create wraps each DataSource in a new DtdNodeImpl.
 */
package unnamed;

public final class DtdValueFactory extends ValueFactory {

    public static final DtdValueFactory INSTANCE = new DtdValueFactory();

    private DtdValueFactory() {
    }

    @Override
    public DtdNode create(final DataSource data) throws Exception {
        return new DtdNodeImpl(data);
    }
}
