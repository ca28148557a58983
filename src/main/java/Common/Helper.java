package Common;

import java.nio.ByteBuffer;
import java.util.HexFormat;

/**
 * Static helpers shared by the hashing classes.
 */
public final class Helper
{
	private Helper()
	{
	}


	/**
	 * Loads the native library of that name from java.library.path.
	 */
	public static void LoadNativeLibrary(String name)
	{
		if (name == null)
			throw new IllegalArgumentException("name");

		System.loadLibrary(name);
	}


	/**
	 * Two lowercase hex digits a byte, no separators.
	 */
	public static String ConvertBytesToHexString(byte[] bytes)
	{
		if (bytes == null)
			throw new IllegalArgumentException("bytes");

		// An empty array gives an empty string.
		return HexFormat.of().formatHex(bytes);
	}


	/**
	 * An interrupt sets the thread's interrupt flag again and ends the sleep.
	 */
	public static void ThreadSleep(int milliseconds)
	{
		try
		{
			Thread.sleep(milliseconds);
		}
		catch (InterruptedException ex)
		{
			// Catching clears the flag, so without this the caller would never see the interrupt.
			Thread.currentThread().interrupt();
		}
	}


	/**
	 * Eight bytes, big-endian.
	 */
	public static byte[] ConvertToBytes(long value)
	{
		// For example, 1 gives seven zero bytes followed by 0x01.
		return ByteBuffer.allocate(8).putLong(value).array();
	}


	/**
	 * Reads the eight big-endian bytes written by ConvertToBytes.
	 */
	public static long ConvertToLong(byte[] bytes)
	{
		if (bytes == null)
			throw new IllegalArgumentException("bytes");

		// Only the first eight bytes are read. Fewer than eight throws BufferUnderflowException.
		return ByteBuffer.wrap(bytes).getLong();
	}
}
