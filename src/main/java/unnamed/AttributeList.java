/*
 * Holds a sequence of strings as separately encoded Netty byte buffers under one fixed data name,
 * so they can later be exposed together as one composite buffer. Strings enter through add, insert
 * or set, and each is encoded with the list's charset. The running byte count lets toAttributes
 * set the composite's writer index without rescanning. retain and touch forward to every entry
 * buffer, while deallocate frees nothing, so the entries' own reference counts govern their
 * memory. Equality, hashing and ordering use only getName, which is constant, so any two instances
 * are equal and compare as 0.
 */
package unnamed;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;
import io.netty.util.AbstractReferenceCounted;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AttributeList extends AbstractReferenceCounted implements InterfaceHttpData
{
	/**
	 * Each entry is a ByteBuf; totalLength is kept equal to the sum of their readable bytes.
	 */
	private final List entries;

	private final Charset charset;

	private int totalLength;

	public AttributeList(Charset charset)
	{
		super();
		this.entries = new ArrayList();
		this.charset = charset;
	}

	@Override
	public HttpDataType getHttpDataType()
	{
		return HttpDataType.InternalAttribute;
	}

	public void add(String value)
	{
		if (value == null)
		{
			throw new NullPointerException("value");
		}
		else
		{
			// Copies the string into a new unpooled buffer in the list's charset; for example "hé"
			// in UTF-8 adds 3 bytes to totalLength.
			ByteBuf attribute = Unpooled.copiedBuffer(value, this.charset);
			this.entries.add(attribute);
			this.totalLength += attribute.readableBytes();
		}
	}

	public void insert(String value, int pos)
	{
		if (value == null)
		{
			throw new NullPointerException("value");
		}
		else
		{
			ByteBuf attribute = Unpooled.copiedBuffer(value, this.charset);
			// pos follows List.add rules (0 to size inclusive); a bad index throws
			// IndexOutOfBoundsException here, before totalLength is touched.
			this.entries.add(pos, attribute);
			this.totalLength += attribute.readableBytes();
		}
	}

	public void set(String value, int pos)
	{
		if (value == null)
		{
			throw new NullPointerException("value");
		}
		else
		{
			ByteBuf atribute = Unpooled.copiedBuffer(value, this.charset);
			// The replaced buffer's bytes are subtracted and it is released, so the list holds one
			// reference per entry; replacing a 5-byte entry with a 2-byte one lowers totalLength
			// by 3.
			ByteBuf old = (ByteBuf) this.entries.set(pos, atribute);
			if (old != null)
			{
				this.totalLength -= old.readableBytes();
				old.release();
			}

			this.totalLength += atribute.readableBytes();
		}
	}

	@Override
	public int hashCode()
	{
		return this.getName().hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof AttributeList))
		{
			return false;
		}
		else
		{
			AttributeList other = (AttributeList) obj;
			return this.getName().equalsIgnoreCase(other.getName());
		}
	}

	public int compareWith(InterfaceHttpData attr)
	{
		if (!(attr instanceof AttributeList))
		{
			// Any other kind of HTTP data is rejected with ClassCastException rather than ordered.
			throw new ClassCastException("Cannot compare " + this.getHttpDataType() + " with " + attr.getHttpDataType());
		}
		else
		{
			return this.compareNames((AttributeList) attr);
		}
	}

	public int compareNames(AttributeList attr)
	{
		return this.getName().compareToIgnoreCase(attr.getName());
	}

	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		Iterator iterator = this.entries.iterator();

		while (iterator.hasNext())
		{
			ByteBuf entry = (ByteBuf) iterator.next();
			buf.append(entry.toString(this.charset));
		}

		return buf.toString();
	}

	public int getLength()
	{
		return this.totalLength;
	}

	public ByteBuf toAttributes()
	{
		// The entry buffers become components of a new composite without copying, and the
		// composite takes ownership of them. addComponents does not advance the writer index, so
		// it is set from totalLength, and readerIndex 0 makes every byte readable.
		return Unpooled.compositeBuffer().addComponents(this.entries).writerIndex(this.getLength()).readerIndex(0);
	}

	@Override
	public String getName()
	{
		return "InternalAttribute";
	}

	/**
	 * The entry buffers are not released here; set releases a replaced entry, and the composite
	 * from toAttributes owns the entries it wraps.
	 */
	@Override
	protected void deallocate()
	{
	}

	@Override
	public InterfaceHttpData retain()
	{
		// Raises each entry buffer's count rather than this object's own inherited counter.
		Iterator iterator = this.entries.iterator();

		while (iterator.hasNext())
		{
			ByteBuf entry = (ByteBuf) iterator.next();
			entry.retain();
		}

		return this;
	}

	@Override
	public InterfaceHttpData retain(int level)
	{
		Iterator iterator = this.entries.iterator();

		while (iterator.hasNext())
		{
			ByteBuf entry = (ByteBuf) iterator.next();
			entry.retain(level);
		}

		return this;
	}

	@Override
	public InterfaceHttpData touch()
	{
		// Forwards the leak-tracking touch to every entry buffer.
		Iterator iterator = this.entries.iterator();

		while (iterator.hasNext())
		{
			ByteBuf entry = (ByteBuf) iterator.next();
			entry.touch();
		}

		return this;
	}

	@Override
	public InterfaceHttpData touch(Object value)
	{
		Iterator iterator = this.entries.iterator();

		while (iterator.hasNext())
		{
			ByteBuf entry = (ByteBuf) iterator.next();
			entry.touch(value);
		}

		return this;
	}

	@Override
	public int compareTo(InterfaceHttpData o)
	{
		return this.compareWith(o);
	}
}
