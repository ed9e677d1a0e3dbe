package game.engine.config;

/**
 * Thrown when a configuration option cannot be applied: an unknown key, a malformed argument or a
 * value of the wrong form.
 */
public class ConfigException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * The message names the offending key, argument or value.
	 */
	public ConfigException(String message)
	{
		super(message);
	}
}
