package game.engine.config;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * Sets the public fields of a configuration object from properties files and command line
 * arguments. The field names are the option keys; <code>boolean</code> fields take
 * <code>true</code> or <code>false</code>, <code>String</code> fields take the text as it is.
 */
public class ConfigLoader
{
	/**
	 * Applies every <code>key=value</code> line of a properties stream. The stream is closed.
	 */
	public static void loadProperties(Object config, InputStream in) throws IOException, ConfigException
	{
		Properties properties = new Properties();
		// try-with-resources closes the caller's stream even when loading fails.
		try (InputStream input = in)
		{
			properties.load(input);
		}
		for (String key : properties.stringPropertyNames())
		{
			setOption(config, key, properties.getProperty(key));
		}
	}
	
	/**
	 * Applies arguments of the form <code>key=value</code>.
	 */
	public static void loadArgs(Object config, String[] args) throws ConfigException
	{
		for (String arg : args)
		{
			int split = arg.indexOf('=');
			// Rejects both a missing '=' (-1) and an empty key ("=x"). "a=" sets an empty value,
			// and a value may hold further '=' since the split is at the first one.
			if (split <= 0)
			{
				throw new ConfigException("Malformed argument \"" + arg + "\", expecting key=value.");
			}
			setOption(config, arg.substring(0, split).trim(), arg.substring(split + 1).trim());
		}
	}
	
	private static void setOption(Object config, String key, String value) throws ConfigException
	{
		Field field;
		try
		{
			// getField finds only public fields, inherited ones included, matching the key
			// case-sensitively.
			field = config.getClass().getField(key);
		}
		catch (NoSuchFieldException e)
		{
			field = null;
		}
		if (field == null)
		{
			throw new ConfigException("Unknown configuration option \"" + key + "\".");
		}
		
		try
		{
			if (field.getType() == boolean.class)
			{
				// Boolean.parseBoolean turns any other text into false, so such text is rejected
				// first.
				if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
				{
					throw new ConfigException("The option \"" + key + "\" takes true or false, not \"" + value + "\".");
				}
				field.setBoolean(config, Boolean.parseBoolean(value));
			}
			else
			{
				// Every non-boolean field receives the text unchanged.
				field.set(config, value);
			}
		}
		catch (IllegalAccessException e)
		{
			// Raised, for example, for a final field.
			throw new ConfigException("The option \"" + key + "\" cannot be set.");
		}
	}
}
