package game.engine.util;

/**
 * The operating systems that LWJGL has native libraries for.
 */
public enum OperatingSystem
{
	/**
	 * The constant names are the native folder names used by LWJGLInstaller; renaming one moves
	 * its folder.
	 */
	windows,
	linux,
	macosx,
	solaris;
	
	/**
	 * @return The operating system the game runs on, from <code>os.name</code>, or
	 *         <code>null</code> if it is not known.
	 */
	public static OperatingSystem getCurrentOperatingSystem()
	{
		// Lower-cased, so "Mac OS X" matches "mac". A missing os.name becomes "" and yields null.
		String name = System.getProperty("os.name", "").toLowerCase();
		if (name.startsWith("windows"))
		{
			return windows;
		}
		if (name.startsWith("linux"))
		{
			return linux;
		}
		if (name.startsWith("mac"))
		{
			return macosx;
		}
		if (name.startsWith("sunos") || name.startsWith("solaris"))
		{
			return solaris;
		}
		return null;
	}
}
