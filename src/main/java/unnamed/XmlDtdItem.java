package unnamed;

/**
 * These items can appear within a DTD.
 */
public interface XmlDtdItem {

}
