/*
 * A Node carrying one object reference, fixed at construction and returned by getValue.
 */
package unnamed;

public final class ValueHolder extends Node {

	private final Object value;

	public ValueHolder(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

}
