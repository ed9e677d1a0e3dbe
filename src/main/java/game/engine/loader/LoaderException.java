package game.engine.loader;

/**
 * Thrown when assets or entities cannot be loaded or created.
 */
public class LoaderException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it passes through code without a throws clause.
	 */
	public LoaderException(String message) {
		super(message);
	}
	
	public LoaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
