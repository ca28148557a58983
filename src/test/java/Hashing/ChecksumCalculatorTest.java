/*
 * Tests ChecksumCalculator threads against java.security.MessageDigest over fixed pseudo-random
 * data. Start records every calculator it starts so that StopAll stops them after each test. Data
 * is queued with Update, and Hash then notifies the shared monitor and waits for the calculator,
 * so Update must come first. Expected checksums are rendered as lowercase hex with no separators,
 * the same form GetChecksum is compared in.
 */
package Hashing;

import Common.Buffers.CopyBuffer;
import Common.Buffers.CopyBufferManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.*;

class ChecksumCalculatorTest
{
	/**
	 * Indexed by HashType ordinal, so these names must follow the order of HashType.values().
	 */
	private static final String[] NAMES = { "MD5", "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512", "SHA3-256" };
	/**
	 * Filled from Random seeded with 2 in the static block, so every run hashes the same 10000
	 * bytes.
	 */
	private static final byte[] DATA = new byte[10000];
	/**
	 * Shared by every calculator in every test; a notifyAll wakes all calculators waiting on it,
	 * not only the one just fed.
	 */
	private static final Object MONITOR = new Object();

	private final List<ChecksumCalculator> __Started = new ArrayList<>();

	static
	{
		new Random(2).nextBytes(DATA);
	}

	@AfterEach
	void StopAll()
	{
		__Started.forEach(ChecksumCalculator::Stop);
	}

	private ChecksumCalculator Start(int slot, HashType type)
	{
		ChecksumCalculator calculator = new ChecksumCalculator(slot, type, MONITOR);
		calculator.start();
		__Started.add(calculator);

		return calculator;
	}

	private static void Hash(ChecksumCalculator calculator)
	{
		synchronized (MONITOR)
		{
			MONITOR.notifyAll();
		}

		calculator.WaitForHashCalculation();
	}

	private static void Feed(ChecksumCalculator calculator, int from, int to)
	{
		// copyOfRange passes a fresh array of to - from bytes; for example, Feed(c, 3000, 10000)
		// queues 7000 bytes.
		calculator.Update(Arrays.copyOfRange(DATA, from, to), to - from);
		Hash(calculator);
	}

	/**
	 * Polls every millisecond until the thread reports WAITING, so the stop check below starts
	 * with both threads parked.
	 */
	private static void WaitUntilWaiting(Thread thread) throws InterruptedException
	{
		while (thread.getState() != Thread.State.WAITING)
			Thread.sleep(1);
	}

	private static String Expected(HashType type, int length) throws Exception
	{
		MessageDigest digest = MessageDigest.getInstance(NAMES[type.ordinal()]);
		digest.update(DATA, 0, length);

		return HexFormat.of().formatHex(digest.digest());
	}

	@Test
	void EveryTypeGivesTheChecksumOfTwoChunks() throws Exception
	{
		for (HashType type : HashType.values())
		{
			ChecksumCalculator calculator = Start(type.ordinal(), type);
			Feed(calculator, 0, 3000);
			Feed(calculator, 3000, DATA.length);

			assertEquals(Expected(type, DATA.length), calculator.GetChecksum(), type.toString());
		}
	}

	@Test
	void ByteArraysAboveTwoMiBFromTwoThreadsAtOnceAreHashedWhole() throws Exception
	{
		// Each array holds 3 << 20 = 3,145,728 bytes, the first all zeros and the second random;
		// ten rounds give each calculator 30 MiB to hash.
		byte[][] data = { new byte[3 << 20], new byte[3 << 20] };
		new Random(3).nextBytes(data[1]);
		ChecksumCalculator[] calculators = { Start(0, HashType.htSHA256), Start(1, HashType.htSHA256) };
		MessageDigest[] expected = { MessageDigest.getInstance("SHA-256"), MessageDigest.getInstance("SHA-256") };

		for (int round = 0; round < 10; round++)
		{
			for (int i = 0; i < 2; i++)
			{
				calculators[i].Update(data[i], data[i].length);
				expected[i].update(data[i]);
			}

			// One notify on the shared monitor wakes both calculators, so the second only needs to
			// be waited for.
			Hash(calculators[0]);
			calculators[1].WaitForHashCalculation();
		}

		for (int i = 0; i < 2; i++)
			assertEquals(HexFormat.of().formatHex(expected[i].digest()), calculators[i].GetChecksum());
	}

