package com.midavik.desktop;

import java.util.ArrayList;
import java.util.Locale;

/** Bounded matching for NPC/item names and IDs. */
final class SceneFilter
{
	private final String[] names;
	private final int[] ids;

	SceneFilter(String raw)
	{
		// Input is capped at 256 characters and lowercased once, so matches() only has to
		// lowercase the candidate name.
		String value = raw.substring(0, Math.min(raw.length(), 256)).toLowerCase(Locale.ROOT);
		ArrayList<String> names = new ArrayList<>();
		ArrayList<Integer> ids = new ArrayList<>();
		String[] parts = value.split(",", -1);
		// Only the first 16 comma-separated entries are considered
		for (int index = 0; index < Math.min(16, parts.length); index++)
		{
			String part = parts[index].trim();
			if (part.isEmpty())
			{
				continue;
			}
			String number = part.startsWith("#") ? part.substring(1) : part;
			// An all-digit entry, with or without a leading "#", is an ID; one too large for int
			// is stored as -1.
			if (number.matches("[0-9]+"))
			{
				try
				{
					ids.add(Integer.parseInt(number));
				}
				catch (NumberFormatException ignored)
				{
					ids.add(-1);
				}
			}
			else
			{
				// Other entries match as case-insensitive substrings, so "gob" matches "Goblin".
				names.add(part);
			}
		}
		this.names = names.toArray(new String[0]);
		this.ids = new int[ids.size()];
		for (int i = 0; i < this.ids.length; i++)
		{
			this.ids[i] = ids.get(i);
		}
	}

	boolean empty()
	{
		return names.length == 0 && ids.length == 0;
	}

	boolean matches(int id, String name)
	{
		for (int wanted : ids)
		{
			if (wanted == id)
			{
				return true;
			}
		}
		if (names.length == 0)
		{
			return false;
		}
		String lowercase = name.toLowerCase(Locale.ROOT);
		for (String wanted : names)
		{
			if (lowercase.contains(wanted))
			{
				return true;
			}
		}
		return false;
	}
}
