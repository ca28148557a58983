/*
 * Holds an exported hash state as a byte array plus a count stored alongside it.
 */
package Hashing;

import Common.Helper;

public final class DigestState
{
	private final byte[] __Bytes;
	private long __BytesCount;

	public DigestState(byte[] bytes, long bytesCount)
	{
		if (bytes == null)
			throw new IllegalArgumentException("state");

		__Bytes = bytes;
		__BytesCount = bytesCount;
	}
	
	/**
	 * Copies the first digestSize bytes of state, so state must be at least that long; the count
	 * is set to digestSize.
	 */
	public DigestState(int digestSize, byte[] state)
	{
		if (state == null)
			throw new IllegalArgumentException("state");

		__BytesCount = digestSize;
		__Bytes = new byte[digestSize];
		
		System.arraycopy(state, 0, __Bytes, 0, digestSize);
	}

	public long BytesCount()
	{
		return __BytesCount;
	}
	
	/**
	 * Returns the internal array itself, unlike GetState, which returns a copy.
	 */
	public byte[] Bytes()
	{
		return __Bytes;
	}
	
	public byte[] GetState()
	{
		byte[] result = new byte[__Bytes.length];
		System.arraycopy(__Bytes, 0, result, 0, __Bytes.length);
		
		return result;
	}
	
	@Override
	public String toString()
	{
		return Helper.ConvertBytesToHexString(__Bytes);
	}
}
