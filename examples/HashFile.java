/*
 * Hashes the file named on the command line with one ChecksumCalculator thread for every HashType
 * value, and all of them share one monitor object. For each chunk of up to 1 MiB, every calculator
 * gets its own pooled CopyBuffer copy through Update. A notifyAll on the shared monitor then wakes
 * any waiting calculator, and the loop waits on each one before it reads the next chunk. At the
 * end of the file, each type, checksum and state goes into a ChecksumCollection, the threads are
 * stopped, and one type-and-checksum line is printed per entry.
 */
import Common.Buffers.CopyBuffer;
import Common.Buffers.CopyBufferManager;
import Hashing.ChecksumCalculator;
import Hashing.ChecksumCollection;
import Hashing.HashType;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Hashes a file with one ChecksumCalculator per HashType and prints each checksum.
 */
public class HashFile
{
	public static void main(String[] args) throws Exception
	{
		// Exactly one argument, the file path, is accepted; anything else prints the usage line
		// and returns without hashing.
		if (args.length != 1)
		{
			System.out.println("Usage: java -Djava.library.path=target -cp target/classes examples/HashFile.java FILE");
			return;
		}

		// The same object is handed to every calculator and is the one notified after each chunk
		// is queued.
		Object monitor = new Object();
		HashType[] types = HashType.values();
		ChecksumCalculator[] calculators = new ChecksumCalculator[types.length];

		for (int i = 0; i < types.length; i++)
		{
			calculators[i] = new ChecksumCalculator(i, types[i], monitor);
			calculators[i].start();
		}

		// 1 << 20 is 1,048,576 bytes. The array is reused for every read, which works because each
		// calculator holds its own copy and all have finished before the next read.
		byte[] chunk = new byte[1 << 20];

		try (InputStream input = new FileInputStream(args[0]))
		{
			int read;

			// readNBytes blocks until the chunk is full or the stream ends, so only the last chunk
			// is short; it returns 0 at the end, which stops the loop.
			while ((read = input.readNBytes(chunk, 0, chunk.length)) > 0)
			{
				for (ChecksumCalculator calculator : calculators)
				{
					// A pooled buffer may be larger than read, so clear resets its position, and
					// read is passed as the length to hash.
					CopyBuffer buffer = CopyBufferManager.Instance().Allocate(read);
					buffer.ByteBuffer().clear();
					buffer.ByteBuffer().put(chunk, 0, read);
					calculator.Update(buffer, read);
				}

				synchronized (monitor)
				{
					monitor.notifyAll();
				}

				for (ChecksumCalculator calculator : calculators)
				{
					calculator.WaitForHashCalculation();
				}
			}
		}

		ChecksumCollection collection = new ChecksumCollection();

		for (ChecksumCalculator calculator : calculators)
		{
			collection.Add(calculator.GetHashtype(), calculator.GetChecksum(), calculator.GetState());
			calculator.Stop();
		}

		// Types and checksums sit at the same index because Add appended them together.
		for (int i = 0; i < collection.GetTypes().size(); i++)
		{
			System.out.println(collection.GetTypes().get(i) + " " + collection.GetChecksums().get(i));
		}
	}
}
