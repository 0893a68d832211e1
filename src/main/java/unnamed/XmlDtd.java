package unnamed;

/**
 * Represents a DTD (Document Type Declaration) in an XML document.
 */
public final class XmlDtd {

    private final String text;

    public XmlDtd(final String text) {
        this.text = text;
    }

    /**
     * The text in this DTD entry
     */
    public String getText() {
        return text;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final XmlDtd xmlDTD = (XmlDtd) o;

        return !(text != null ? !text.equals(xmlDTD.text) : xmlDTD.text != null);
    }

    @Override
    public int hashCode() {
        return text != null ? text.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "XmlDTD{" + "text='" + text + '\'' + '}';
    }
}
