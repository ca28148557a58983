/*
 * Tests that ChecksumCollection keeps its types, checksums and states in three lists at matching
 * indexes. Add stores only the first entry for a type, and each form of Set changes only the lists
 * it is given, at that type's index.
 */
package Hashing;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ChecksumCollectionTest
{
	/**
	 * The two states differ only in their single byte, so each assertion can tell which one was
	 * stored.
	 */
	private final DigestState __First = new DigestState(new byte[] { 1 }, 1);
	private final DigestState __Second = new DigestState(new byte[] { 2 }, 1);

	@Test
	void SecondAddOfATypeIsIgnored()
	{
		ChecksumCollection collection = new ChecksumCollection();
		collection.Add(HashType.htMD5, "a", __First);
		// A second Add for htMD5 is expected to leave all three lists as the first Add made them.
		collection.Add(HashType.htMD5, "b", __Second);

		assertEquals(List.of(HashType.htMD5), collection.GetTypes());
		assertEquals(List.of("a"), collection.GetChecksums());
		assertEquals(List.of(__First), collection.GetStates());
	}

	@Test
	void EachSetChangesOnlyItsListAtTheTypesIndex()
	{
		ChecksumCollection collection = new ChecksumCollection();
		collection.Add(HashType.htMD5, "a", __First);
		collection.Add(HashType.htSHA1, "b", __First);

		// A Set with a checksum alone leaves the states untouched; with a state alone, the
		// checksums stay untouched.
		collection.Set(HashType.htSHA1, "c");
		assertEquals(List.of("a", "c"), collection.GetChecksums());
		assertEquals(List.of(__First, __First), collection.GetStates());

		collection.Set(HashType.htSHA1, __Second);
		assertEquals(List.of("a", "c"), collection.GetChecksums());
		assertEquals(List.of(__First, __Second), collection.GetStates());

		collection.Set(HashType.htMD5, "d", __Second);
		assertEquals(List.of("d", "c"), collection.GetChecksums());
		assertEquals(List.of(__Second, __Second), collection.GetStates());

		// htSHA256 was never added, so none of the three Set forms may add an entry or change an
		// existing one.
		collection.Set(HashType.htSHA256, "e", __First);
		collection.Set(HashType.htSHA256, "e");
		collection.Set(HashType.htSHA256, __First);
		assertEquals(List.of(HashType.htMD5, HashType.htSHA1), collection.GetTypes());
		assertEquals(List.of("d", "c"), collection.GetChecksums());
		assertEquals(List.of(__Second, __Second), collection.GetStates());
	}
}
