package unnamed;

/**
 * These XML definition items have a length.
 */
public interface SizedItem extends XmlDtdItem {
    
    public int getLength();

    SizedItem withLength(int length);

}
