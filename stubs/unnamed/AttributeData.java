package unnamed;

/** Stand-in for netty's InterfaceHttpData.HttpDataType as AttributeData.Type; same constant names. */
public final class AttributeData {
    public enum Type {
        InternalAttribute
    }

    private AttributeData() {
    }
}
