package game.engine.util;

import java.io.InputStream;
import java.net.URL;

import org.newdawn.slick.util.ResourceLocation;

/**
 * A resource location that reads from the class loader that loaded the game.
 */
public class CustomClasspathLocation implements ResourceLocation
{
	private final ClassLoader classLoader = CustomClasspathLocation.class.getClassLoader();
	
	public URL getResource(String ref)
	{
		// Class loader names use '/', so a\b.png is looked up as a/b.png.
		return classLoader.getResource(ref.replace('\\', '/'));
	}
	
	public InputStream getResourceAsStream(String ref)
	{
		return classLoader.getResourceAsStream(ref.replace('\\', '/'));
	}
}
