/*
 * Node subclass that adds two index fields, both -1 until assigned.
 */
package unnamed;

public class IndexedNode extends Node {
	public int freeIndex = -1;
	public int allocIndex = -1;
}
