/*
 * Runs one hash computation on its own worker thread. A producer hands over a block with Update.
 * The thread waits on a monitor shared with the caller, feeds the block into its Digest, then
 * clears the block and the running flag. WaitForHashCalculation polls that flag, so Reset and
 * other callers can wait for the current block to finish before touching the digest. A CopyBuffer
 * block can be returned to CopyBufferManager after hashing, depending on a flag. Stop ends the
 * loop by setting the stop flag and waking every waiter on the monitor.
 */
package Hashing;

import Common.AtolaLogger;
import Common.Buffers.CopyBuffer;
import Common.Buffers.CopyBufferManager;
import Common.Helper;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ChecksumCalculator extends Thread
{
	private Digest __Digest;
	private byte[] __CurrentBytes;
	private CopyBuffer __CopyBuffer;
	private ByteBuffer __CurrentByteBuffer;
	private long __LBA;
	private int __CurrentSize;
	private boolean __Stopped;
	private final Object __Monitor;
	private final HashType __Type;
	private boolean __FreeCopyBufferAfterUpdate = true;
	/**
	 * Set by Update and cleared by the worker's finally block or by Stop; it is both the
	 * work-pending signal the worker waits for and the busy flag WaitForHashCalculation polls.
	 */
	private AtomicBoolean __IsRunning = new AtomicBoolean(false);

	
	public ChecksumCalculator(int hashObjectIndex, HashType hashType, Object monitor)
	{
		super("ChecksumCalculator " + hashObjectIndex + ": " + hashType);

		if (hashType == null)
			throw new IllegalArgumentException("hashType");

		__Type = hashType;
		__CurrentBytes = null;
		__CurrentByteBuffer = null;
		__Monitor = monitor;
		__Digest = new Digest(hashObjectIndex, hashType);
	}

	
	public DigestState GetState()
	{
		return __Digest.GetState();
	}
	

	public String GetChecksum()
	{
		return __Digest.GetFinalDigest();
	}

	
	public HashType GetHashtype()
	{
		return __Type;
	}
	

	public int DigestSize()
	{
		return __Digest.DigestSize();
	}
	

	public void SetFreeCopyBufferAfterCalculation(boolean free)
	{
		__FreeCopyBufferAfterUpdate = free;
	}
	

	public void SetState(DigestState state)
	{
		if (state == null)
			throw new IllegalArgumentException("state");

		__Digest.Resume(state);
	}
	

	public void Reset()
	{
		WaitForHashCalculation();

		__Digest.Reset();
	}
	

	/**
	 * Update does not notify the monitor, so the waiting thread picks up the block only after some
	 * caller notifies the shared monitor; call WaitForHashCalculation first if a block may still
	 * be pending, since these fields are simply replaced.
	 */
	public void Update(byte[] bytes, int size)
	{
		if (bytes == null)
			throw new IllegalArgumentException("bytes");

		__CurrentBytes = bytes;
		__CurrentSize = size;

		__IsRunning.set(true);
	}
	

	public void Update(CopyBuffer copyBuffer, int size)
	{
		if (copyBuffer == null)
			throw new IllegalArgumentException("copyBuffer");

		// A buffer block is accepted only when none is pending; the worker sets
		// __CurrentByteBuffer back to null after each block.
		if (__CurrentByteBuffer != null)
			throw new UnsupportedOperationException("ChecksumCalculator.Update() attempt");
					
		__CopyBuffer = copyBuffer;
		__CurrentByteBuffer = copyBuffer.ByteBuffer();
		__CurrentSize = size;

		__IsRunning.set(true);
	}
	

	public boolean IsRunning()
	{
		return __IsRunning.get();
	}
	

	public void Stop()
	{
		__Stopped = true;

		__CurrentBytes = null;
		__CurrentByteBuffer = null;

		__IsRunning.set(false);
		
		synchronized (__Monitor)
		{
			__Monitor.notifyAll();
		}
	}


	public void WaitForHashCalculation()
	{
		while (IsRunning())
		{
			Helper.ThreadSleep(1);
		}
	}
	

	@Override
	public void run()
	{
		while (!__Stopped)
		{
			try
			{
				synchronized (__Monitor)
				{
					while (!IsRunning())
					{
						if (__Stopped)
							return;

						__Monitor.wait();

						if (__Stopped)
							return;
					}
				}
			}
			catch (Exception ex)
			{
				AtolaLogger.WriteError(ex);
			}

			try
			{
				// A pending ByteBuffer takes priority over a byte array when both are set.
				if (__CurrentByteBuffer != null)
				{
					__Digest.UpdateByteBuffer(__CurrentByteBuffer, __CurrentSize);

					if (__FreeCopyBufferAfterUpdate)
					{
						CopyBufferManager.Instance().Free(__CopyBuffer);
					}
				}
				else
				{
					__Digest.Update(__CurrentBytes, __CurrentSize);
				}
			}
			catch (Exception ex)
			{
				AtolaLogger.WriteError(ex);
			}
			finally
			{
				// These fields are cleared even when hashing throws, so the flag drops and
				// WaitForHashCalculation does not keep waiting on a failed block.
				__CopyBuffer = null;
				__CurrentBytes = null;
				__CurrentByteBuffer = null;

				__IsRunning.set(false);
			}
		}
	}
}
