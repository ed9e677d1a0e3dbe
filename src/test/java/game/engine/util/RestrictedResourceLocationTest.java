/*
 * Tests that RestrictedResourceLocation resolves only names that start with its prefix. When given
 * a replacement, it swaps the prefix for that replacement before asking the wrapped location.
 * Without one, it passes the name on with the prefix kept.
 */
package game.engine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.newdawn.slick.util.FileSystemLocation;

public class RestrictedResourceLocationTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void resolvesOnlyThePrefixAndReplacesIt() throws Exception
	{
		File xml = folder.newFolder("xml");
		Files.write(new File(xml, "types.xml").toPath(), "<types/>".getBytes());
		// assets/ is replaced by the empty string, so assets/xml/types.xml is looked up as
		// xml/types.xml under the temporary root.
		RestrictedResourceLocation external = new RestrictedResourceLocation(new FileSystemLocation(folder.getRoot()), "assets/", "");
		
		try (InputStream in = external.getResourceAsStream("assets/xml/types.xml"))
		{
			assertEquals("<types/>", new String(in.readAllBytes()));
		}
		assertNotNull(external.getResource("assets/xml/types.xml"));
		// A name without the prefix gives null, even though a file exists at exactly that path.
		assertNull(external.getResourceAsStream("xml/types.xml"));
		assertNull(external.getResource("natives/xml/types.xml"));
	}
	
	@Test
	public void keepsThePrefixOnTheClasspath()
	{
		// On the classpath the assets/ prefix stays part of the name.
		RestrictedResourceLocation assets = new RestrictedResourceLocation(new CustomClasspathLocation(), "assets/");
		assertNotNull(assets.getResource("assets/xml/types.xml"));
		// default.properties is on the classpath but lies outside the prefix, so it is refused.
		assertNull(assets.getResource("default.properties"));
	}
}
