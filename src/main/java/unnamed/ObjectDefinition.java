/*
 * Plain holder of public mutable fields for a key, dimensions, offsets, rotation, a model and
 * several int settings.
 */
package unnamed;

public final class ObjectDefinition extends SoundEnvelopeBase
{
	public long key;

	public int width;

	public int height;

	public int depth;

	public int offsetX;

	public EntityBase model;

	public int offsetY;

	public int offsetZ;

	public int rotation;

	public int ambient;

	public int shadow;

	public int priority;

	public int count;
}
