/*
 * Describes one placed object in the scene. Tile X, Y and type are read from bit fields of uid,
 * and a packed key is built once in the constructor. That key combines world coordinates (local
 * X/Y plus Client.baseX/baseY), size, type, a height and face for type 2, and the upper bits of
 * uid. Together with objectId and cullable it defines equality and hashing. Scene data and
 * coordinates can be replaced or cleared by release; frame, frame time and the dirty flag are
 * plain state set by callers.
 */
package unnamed;

import com.solvonex.client.Client;

public final class MapTile {

	/**
	 * Copied from ClientConfig.scale once, when the class initializes.
	 */
	public static float scale = ClientConfig.scale;

	/**
	 * Unique identifier
	 */
	private final long uid;

	/**
	 * Object ID
	 */
	private final int objectId;

	private ModelDefData scene;

	/**
	 * Rendering position
	 */
	private Coordinates coords = null;

	/**
	 * Starts true; the constructor clears it for models that are not flat or whose scene sets
	 * noCulling.
	 */
	private boolean cullable = true;

	/**
	 * Packed hash key
	 */
	private final long packedKey;

	/**
	 * Frame position
	 */
	private int frame = 0;

	/**
	 * Frame time
	 */
	private int frameTime = 0;

	/**
	 * Dirty flag
	 */
	private boolean dirty = false;

	private final boolean solid;

	private final boolean flat;

	private final boolean hidden;

	private final int size;

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit key into an int by xoring its halves, using the same three fields that
		// equals compares.
		result = prime * result + (int) (this.packedKey ^ this.packedKey >>> 32);
		result = prime * result + this.objectId;
		result = prime * result + (this.cullable ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (this.getClass() != obj.getClass())
		{
			return false;
		}

		MapTile other = (MapTile) obj;
		if (this.packedKey != other.packedKey)
		{
			return false;
		}
		if (this.objectId != other.objectId)
		{
			return false;
		}
		if (this.cullable != other.cullable)
		{
			return false;
		}
		return true;
	}

	public int computeTileIndex()
	{
		return Client.getTileIndex(this.getX(), this.getY());
	}

	@Override
	public String toString()
	{
		return "DrawableModel [uid=" + uid + ", objectId=" + objectId + ", " + "coords=" + coords + "]";
	}

	public ModelDefData getScene()
	{
		return scene;
	}

	public long getUid()
	{
		return uid;
	}

	public long getPackedKey()
	{
		return packedKey;
	}

	public int getObjectId()
	{
		return objectId;
	}

	public boolean isSolid()
	{
		return solid;
	}

	public boolean isFlat()
	{
		return flat;
	}

	public int getX()
	{
		// X is the low 7 bits of uid, so it ranges from 0 to 127.
		return (int) (uid & 0x7f);
	}

	public int getY()
	{
		// Y is uid bits 7 to 13, also 0 to 127.
		return (int) (uid >> 7 & 0x7f);
	}

	public int getSize()
	{
		return size;
	}

	public int getType()
	{
		// Type is uid bits 29 and 30, giving 0 to 3.
		return (int) (uid >> 29 & 3);
	}

	public boolean isCullable()
	{
		return cullable;
	}

	public void setFrame(int pos, int time)
	{
		frame = pos;
		frameTime = time;
	}

	public int getFrame()
	{
		return frame;
	}

	public int getFrameTime()
	{
		return frameTime;
	}

	public void release()
	{
		// Drops the scene and coordinate references, so their getters return null afterwards;
		// key-based equality is unaffected.
		coords = null;
		scene = null;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public MapTile(ModelDefData scene, long uid, int objectId, boolean solid, boolean flat, int size)
	{
		// Passes true for both hidden and flag2.
		this(scene, uid, objectId, solid, flat, true, size, true);
	}

	public MapTile(ModelDefData scene, long uid, int objectId, boolean solid, boolean flat, boolean hidden, int size, boolean flag2)
	{
		this.scene = scene;
		this.uid = uid;
		this.objectId = objectId;
		this.solid = solid;
		this.flat = flat;
		this.hidden = hidden;
		this.size = size;

		int x = this.getX() + Client.baseX;
		int y = this.getY() + Client.baseY;

		int type = this.getType();
		// Takes uid bits 32 to 62; the mask drops the sign bit.
		int superType = (int) (uid >>> 32) & 0x7fffffff;

		int height = 0;
		int face = 0;
		if (type == 2)
		{
			// Only type 2 carries these extra fields: height from uid bits 14 to 18 and face from
			// bits 20 and 21. Other types leave both at 0.
			height = (int) (uid >> 14) & 0x1f;
			face = (int) (uid >> 20) & 3;
		}

		// Bit layout: x from bit 0, y from 14, size from 28, type from 31, height from 34, face
		// from 40 and superType from 42. Size has 3 bits before type starts.
		this.packedKey = x | y << 14 | (long) size << 28 | (long) type << 31 | (long) height << 34 | (long) face << 40 | (long) superType << 42;

		// scene is only read when flat is true, so a flat tile built with a null scene throws
		// NullPointerException here.
		if (!flat || scene.noCulling)
		{
			this.cullable = false;
		}
	}

	/**
	 * Sets the model position.
	 */
	public void setCoords(int z0123, int x123, int z456, int y456, int x789, int z789, float idk, float y123, float y789)
	{
		// Replaces any earlier position with a new Coordinates object instead of changing the old
		// one.
		coords = new Coordinates(z0123, x123, z456, y456, x789, z789, idk, y123, y789);
	}

	/**
	 * Gets the model position.
	 *
	 * @return the coords
	 */
	public Coordinates getCoords()
	{
		return coords;
	}

	public boolean isHidden()
	{
		return hidden;
	}
}
