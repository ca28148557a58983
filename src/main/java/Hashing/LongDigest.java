package Hashing;

/**
 * Base of SHA384Digest and SHA512Digest: the SHA-2 engine on 64-bit words from FIPS 180-4, with
 * 128-byte blocks and 80 rounds. The subclasses load the initial words in Reset and write the
 * output in DoFinal.
 */
public abstract class LongDigest
{
	private static final int BLOCK_SIZE = 128;

	/**
	 * The first 64 bits of the fractional parts of the cube roots of the first 80 primes.
	 */
	private static final long[] K =
	{
		0x428a2f98d728ae22L, 0x7137449123ef65cdL, 0xb5c0fbcfec4d3b2fL, 0xe9b5dba58189dbbcL,
		0x3956c25bf348b538L, 0x59f111f1b605d019L, 0x923f82a4af194f9bL, 0xab1c5ed5da6d8118L,
		0xd807aa98a3030242L, 0x12835b0145706fbeL, 0x243185be4ee4b28cL, 0x550c7dc3d5ffb4e2L,
		0x72be5d74f27b896fL, 0x80deb1fe3b1696b1L, 0x9bdc06a725c71235L, 0xc19bf174cf692694L,
		0xe49b69c19ef14ad2L, 0xefbe4786384f25e3L, 0x0fc19dc68b8cd5b5L, 0x240ca1cc77ac9c65L,
		0x2de92c6f592b0275L, 0x4a7484aa6ea6e483L, 0x5cb0a9dcbd41fbd4L, 0x76f988da831153b5L,
		0x983e5152ee66dfabL, 0xa831c66d2db43210L, 0xb00327c898fb213fL, 0xbf597fc7beef0ee4L,
		0xc6e00bf33da88fc2L, 0xd5a79147930aa725L, 0x06ca6351e003826fL, 0x142929670a0e6e70L,
		0x27b70a8546d22ffcL, 0x2e1b21385c26c926L, 0x4d2c6dfc5ac42aedL, 0x53380d139d95b3dfL,
		0x650a73548baf63deL, 0x766a0abb3c77b2a8L, 0x81c2c92e47edaee6L, 0x92722c851482353bL,
		0xa2bfe8a14cf10364L, 0xa81a664bbc423001L, 0xc24b8b70d0f89791L, 0xc76c51a30654be30L,
		0xd192e819d6ef5218L, 0xd69906245565a910L, 0xf40e35855771202aL, 0x106aa07032bbd1b8L,
		0x19a4c116b8d2d0c8L, 0x1e376c085141ab53L, 0x2748774cdf8eeb99L, 0x34b0bcb5e19b48a8L,
		0x391c0cb3c5c95a63L, 0x4ed8aa4ae3418acbL, 0x5b9cca4f7763e373L, 0x682e6ff3d6b2b8a3L,
		0x748f82ee5defb2fcL, 0x78a5636f43172f60L, 0x84c87814a1f0ab72L, 0x8cc702081a6439ecL,
		0x90befffa23631e28L, 0xa4506cebde82bde9L, 0xbef9a3f7b2c67915L, 0xc67178f2e372532bL,
		0xca273eceea26619cL, 0xd186b8c721c0c207L, 0xeada7dd6cde0eb1eL, 0xf57d4f7fee6ed178L,
		0x06f067aa72176fbaL, 0x0a637dc5a2c898a6L, 0x113f9804bef90daeL, 0x1b710b35131c471bL,
		0x28db77f523047d84L, 0x32caab7b40c72493L, 0x3c9ebe0a15c9bebcL, 0x431d67c49c100d4cL,
		0x4cc5d4becb3e42b6L, 0x597f299cfc657e2aL, 0x5fcb6fab3ad6faecL, 0x6c44198c4a475817L
	};

	/**
	 * The eight chaining words; every full block is added into them.
	 */
	protected long H1, H2, H3, H4, H5, H6, H7, H8;

	/**
	 * The number of bytes taken in so far; its remainder by 128 is the length of the pending
	 * block.
	 */
	protected long __BytesCount;

	private final byte[] __Block = new byte[BLOCK_SIZE];
	/**
	 * The 80-word schedule is reused for every block, and ProcessBlock overwrites all of it each
	 * time.
	 */
	private final long[] __Words = new long[80];


	protected LongDigest()
	{
		// Reset is overridable, so a subclass override runs here before the subclass's own field
		// initialisers.
		Reset();
	}


