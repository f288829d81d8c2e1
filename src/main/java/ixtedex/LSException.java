package ixtedex;

/** Exception raised by the solver. Its message is the explanation of the error. */
public class LSException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
	/**
	 * The code tells API misuse from file errors, such as loading an environment from a missing
	 * folder.
	 */
	private final LSErrorCode code;
	private final String file;
	/**
	 * This is -1 for errors raised on the Java side, as in LSParam.getAdvancedStrParam.
	 */
	private final int line;
	private final String function;

	/** Constructor of the LSException class */
	public LSException(LSErrorCode code, String file, int line, String function, String explanation)
	{
		super(explanation);
		this.code = code;
		this.file = file;
		this.line = line;
		this.function = function;
	}

	/** Returns the code of the error. */
	public LSErrorCode getErrorCode()
	{
		return code;
	}

	/** Returns the file where the error occurred. */
	public String getFileName()
	{
		return file;
	}

	/** Returns the line where the error occurred. */
	public int getLineNumber()
	{
		return line;
	}

	/** Returns the function where the error occurred. */
	public String getFunctionName()
	{
		return function;
	}
}
