/*
 * Keeps one checksum and one digest state per hash type in three parallel lists that share an
 * index, so the entry for a type sits at the same position in each list.
 */
package Hashing;

import java.util.ArrayList;
import java.util.List;

public class ChecksumCollection
{
	private final ArrayList<HashType> __Types = new ArrayList<>();
	private final ArrayList<String> __Checksums = new ArrayList<>();
	private final ArrayList<DigestState> __States = new ArrayList<>();


	public ChecksumCollection()
	{
	}


	/**
	 * A type already present is ignored, which keeps types unique and the lists aligned; use Set
	 * to change an existing entry.
	 */
	public void Add(HashType type, String checksum, DigestState state)
	{
		if (__Types.contains(type))
			return;

		__Types.add(type);
		__Checksums.add(checksum);
		__States.add(state);
	}


	/**
	 * Unknown types are ignored rather than added, here and in the other Set overloads.
	 */
	public void Set(HashType type, String checksum, DigestState state)
	{
		if (!__Types.contains(type))
			return;

		int index = __Types.indexOf(type);

		__Checksums.set(index, checksum);
		__States.set(index, state);
	}


	public void Set(HashType type, String checksum)
	{
		if (!__Types.contains(type))
			return;

		int index = __Types.indexOf(type);

		__Checksums.set(index, checksum);
	}


	public void Set(HashType type, DigestState state)
	{
		if (!__Types.contains(type))
			return;

		int index = __Types.indexOf(type);

		__States.set(index, state);
	}


	/**
	 * Returns the live lists, not copies; changing their sizes from outside breaks the shared
	 * indexing.
	 */
	public List<HashType> GetTypes()
	{
		return __Types;
	}


	public List<String> GetChecksums()
	{
		return __Checksums;
	}


	public List<DigestState> GetStates()
	{
		return __States;
	}
}