	/**
	 * Copies the words, the count and the pending part of a block.
	 */
	protected LongDigest(LongDigest t)
	{
		if (t == null)
			throw new IllegalArgumentException("t");

		H1 = t.H1;
		H2 = t.H2;
		H3 = t.H3;
		H4 = t.H4;
		H5 = t.H5;
		H6 = t.H6;
		H7 = t.H7;
		H8 = t.H8;
		__BytesCount = t.__BytesCount;

		// __Words is not copied because ProcessBlock rebuilds it completely.
		System.arraycopy(t.__Block, 0, __Block, 0, BLOCK_SIZE);
	}


	public void Update(byte[] in, int inOff, int len)
	{
		if (in == null)
			throw new IllegalArgumentException("in");

		// A len of 0 or less leaves the state unchanged.
		for (int i = 0; i < len; i++)
		{
			// A block is processed as soon as byte 127 is stored, so the pending part is always
			// shorter than 128 bytes. After 130 bytes, one block has been processed and 2 bytes
			// are pending.
			int position = (int) (__BytesCount % BLOCK_SIZE);

			__Block[position] = in[inOff + i];
			__BytesCount++;

			if (position == BLOCK_SIZE - 1)
				ProcessBlock();
		}
	}


	/**
	 * Appends 0x80, zeros and the 128-bit big-endian bit length, so the message ends on a block
	 * boundary.
	 */
	protected void finish()
	{
		// The bit length is the byte count times 8, held in 128 bits; the high word keeps the top
		// three bits that the shift by 3 drops.
		long bitLengthHigh = __BytesCount >>> 61;
		long bitLengthLow = __BytesCount << 3;
		// With r pending bytes, r + 1 + zeros + 16 is a multiple of 128. For r = 0 that is 111
		// zeros and one block; for r = 112 it is 127 zeros and ends at 256.
		int zeros = (int) ((239 - __BytesCount % BLOCK_SIZE) % BLOCK_SIZE);
		byte[] padding = new byte[1 + zeros + 16];

		padding[0] = (byte) 0x80;
		unpackWord(bitLengthHigh, padding, 1 + zeros);
		unpackWord(bitLengthLow, padding, 9 + zeros);

		// The padding goes through Update, so the final blocks are processed, and the count then
		// includes the padding.
		Update(padding, 0, padding.length);
	}


	/**
	 * Writes the word as 8 bytes, big-endian.
	 */
	protected void unpackWord(long word, byte[] out, int outOff)
	{
		for (int i = 0; i < 8; i++)
		{
			out[outOff + i] = (byte) (word >>> (56 - 8 * i));
		}
	}


	/**
	 * Sets the count to 0, which leaves no pending bytes; subclasses then load their initial words.
	 */
	public void Reset()
	{
		__BytesCount = 0;
	}


	public abstract DigestState GetState();

	public abstract void SetState(DigestState state);


	private void ProcessBlock()
	{
		long[] w = __Words;

		for (int t = 0; t < 16; t++)
		{
			long word = 0;

			for (int i = 0; i < 8; i++)
			{
				word = (word << 8) | (__Block[t * 8 + i] & 0xff);
			}

			w[t] = word;
		}

		for (int t = 16; t < 80; t++)
		{
			long sigma0 = Long.rotateRight(w[t - 15], 1) ^ Long.rotateRight(w[t - 15], 8) ^ (w[t - 15] >>> 7);
			long sigma1 = Long.rotateRight(w[t - 2], 19) ^ Long.rotateRight(w[t - 2], 61) ^ (w[t - 2] >>> 6);

			// Long additions wrap modulo 2^64, which is the arithmetic SHA-512 requires.
			w[t] = sigma1 + w[t - 7] + sigma0 + w[t - 16];
		}

		long a = H1, b = H2, c = H3, d = H4, e = H5, f = H6, g = H7, h = H8;

		for (int t = 0; t < 80; t++)
		{
			long sum1 = Long.rotateRight(e, 14) ^ Long.rotateRight(e, 18) ^ Long.rotateRight(e, 41);
			long choose = (e & f) ^ (~e & g);
			long temp1 = h + sum1 + choose + K[t] + w[t];
			long sum0 = Long.rotateRight(a, 28) ^ Long.rotateRight(a, 34) ^ Long.rotateRight(a, 39);
			long majority = (a & b) ^ (a & c) ^ (b & c);
			long temp2 = sum0 + majority;

			h = g;
			g = f;
			f = e;
			e = d + temp1;
			d = c;
			c = b;
			b = a;
			a = temp1 + temp2;
		}

		// The block's result is added to the incoming words, not substituted for them.
		H1 += a;
		H2 += b;
		H3 += c;
		H4 += d;
		H5 += e;
		H6 += f;
		H7 += g;
		H8 += h;
	}
}
