package game.engine.util;

import java.io.InputStream;
import java.net.URL;

import org.newdawn.slick.util.ResourceLocation;

/**
 * Wraps a resource location so that it only resolves references starting with a prefix. The
 * prefix can be replaced before the reference is handed on, e.g. "assets/xml/types.xml" with
 * prefix "assets/" and replacement "" is read as "xml/types.xml".
 */
public class RestrictedResourceLocation implements ResourceLocation
{
	private final ResourceLocation location;
	private final String prefix;
	private final String replacement;
	
	public RestrictedResourceLocation(ResourceLocation location, String prefix)
	{
		// With the replacement equal to the prefix, references pass through unchanged.
		this(location, prefix, prefix);
	}
	
	public RestrictedResourceLocation(ResourceLocation location, String prefix, String replacement)
	{
		this.location = location;
		this.prefix = prefix;
		this.replacement = replacement;
	}
	
	/** Returns the reference for the wrapped location, or <code>null</code> outside the prefix. */
	private String translate(String ref)
	{
		// Case-sensitive. Returning null makes the ResourceLoader try its other locations.
		if (!ref.startsWith(prefix))
		{
			return null;
		}
		// Only the leading prefix is replaced; later occurrences stay.
		return replacement + ref.substring(prefix.length());
	}
	
	public URL getResource(String ref)
	{
		String translated = translate(ref);
		return translated == null ? null : location.getResource(translated);
	}
	
	public InputStream getResourceAsStream(String ref)
	{
		String translated = translate(ref);
		return translated == null ? null : location.getResourceAsStream(translated);
	}
}
