/*
 * Pure-Java SHA-512 on top of LongDigest, with export and import of its chaining state through
 * DigestState. All eight 64-bit words H1..H8 form the 64-byte output that DoFinal writes. They
 * also form the 64-byte state that GetState produces, which carries the base class's __BytesCount.
 * SetState accepts only a 64-byte state and reloads the words from the same offsets. DoFinal
 * resets the words to the initial values after writing the result.
 */
package Hashing;

import Common.Helper;

/**
 * SHA-512 digest with state export and import.
 */
public class SHA512Digest extends LongDigest
{
    private static final int DIGEST_LENGTH = 64;

    /**
     * Standard constructor
     */
    public SHA512Digest()
    {
    }

    /**
     * Copy constructor.  This will copy the state of the provided
     * message digest.
     */
    public SHA512Digest(SHA512Digest t)
    {
        super(t);
    }
    
   
    public String AlgorithmName()
    {
        return "SHA-512";
    }
    
   
    public int DigestSize()
    {
        return DIGEST_LENGTH;
    }
    
   
    /**
     * out needs 64 bytes from outOff; words go in order H1..H8 at 8-byte steps, so H8 lands at
     * outOff + 56.
     */
    public int DoFinal(
        byte[]  out,
        int     outOff)
    {
    	finish();

        unpackWord(H1, out, outOff);
        unpackWord(H2, out, outOff + 8);
        unpackWord(H3, out, outOff + 16);
        unpackWord(H4, out, outOff + 24);
        unpackWord(H5, out, outOff + 32);
        unpackWord(H6, out, outOff + 40);
        unpackWord(H7, out, outOff + 48);
        unpackWord(H8, out, outOff + 56);

        // Since the digest is reset here, export the state beforehand if hashing must continue
        // after reading a result.
        Reset();

        return DIGEST_LENGTH;
    }

    /**
     * reset the chaining variables
     */
    public void Reset()
    {
        super.Reset();

        /*
         * SHA-512 initial hash value
         * The first 64 bits of the fractional parts of the square roots
         * of the first eight prime numbers
         */

        H1 = 0x6a09e667f3bcc908L;
        H2 = 0xbb67ae8584caa73bL;
        H3 = 0x3c6ef372fe94f82bL;
        H4 = 0xa54ff53a5f1d36f1L;
        H5 = 0x510e527fade682d1L;
        H6 = 0x9b05688c2b3e6c1fL;
        H7 = 0x1f83d9abfb41bd6bL;
        H8 = 0x5be0cd19137e2179L;
    }


    @Override
	public DigestState GetState()
	{
		byte[] h1Bytes = Helper.ConvertToBytes(H1);
		byte[] h2Bytes = Helper.ConvertToBytes(H2);
		byte[] h3Bytes = Helper.ConvertToBytes(H3);
		byte[] h4Bytes = Helper.ConvertToBytes(H4);
		byte[] h5Bytes = Helper.ConvertToBytes(H5);
		byte[] h6Bytes = Helper.ConvertToBytes(H6);
		byte[] h7Bytes = Helper.ConvertToBytes(H7);
		byte[] h8Bytes = Helper.ConvertToBytes(H8);

		final int SIZE = 8;

		// Same layout as the SHA-384 state: word n sits at offset (n-1)*8, so H5 fills bytes
		// 32..39 of the 64.
		byte[] bytes = new byte[SIZE * 8]; // eight 64-bit words
		System.arraycopy(h1Bytes, 0, bytes, 0, SIZE);
		System.arraycopy(h2Bytes, 0, bytes, SIZE, SIZE);
		System.arraycopy(h3Bytes, 0, bytes, SIZE * 2, SIZE);
		System.arraycopy(h4Bytes, 0, bytes, SIZE * 3, SIZE);
		System.arraycopy(h5Bytes, 0, bytes, SIZE * 4, SIZE);
		System.arraycopy(h6Bytes, 0, bytes, SIZE * 5, SIZE);
		System.arraycopy(h7Bytes, 0, bytes, SIZE * 6, SIZE);
		System.arraycopy(h8Bytes, 0, bytes, SIZE * 7, SIZE);

		DigestState result = new DigestState(bytes, super.__BytesCount);

		return result;
	}


	@Override
	public void SetState(DigestState state)
	{
		if (state == null)
			throw new IllegalArgumentException("state");

		// DIGEST_LENGTH doubles as the state length here because both are eight words of eight
		// bytes.
		if (state.Bytes().length != DIGEST_LENGTH)
			throw new IllegalArgumentException("state.State().length != DIGEST_LENGTH");

		// The count from the state replaces the base class's count, so it matches the moment the
		// state was exported.
		super.__BytesCount = state.BytesCount();

		final int SIZE = 8;

		byte[] h1Bytes = new byte[SIZE];
		byte[] h2Bytes = new byte[SIZE];
		byte[] h3Bytes = new byte[SIZE];
		byte[] h4Bytes = new byte[SIZE];
		byte[] h5Bytes = new byte[SIZE];
		byte[] h6Bytes = new byte[SIZE];
		byte[] h7Bytes = new byte[SIZE];
		byte[] h8Bytes = new byte[SIZE];

		byte[] bytes = state.Bytes();

		// Offsets mirror GetState, so SetState(GetState()) leaves the words unchanged.
		System.arraycopy(bytes, 0, h1Bytes, 0, h1Bytes.length);
		System.arraycopy(bytes, SIZE, h2Bytes, 0, h2Bytes.length);
		System.arraycopy(bytes, SIZE * 2, h3Bytes, 0, h3Bytes.length);
		System.arraycopy(bytes, SIZE * 3, h4Bytes, 0, h4Bytes.length);
		System.arraycopy(bytes, SIZE * 4, h5Bytes, 0, h5Bytes.length);
		System.arraycopy(bytes, SIZE * 5, h6Bytes, 0, h6Bytes.length);
		System.arraycopy(bytes, SIZE * 6, h7Bytes, 0, h7Bytes.length);
		System.arraycopy(bytes, SIZE * 7, h8Bytes, 0, h8Bytes.length);

		H1 = Helper.ConvertToLong(h1Bytes);
		H2 = Helper.ConvertToLong(h2Bytes);
		H3 = Helper.ConvertToLong(h3Bytes);
		H4 = Helper.ConvertToLong(h4Bytes);
		H5 = Helper.ConvertToLong(h5Bytes);
		H6 = Helper.ConvertToLong(h6Bytes);
		H7 = Helper.ConvertToLong(h7Bytes);
		H8 = Helper.ConvertToLong(h8Bytes);
	}
}
