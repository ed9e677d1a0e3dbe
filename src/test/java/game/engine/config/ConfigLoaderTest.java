/*
 * Tests how ConfigLoader fills a GameConfig from properties text and from key=value program
 * arguments, and which inputs it refuses with a ConfigException.
 */
package game.engine.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import game.GameConfig;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ConfigLoaderTest
{
	private static ByteArrayInputStream text(String properties)
	{
		// Properties text is turned into ISO-8859-1 bytes for loadProperties.
		return new ByteArrayInputStream(properties.getBytes(StandardCharsets.ISO_8859_1));
	}
	
	private static void assertRefused(String[] args, String named)
	{
		try
		{
			ConfigLoader.loadArgs(new GameConfig(), args);
			fail("accepted " + String.join(" ", args));
		}
		catch (ConfigException e)
		{
			// The message must contain the offending key, value or argument.
			assertTrue(e.getMessage(), e.getMessage().contains(named));
		}
	}
	
	@Test
	public void setsBooleanAndTextOptionsFromPropertiesThenArguments() throws Exception
	{
		GameConfig config = new GameConfig();
		ConfigLoader.loadProperties(config, text("dev=true\nlevel=level1.tmx\n"));
		assertTrue(config.dev);
		assertEquals("level1.tmx", config.level);
		
		// Arguments override what the properties set. bench=TRUE shows that booleans are not
		// matched by case.
		ConfigLoader.loadArgs(config, new String[] { "dev=false", "level=level2.tmx", "bench=TRUE" });
		assertEquals(false, config.dev);
		assertTrue(config.bench);
		assertEquals("level2.tmx", config.level);
	}
	
	@Test
	public void refusesUnknownKeysBadBooleansAndMalformedArguments() throws Exception
	{
		// The refused inputs are an unknown key, a boolean value that is not true or false, an
		// argument without '=' and an empty key.
		assertRefused(new String[] { "levle=x" }, "levle");
		assertRefused(new String[] { "dev=yes" }, "yes");
		assertRefused(new String[] { "skipinstall" }, "skipinstall");
		assertRefused(new String[] { "=true" }, "=true");
		try
		{
			// Unknown keys are refused in properties text as well as in arguments.
			ConfigLoader.loadProperties(new GameConfig(), text("sound=off\n"));
			fail();
		}
		catch (ConfigException e)
		{
			assertTrue(e.getMessage().contains("sound"));
		}
	}
}
