/*
 * Java-side handle for one native hash engine selected by an index. The constructor creates the
 * engine for the chosen type. Byte-array updates are copied into a direct buffer before they go to
 * native code, and states can be exported and re-imported through DigestState. GetFinalDigest
 * reads the result and then restores the previous state so hashing can continue.
 */
package Hashing;

import Common.AtolaLogger;
import Common.Helper;

import java.nio.ByteBuffer;

public class Digest
{
	public static final int ADDITIONAL_STATE_BYTES = 16;

	private static final int SHA3_STATE_SIZE = 204; //Context size in SHA3_256 c++ Native code
	
	private HashType __Type;
	private int __HashObjectIndex;
	/**
	 * Each instance has its own 2 MiB buffer for byte-array updates; a larger update replaces it
	 * with one of that size.
	 */
	private ByteBuffer __UpdateBuffer = ByteBuffer.allocateDirect(2097152);

	
	public Digest(HashType type)
	{
		this(0, type);
	}

		
	public Digest(int hashObjectIndex, HashType type)
	{
		if (hashObjectIndex < 0)
			throw new IllegalArgumentException("hashObjectIndex");

		if (type == null)
			throw new IllegalArgumentException("type");

		__HashObjectIndex = hashObjectIndex;
		__Type = type;

		Reset();
	}


	/**
	 * The enum ordinal is what native code receives as the type, so reordering HashType changes
	 * the code passed across.
	 */
	private int TypeAsInt()
	{
		return __Type.ordinal();
	}
		

	void Update(byte[] currentBytes, int currentSize)
	{
		if (currentBytes == null)
			throw new IllegalArgumentException("currentBytes");
		
		// The buffer only grows: a 3 MiB update replaces the 2 MiB buffer, and later smaller
		// updates reuse the larger one.
		if (__UpdateBuffer.capacity() < currentSize)
			__UpdateBuffer = ByteBuffer.allocateDirect(currentSize);

		// Writing from position 0 each time means only the first currentSize bytes count, and
		// Native.Update is given that length explicitly.
		__UpdateBuffer.position(0);
		__UpdateBuffer.put(currentBytes, 0, currentSize);
		
		Native.Update(__HashObjectIndex, __UpdateBuffer, currentSize);
	}
		

	void UpdateByteBuffer(ByteBuffer byteBuffer, int currentSize)
	{
		if (byteBuffer == null)
			throw new IllegalArgumentException("byteBuffer");
		
		// The position is reset, but native code reads currentSize bytes; a short capacity or a
		// heap buffer is only logged, not rejected.
		byteBuffer.position(0);
		
		if (byteBuffer.capacity() < currentSize)
		{
			AtolaLogger.WriteWarning("UpdateByteBuffer: byteBuffer.capacity() < currentSize    " + byteBuffer.capacity() + " < " + currentSize);
		}
		
		if (!byteBuffer.isDirect())
		{
			AtolaLogger.WriteWarning("UpdateByteBuffer: !byteBuffer.isDirect()");
		}
		
		Native.Update(__HashObjectIndex, byteBuffer, currentSize);
	}
		

	void Resume(DigestState state)
	{
		byte[] byteData = state.Bytes();
		
		if (byteData.length < state.BytesCount())
		{
			AtolaLogger.WriteWarning("Resume: byteData.length < state.BytesCount()    " + byteData.length + " < " + state.BytesCount());
		}
		
		Native.Resume(__HashObjectIndex, TypeAsInt(), byteData, (int) state.BytesCount());
	}

	
	int DigestSize()
	{
		switch (__Type)
		{
			case htMD5:
				return 16;
			case htSHA1:
				return 20;
			case htSHA224:
				return 32;
			case htSHA256:
				return 32;
			case htSHA384:
				return 64;
			case htSHA512:
				return 64;
			case htSHA3_256:
				return 32;
			default:
				throw new UnsupportedOperationException(__Type.toString());
		}
	}


	DigestState GetState()
	{
		int size;
		
		// Exported state size: SHA3-256 uses the fixed native context size, the others use digest
		// size plus ADDITIONAL_STATE_BYTES, so SHA-1 gives 20 + 16 = 36 bytes.
		if (__Type == HashType.htSHA3_256)
		{
			size = SHA3_STATE_SIZE;
		}
		else
		{
			size = DigestSize() + ADDITIONAL_STATE_BYTES;
		}
		
		byte[] byteState = Native.GetState(__HashObjectIndex, TypeAsInt(), size);
		DigestState result = new DigestState(byteState, size);

		return result;
	}


	String GetFinalDigest()
	{
		DigestState StateBeforeFinalDigest = GetState();
		byte[] finalDigest = Native.GetFinalResult(__HashObjectIndex);

		// Calling Native.GetFinalResult() leads to Resetting HashEngine instance,
		// therefore we need to restore current state after getting final digest
		Resume(StateBeforeFinalDigest);

		String result = Helper.ConvertBytesToHexString(finalDigest);

		return result;
	}
		

	final void Reset()
	{
		// Clearing the update buffer and recreating the native engine returns this index to an
		// empty hash.
		__UpdateBuffer.clear();
		Native.Create(__HashObjectIndex, TypeAsInt());
	}
}