	@Test
	void CopyBufferGoesBackToThePoolUnlessToldNot() throws Exception
	{
		final int size = 8000;
		ChecksumCalculator calculator = Start(0, HashType.htSHA256);
		CopyBuffer buffer = CopyBufferManager.Instance().Allocate(size);
		buffer.ByteBuffer().clear();
		buffer.ByteBuffer().put(DATA, 0, size);

		calculator.Update(buffer, size);
		Hash(calculator);
		assertEquals(Expected(HashType.htSHA256, size), calculator.GetChecksum());
		// After hashing, the test expects the buffer back in the pool, so the next Allocate of the
		// same size returns that very object.
		assertSame(buffer, CopyBufferManager.Instance().Allocate(size));

		calculator.SetFreeCopyBufferAfterCalculation(false);
		calculator.Update(buffer, size);
		Hash(calculator);
		// With freeing turned off, the buffer stays out of the pool and Allocate must hand out
		// another one.
		assertNotSame(buffer, CopyBufferManager.Instance().Allocate(size));

		// Never started, so the first buffer stays queued; the test expects a second Update to
		// throw UnsupportedOperationException.
		ChecksumCalculator idle = new ChecksumCalculator(1, HashType.htMD5, MONITOR);
		idle.Update(buffer, size);
		assertThrows(UnsupportedOperationException.class, () -> idle.Update(buffer, size));
	}

	@Test
	void StateResumesInAnotherSlotAndMidStreamChecksumKeepsHashing() throws Exception
	{
		for (HashType type : HashType.values())
		{
			ChecksumCalculator first = Start(0, type);
			ChecksumCalculator second = Start(1, type);
			Feed(first, 0, 4096);
			// The second calculator takes over the state after 4096 bytes. Both must then reach
			// the full checksum, which also shows that reading first's checksum mid-stream does
			// not end its hashing.
			second.SetState(first.GetState());

			assertEquals(Expected(type, 4096), first.GetChecksum(), type.toString());
			Feed(first, 4096, DATA.length);
			Feed(second, 4096, DATA.length);

			assertEquals(Expected(type, DATA.length), first.GetChecksum(), type.toString());
			assertEquals(Expected(type, DATA.length), second.GetChecksum(), type.toString());
		}

		// Repeats the hand-over for SHA3-256 at a split of 1000 bytes instead of 4096.
		ChecksumCalculator first = Start(2, HashType.htSHA3_256);
		ChecksumCalculator second = Start(3, HashType.htSHA3_256);
		Feed(first, 0, 1000);
		second.SetState(first.GetState());
		Feed(second, 1000, DATA.length);

		assertEquals(Expected(HashType.htSHA3_256, DATA.length), second.GetChecksum());
	}

	@Test
	void ResetDropsWhatCameBeforeAndStopEndsTheThread() throws Exception
	{
		ChecksumCalculator calculator = Start(0, HashType.htSHA1);
		Feed(calculator, 0, 500);
		// After Reset, the 200 bytes fed next must hash as if the earlier 500 had never been fed.
		calculator.Reset();
		Feed(calculator, 0, 200);

		assertEquals(Expected(HashType.htSHA1, 200), calculator.GetChecksum());

		// Both wait on one monitor, the other last: stopping it must not leave the first waiting.
		WaitUntilWaiting(calculator);
		ChecksumCalculator other = Start(1, HashType.htMD5);
		WaitUntilWaiting(other);

		other.Stop();
		Thread.sleep(100);
		calculator.Stop();
		// Each join gives up after 5 seconds, so a thread that never ends fails the assertion
		// instead of hanging the test.
		calculator.join(5000);
		other.join(5000);
		assertFalse(calculator.isAlive() || other.isAlive());
	}
}
