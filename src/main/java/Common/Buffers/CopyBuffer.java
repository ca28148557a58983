package Common.Buffers;

import java.nio.ByteBuffer;

/**
 * Owns one direct ByteBuffer of a fixed capacity.
 */
public final class CopyBuffer
{
	private final ByteBuffer __ByteBuffer;

	public CopyBuffer(int capacity)
	{
		// Direct memory outside the heap; the capacity never changes.
		__ByteBuffer = ByteBuffer.allocateDirect(capacity);
	}

	public ByteBuffer ByteBuffer()
	{
		return __ByteBuffer;
	}
}
