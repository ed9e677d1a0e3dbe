package game;

import game.engine.config.ConfigException;
import game.engine.config.ConfigLoader;
import game.engine.loader.EntityLoader;
import game.engine.util.CustomClasspathLocation;
import game.engine.util.LWJGLException;
import game.engine.util.LWJGLInstaller;
import game.engine.util.OperatingSystem;
import game.engine.util.RestrictedResourceLocation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.opengl.renderer.Renderer;
import org.newdawn.slick.state.StateBasedGame;
import org.newdawn.slick.util.FileSystemLocation;
import org.newdawn.slick.util.ResourceLoader;
import org.newdawn.slick.util.ResourceLocation;

/**
 * Main class that <code>initStatesList</code> for StateBasedGame.
 * 
 */
public class LudumDareGame extends StateBasedGame
{
	/**
	 * Shared by every state and read during main before the container starts, so options must be
	 * loaded first.
	 */
	public static final GameConfig config = new GameConfig();
	
	public static final String GAME_TITLE = "Ludum Dare #29 Game";
	public static final String GAME_ID = "LudumDare29";
	
	private Image endScreen;
	
	public static final float DEFAULT_MUSIC_GAIN = 1.0f;
	
	public LudumDareGame()
	{
		super(GAME_TITLE);
	}

	@Override
	public void initStatesList(GameContainer container) throws SlickException
	{
		// The FPS counter stays visible only in dev mode.
		if (!config.dev)
		{
			container.setShowFPS(false);
		}
		
		// Bench mode leaves the frame rate uncapped so raw throughput can be measured.
		if (!config.bench)
		{
			container.setTargetFrameRate(60);
		}

		// One loader is shared by all states. The order of addState matters: the first state added
		// is the one shown at startup, so title must come first.
		EntityLoader loader = new EntityLoader("assets/xml");
		addState(new LudumDareTitleState(loader));
		addState(new LudumDareGameplayState(loader));
		addState(new LudumDareHandWashState(loader));
		addState(new LudumDareGameOverState(loader));
		addState(new LudumDareVictoryState(loader));
	}
	
	public void setEndScreen(Image image) throws SlickException
	{
		// The last end screen is no longer shown, so its texture and offscreen graphics are freed.
		if (endScreen != null)
			endScreen.destroy();
		this.endScreen = image;
	}
	
	public Image getEndScreen()
	{
		return endScreen;
	}
	
	public static void main(String[] args) throws SlickException
	{
		// Configuration must be loaded before the resource loader, because externaldatapath
		// decides where assets are read from.
		loadConfiguration(args);
		setupResourceLoader();
		Renderer.setRenderer(Renderer.VERTEX_ARRAY_RENDERER);
		
		// With skipinstall set, the LWJGL natives are expected to be available already and no game
		// directory is touched.
		if (!config.skipinstall)
		{
			if (!setupNativeLibraries())
			{
				System.exit(1);
			}
		}
		
		LudumDareGame game = new LudumDareGame();
		AppGameContainer gameContainer = new AppGameContainer(game, 800, 600, false);
		gameContainer.start();
	}
	
	/**
	 * Setup the resource loader.
	 */
	private static void setupResourceLoader()
	{
		// Drops the default locations so that only the restricted prefixes below can resolve
		// resources.
		ResourceLoader.removeAllResourceLocations();
		
		ResourceLocation classpathLocation = new CustomClasspathLocation();
		ResourceLoader.addResourceLocation(new RestrictedResourceLocation(classpathLocation, "natives/"));
		ResourceLoader.addResourceLocation(new RestrictedResourceLocation(classpathLocation, "org/newdawn/slick/data/"));
		
		// An empty path means the bundled assets are used.
		if (config.externaldatapath.isEmpty())
		{
			// Load the assets from the jar.
			ResourceLoader.addResourceLocation(new RestrictedResourceLocation(classpathLocation, "assets/"));
		}
		else
		{
			// Load the assets from the location specified by the user.
			ResourceLocation assetLocation = new FileSystemLocation(new File(config.externaldatapath));
			// The "assets/" prefix is mapped to "", so "assets/xml/x" resolves to
			// "<externaldatapath>/xml/x".
			ResourceLoader.addResourceLocation(new RestrictedResourceLocation(assetLocation, "assets/", ""));
		}
	}
	
