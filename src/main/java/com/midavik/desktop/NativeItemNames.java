/*
 * Reads item names through reflection from an in-memory cache of item definitions. The constructor
 * resolves and checks every field once. `read` then maps each id to a bucket, walks that bucket's
 * linked nodes, and takes the name from a definition whose node key and id both match the
 * requested id. Ids that are negative, not found, or over the visit limit stay null in the result.
 */
package com.midavik.desktop;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

final class NativeItemNames
{
	private final Class<?> itemDefinitionType = className("unnamed.ItemDefinitions");
	private final Class<?> entryType = className("unnamed.ValueHolder");
	private final Field cache;
	private final Field table;
	private final Field buckets;
	private final Field next;
	private final Field key;
	private final Field value;
	private final Field id;
	private final Field name;

	NativeItemNames() throws ReflectiveOperationException
	{
		Class<?> cacheType = className("unnamed.LruCache");
		Class<?> mapType = className("unnamed.BucketTable");
		Class<?> nodeType = className("unnamed.Node");
		// Only the cache field is static. `findField` rejects any field whose type or static-ness
		// differs from what is expected, so a changed layout fails at construction instead of
		// reading wrong data.
		cache = findField(itemDefinitionType, "cache", cacheType, true);
		table = findField(cacheType, "table", mapType, false);
		buckets = findField(mapType, "buckets",
			java.lang.reflect.Array.newInstance(nodeType, 0).getClass(), false);
		next = findField(nodeType, "next", nodeType, false);
		key = findField(nodeType, "key", long.class, false);
		value = findField(entryType, "value", Object.class, false);
		id = findField(itemDefinitionType, "id", int.class, false);
		name = findField(itemDefinitionType, "name", String.class, false);
	}

	private static Class<?> className(String name) throws ClassNotFoundException
	{
		return Class.forName(name, false, NativeItemNames.class.getClassLoader());
	}

	private static Field findField(Class<?> owner, String name, Class<?> type, boolean statically)
		throws ReflectiveOperationException
	{
		Field field = owner.getDeclaredField(name);
		if (field.getType() != type || Modifier.isStatic(field.getModifiers()) != statically)
		{
			throw new IllegalStateException("Item name binding mismatch");
		}
		field.setAccessible(true);
		return field;
	}

	String[] read(int[] itemIds) throws IllegalAccessException
	{
		String[] itemNames = new String[itemIds.length];
		Object lruCache = cache.get(null);
		if (lruCache == null) return itemNames;
		Object bucketTable = table.get(lruCache);
		if (bucketTable == null) return itemNames;
		Object[] nodes = (Object[])buckets.get(bucketTable);
		// The bucket index below masks with length minus one, which only addresses every bucket
		// when the length is a power of two; for any other length no names are returned.
		if (nodes == null || nodes.length == 0 || Integer.bitCount(nodes.length) != 1) return itemNames;
		// `records` caps node visits at 512 across all ids, and `hops` caps each bucket walk at
		// 128.
		int records = 512;
		for (int index = 0; index < itemIds.length; index++)
		{
			if (itemIds[index] < 0) continue;
			boolean duplicate = false;
			for (int previous = 0; previous < index; previous++)
			{
				if (itemIds[previous] == itemIds[index])
				{
					// A repeated id copies the earlier result instead of walking the bucket again.
					itemNames[index] = itemNames[previous];
					duplicate = true;
					break;
				}
			}
			if (duplicate || records <= 0) continue;
			// For example, with 4096 buckets, id 5000 maps to bucket 5000 & 4095 = 904. The walk
			// stops if the chain returns to the bucket's first node.
			Object sentinel = nodes[itemIds[index] & (nodes.length - 1)];
			if (sentinel == null) continue;
			Object node = next.get(sentinel);
			for (int hops = 0; node != null && node != sentinel && hops++ < 128 && records-- > 0; node = next.get(node))
			{
				if (key.getLong(node) != itemIds[index] || !entryType.isInstance(node)) continue;
				Object definition = value.get(node);
				if (itemDefinitionType.isInstance(definition) && id.getInt(definition) == itemIds[index])
				{
					itemNames[index] = SceneOverlays.clean((String)name.get(definition), "Item #" + itemIds[index]);
				}
				// The first node with a matching key ends the walk, whether or not it holds a
				// matching definition.
				break;
			}
		}
		return itemNames;
	}
}
