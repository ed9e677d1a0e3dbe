package game.engine.util;

/**
 * Thrown when the LWJGL native libraries cannot be installed.
 */
public class LWJGLException extends Exception
{
	private static final long serialVersionUID = 1L;

	public LWJGLException(String message)
	{
		super(message);
	}
	
	/**
	 * Keeps the I/O failure that stopped unpacking as the cause.
	 */
	public LWJGLException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