	/**
	 * Attempts to load all configuration options from the default configuration
	 * file as well as command line. If the configuration could not be loaded,
	 * an error message is printed before the <code>SlickException</code> is
	 * thrown.
	 * 
	 * @param args the arguments to config through
	 * @throws SlickException if the config could not be loaded
	 */
	private static void loadConfiguration(String[] args) throws SlickException
	{
		try
		{
			try
			{
				// The bundled defaults are applied first, so the later sources only override them.
				ConfigLoader.loadProperties(config, LudumDareGame.class.getClassLoader().getResourceAsStream("default.properties"));
			}
			catch (IOException e)
			{
				throw new SlickException("The default.properties configuration file could not be read.", e);
			}
			
			// Try to load the game directory and configuration file.
			ConfigLoader.loadArgs(config, args);
			
			// The user config file lives under the home directory and is skipped in skipinstall
			// mode.
			if (!config.skipinstall)
			{
				File gameDir = getGameDirectory();
				File configFile = new File(gameDir, "config.properties");
				// The directory is created when missing. If creation fails, the file step is
				// skipped silently.
				if (gameDir.exists() && gameDir.isDirectory() || gameDir.mkdirs())
				{
					try
					{
						if (configFile.exists() && configFile.isFile())
						{
							ConfigLoader.loadProperties(config, new FileInputStream(configFile));
						}
						else
						{
							// Creates an empty file so that the user has somewhere to put
							// overrides.
							configFile.createNewFile();
						}
					}
					catch (IOException e)
					{
						// A bad user config file is only a warning; the game still starts with the
						// defaults and arguments.
						System.err.println("Warning! Could not load or create the game config file " + configFile.getAbsolutePath() + ".");
					}
				}
			}
			
			// Command line arguments will always overwrite file config options.
			ConfigLoader.loadArgs(config, args);
		}
		catch (ConfigException e)
		{
			System.err.println("Could not load configuration.");
			System.err.println(e.getMessage());
			throw new SlickException("Failed to load configuration.", e);
		}
	}
	
	/**
	 * Attempts to install the LWJGL native libraries for the operating system
	 * that the game is being launched on.
	 * 
	 * Gives an error dialog and returns <code>false</code> if native libraries
	 * were not able to be installed.
	 * 
	 * @return <code>true</code> if the natives were installed successfully,
	 *         <code>false</code> otherwise.
	 */
	private static boolean setupNativeLibraries()
	{
		// Natives are unpacked into the same per-user directory that holds config.properties.
		File gameDir = getGameDirectory();
		
		// Setup the installer with the LWJGL native libs.
		LWJGLInstaller installer = new LWJGLInstaller(gameDir);
		installer.setOperatingSystemArchive(OperatingSystem.windows, "natives/windows_natives.jar");
		installer.setOperatingSystemArchive(OperatingSystem.linux, "natives/linux_natives.jar");
		installer.setOperatingSystemArchive(OperatingSystem.macosx, "natives/macosx_natives.jar");
		installer.setOperatingSystemArchive(OperatingSystem.solaris, "natives/solaris_natives.jar");
		
		OperatingSystem os = OperatingSystem.getCurrentOperatingSystem();
		if (os == null)
		{
			// Returns null if the dialog is cancelled, and that case is handled below.
			os = (OperatingSystem)JOptionPane.showInputDialog(null, "Your operating system could not be detected.\nPlease choose the closest match below.", "Cannot detect operating system", JOptionPane.INFORMATION_MESSAGE, null, OperatingSystem.values(), OperatingSystem.windows);
		}
		
		if (os == null)
		{
			// User did not choose an OS to install.
			// Return failure.
			return false;
		}
		
		// Attempt to install the natives.
		try
		{
			installer.install(os);
		}
		catch (LWJGLException e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Could not install native libraries.\n" + e.getMessage());
			return false;
		}
		
		return true;
	}
	
	private static File getGameDirectory()
	{
		// For example, ~/LudumDare29.
		return new File(System.getProperty("user.home"), GAME_ID);
	}
}
