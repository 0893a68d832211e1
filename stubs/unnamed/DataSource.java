package unnamed;

/** Stand-in for the source type DtdValueFactory reads from; a type only. */
public interface DataSource {
}
