/*
 * Checks SHA384Digest and SHA512Digest against MessageDigest over 300 bytes from Random seeded
 * with 1, in uneven pieces, across a GetState/SetState hand-over and through the copy
 * constructors. The DoFinal helper writes into a 64-byte array and trims it to the returned
 * length, which must be 48 for SHA-384 and 64 for SHA-512 to match.
 */
package Hashing;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.*;

class LongDigestTest
{
	private static final byte[] DATA = new byte[300];

	static
	{
		new Random(1).nextBytes(DATA);
	}

	private static LongDigest Create(String name)
	{
		return name.equals("SHA-384") ? new SHA384Digest() : new SHA512Digest();
	}

	private static byte[] DoFinal(LongDigest digest)
	{
		byte[] out = new byte[64];
		int length = digest instanceof SHA384Digest ? ((SHA384Digest) digest).DoFinal(out, 0) : ((SHA512Digest) digest).DoFinal(out, 0);

		return Arrays.copyOf(out, length);
	}

	private static byte[] Expected(String name, int length) throws Exception
	{
		MessageDigest digest = MessageDigest.getInstance(name);
		digest.update(DATA, 0, length);

		return digest.digest();
	}

	@ParameterizedTest
	@ValueSource(strings = { "SHA-384", "SHA-512" })
	void UnevenPiecesGiveTheDigestAndDoFinalStartsOver(String name) throws Exception
	{
		LongDigest digest = Create(name);
		// The pieces are 1, 130 and 169 bytes, so the second call crosses the first 128-byte
		// boundary mid-call, and 300 - 256 = 44 bytes are still pending for finish.
		digest.Update(DATA, 0, 1);
		digest.Update(DATA, 1, 130);
		digest.Update(DATA, 131, 169);

		assertArrayEquals(Expected(name, 300), DoFinal(digest));
		// A second DoFinal with no Update in between must give the empty-message digest, so
		// DoFinal has to leave the digest reset.
		assertArrayEquals(Expected(name, 0), DoFinal(digest));
	}

	@ParameterizedTest
	@ValueSource(strings = { "SHA-384", "SHA-512" })
	void StateMovesToAnotherDigestAndCopyKeepsThePendingBlock(String name) throws Exception
	{
		LongDigest first = Create(name);
		// 256 bytes are exactly two blocks, so the state is taken with no pending bytes; the
		// resumed digest adds the remaining 44.
		first.Update(DATA, 0, 256);

		LongDigest resumed = Create(name);
		resumed.SetState(first.GetState());
		resumed.Update(DATA, 256, 44);
		assertArrayEquals(Expected(name, 300), DoFinal(resumed));

		// 266 bytes leave 10 pending in the block buffer, which the copy constructor must carry
		// over for the copy to finish correctly.
		first.Update(DATA, 256, 10);
		LongDigest copy = first instanceof SHA384Digest ? new SHA384Digest((SHA384Digest) first) : new SHA512Digest((SHA512Digest) first);
		first.Update(DATA, 266, 34);
		copy.Update(DATA, 266, 34);
		assertArrayEquals(Expected(name, 300), DoFinal(copy));
		assertArrayEquals(Expected(name, 300), DoFinal(first));

		// A state built from a 48-byte array with a count of 0 is expected to be rejected with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> resumed.SetState(new DigestState(new byte[48], 0)));
	}
}
