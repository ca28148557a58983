package Common.Buffers;

import java.util.ArrayList;

/**
 * The process-wide pool of copy buffers; Allocate and Free may be called from any thread.
 */
public final class CopyBufferManager
{
	private static final CopyBufferManager __Instance = new CopyBufferManager();

	private final ArrayList<CopyBuffer> __FreeBuffers = new ArrayList<>();


	private CopyBufferManager()
	{
	}


	public static CopyBufferManager Instance()
	{
		return __Instance;
	}


	/**
	 * Hands out a freed buffer whose capacity is at least size, else a new one.
	 */
	public synchronized CopyBuffer Allocate(int size)
	{
		// First fit. An 8000-byte request may get a much larger freed buffer, so callers must use
		// the size they asked for, not the capacity.
		for (int i = 0; i < __FreeBuffers.size(); i++)
		{
			if (__FreeBuffers.get(i).ByteBuffer().capacity() >= size)
				return __FreeBuffers.remove(i);
		}

		return new CopyBuffer(size);
	}


	public synchronized void Free(CopyBuffer buffer)
	{
		if (buffer == null)
			throw new IllegalArgumentException("buffer");

		// Duplicates are not checked, so a buffer freed twice is listed twice.
		__FreeBuffers.add(buffer);
	}
}
