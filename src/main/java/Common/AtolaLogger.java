package Common;

/**
 * Writes warnings and errors to System.err.
 */
public final class AtolaLogger
{
	private AtolaLogger()
	{
	}


	public static void WriteWarning(String message)
	{
		System.err.println("Warning: " + message);
	}


	/**
	 * Writes the error with its stack trace.
	 */
	public static void WriteError(Exception ex)
	{
		System.err.print("Error: ");
		// printStackTrace also writes to System.err, so the trace follows the prefix.
		ex.printStackTrace();
	}
}
