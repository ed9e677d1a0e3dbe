package game.engine.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.newdawn.slick.util.ResourceLoader;

/**
 * Unpacks the LWJGL native libraries of an operating system from an archive resource into the
 * game directory and points LWJGL at them. Must run before any LWJGL class is loaded.
 */
public class LWJGLInstaller
{
	private final File gameDir;
	private final EnumMap<OperatingSystem, String> archives = new EnumMap<OperatingSystem, String>(OperatingSystem.class);
	
	public LWJGLInstaller(File gameDir)
	{
		this.gameDir = gameDir;
	}
	
	/** Sets the archive resource (read through the ResourceLoader) holding the natives of a system. */
	public void setOperatingSystemArchive(OperatingSystem os, String resource)
	{
		// A later call for the same system replaces the earlier resource.
		archives.put(os, resource);
	}
	
	public void install(OperatingSystem os) throws LWJGLException
	{
		String resource = archives.get(os);
		if (resource == null)
		{
			throw new LWJGLException("No native libraries are available for " + os + ".");
		}
		if (!ResourceLoader.resourceExists(resource))
		{
			throw new LWJGLException("The native library archive " + resource + " is missing.");
		}
		
		// The target is natives/<enum name> below the game directory, for example natives/linux.
		File nativeDir = new File(new File(gameDir, "natives"), os.name());
		// An existing folder is reused, and files already in it are overwritten.
		if (!nativeDir.isDirectory() && !nativeDir.mkdirs())
		{
			throw new LWJGLException("Could not create the folder " + nativeDir.getAbsolutePath() + ".");
		}
		
		int count = 0;
		try (ZipInputStream in = new ZipInputStream(ResourceLoader.getResourceAsStream(resource)))
		{
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null)
			{
				// The libraries lie at the top of the archive; the manifest and folders are skipped.
				if (entry.isDirectory() || entry.getName().startsWith("META-INF"))
				{
					continue;
				}
				// Only the file name is kept, so nested entries land flat and a later entry of the
				// same name overwrites an earlier one.
				File file = new File(nativeDir, new File(entry.getName()).getName());
				try (OutputStream out = new FileOutputStream(file))
				{
					// Copies only the current entry, up to its end.
					in.transferTo(out);
				}
				count++;
			}
		}
		catch (IOException e)
		{
			throw new LWJGLException("Could not unpack the native library archive " + resource + ".", e);
		}
		// An archive holding only folders and META-INF counts as empty.
		if (count == 0)
		{
			throw new LWJGLException("The native library archive " + resource + " holds no libraries.");
		}
		
		// Set only after every file is written. LWJGL reads these paths when its classes load,
		// which is why install must come first.
		System.setProperty("org.lwjgl.librarypath", nativeDir.getAbsolutePath());
		System.setProperty("net.java.games.input.librarypath", nativeDir.getAbsolutePath());
	}
}
