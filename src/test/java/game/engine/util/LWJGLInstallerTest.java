/*
 * Tests LWJGLInstaller, which unpacks native libraries from a jar found through Slick's
 * ResourceLoader into a game directory and sets the library path system properties. setUp writes a
 * natives folder holding a valid jar and an unreadable one, and exposes it only under the natives/
 * prefix. Each failure case must throw an LWJGLException whose message names the operating system
 * or the archive.
 */
package game.engine.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.newdawn.slick.util.FileSystemLocation;
import org.newdawn.slick.util.ResourceLoader;
import org.newdawn.slick.util.ResourceLocation;

public class LWJGLInstallerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ResourceLocation archives;
	private File gameDir;
	
	@Before
	public void setUp() throws Exception
	{
		File natives = folder.newFolder("natives");
		// The valid jar holds a manifest and one library of three known bytes, so the copy can be
		// compared byte for byte.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(natives, "test_natives.jar"))))
		{
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write("Manifest-Version: 1.0\n".getBytes());
			zip.putNextEntry(new ZipEntry("liblwjgl.so"));
			zip.write(new byte[] { 1, 2, 3 });
		}
		// This file has a .jar name but is not a zip archive.
		Files.write(new File(natives, "broken.jar").toPath(), "not an archive".getBytes());
		// Only names starting with natives/ resolve, looked up under the temporary folder's root.
		archives = new RestrictedResourceLocation(new FileSystemLocation(folder.getRoot()), "natives/");
		ResourceLoader.addResourceLocation(archives);
		gameDir = new File(folder.getRoot(), "game");
	}
	
	@After
	public void tearDown()
	{
		ResourceLoader.removeResourceLocation(archives);
	}
	
	@Test
	public void unpacksTheLibrariesAndPointsLWJGLAtThem() throws Exception
	{
		LWJGLInstaller installer = new LWJGLInstaller(gameDir);
		installer.setOperatingSystemArchive(OperatingSystem.linux, "natives/test_natives.jar");
		installer.install(OperatingSystem.linux);
		
		File dir = new File(System.getProperty("org.lwjgl.librarypath"));
		// The libraries are unpacked under the game directory, and both the LWJGL and the JInput
		// library path properties point to that same directory.
		assertTrue(dir.getPath().startsWith(gameDir.getPath()));
		assertEquals(dir.getPath(), System.getProperty("net.java.games.input.librarypath"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(dir, "liblwjgl.so").toPath()));
		// Manifest entries are not unpacked.
		assertFalse(new File(dir, "MANIFEST.MF").exists());
	}
	
	private void assertFails(OperatingSystem os, String resource, String named)
	{
		LWJGLInstaller installer = new LWJGLInstaller(gameDir);
		if (resource != null)
		{
			installer.setOperatingSystemArchive(os, resource);
		}
		try
		{
			installer.install(os);
			fail("installed " + resource);
		}
		catch (LWJGLException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains(named));
		}
	}
	
	@Test
	public void failsWithoutAReadableArchive()
	{
		// The failures are: no archive set for windows, a solaris archive that does not exist, and
		// a macosx archive that cannot be read as a zip.
		assertFails(OperatingSystem.windows, null, "windows");
		assertFails(OperatingSystem.solaris, "natives/solaris_natives.jar", "solaris_natives.jar");
		assertFails(OperatingSystem.macosx, "natives/broken.jar", "broken.jar");
	}
}
