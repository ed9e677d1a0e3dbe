package game;

import game.engine.config.ConfigLoader;
import game.engine.loader.EntityLoader;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.Input;
import org.newdawn.slick.SlickException;

/**
 * Test helper: one 800x600 container for the whole run, started with the game as main starts it,
 * and a keyboard that the tests press.
 */
public class TestGame extends AppGameContainer
{
	public static final Keys keys = new Keys();
	private static TestGame instance;
	private static EntityLoader loader;
	
	private TestGame() throws SlickException
	{
		super(new LudumDareGame(), 800, 600, false);
		// Replaces the container's input, so the game reads only the test keyboard.
		input = keys;
	}
	
	public static synchronized TestGame get() throws Exception
	{
		if (instance == null)
		{
			// The configuration is loaded before the game is constructed, and only once per run.
			ConfigLoader.loadProperties(LudumDareGame.config, LudumDareGame.class.getClassLoader().getResourceAsStream("default.properties"));
			instance = new TestGame();
			// The container is set up only once; every later call reuses it.
			instance.setup();
		}
		// A test may have ended the program.
		instance.running = true;
		return instance;
	}
	
	/** A loader of the shipped definitions, shared by the tests. */
	public static synchronized EntityLoader loader() throws Exception
	{
		get();
		if (loader == null)
		{
			// This path is resolved through the resource locations. get() runs first, so the
			// loader is created only after the container is set up.
			loader = new EntityLoader("assets/xml");
		}
		return loader;
	}
	
	/** A configuration that starts on the given level. */
	public static GameConfig level(String level)
	{
		// Only the level is set; the other options keep their defaults.
		GameConfig config = new GameConfig();
		config.level = level;
		return config;
	}
	
	public LudumDareGame game()
	{
		return (LudumDareGame) game;
	}
	
	public boolean isRunning()
	{
		return running;
	}
	
	/** Begins a new game on the current level, as the title's Start does. */
	public LudumDareGameplayState play() throws SlickException
	{
		LudumDareGameplayState gameplay = (LudumDareGameplayState) game().getState(LudumDareGameState.game.ordinal());
		// Re-running init makes each call start a new game instead of resuming the last one.
		gameplay.init(this, game());
		game().enterState(LudumDareGameState.game.ordinal());
		step(2);
		return gameplay;
	}
	
	/** Runs frames of 20 ms of the whole game, drawing each. */
	public void step(int frames) throws SlickException
	{
		for (int i = 0; i < frames; i++)
		{
			// A fixed 20 ms per frame keeps test runs repeatable.
			game.update(this, 20);
			game.render(this, getGraphics());
		}
	}
	
	/** Runs frames until the condition holds, at most the given number; returns whether it holds. */
	public boolean stepUntil(BooleanSupplier condition, int frames) throws SlickException
	{
		// The condition is checked before each frame, so no frame runs if it already holds.
		for (int i = 0; i < frames && !condition.getAsBoolean(); i++)
		{
			step(1);
		}
		return condition.getAsBoolean();
	}
	
	/** Keys held down and presses not yet read. */
	public static class Keys extends Input
	{
		private final Set<Integer> down = new HashSet<Integer>();
		private final Set<Integer> pressed = new HashSet<Integer>();
		
		public Keys()
		{
			// Matches the container's height of 600 px.
			super(600);
		}
		
		public void press(int key)
		{
			pressed.add(key);
		}
		
		public void hold(int key, boolean held)
		{
			if (held)
			{
				down.add(key);
			}
			else
			{
				down.remove(key);
			}
		}
		
		@Override
		public boolean isKeyPressed(int code)
		{
			// remove reports whether the key was pending, so each press is reported only once.
			return pressed.remove(code);
		}
		
		@Override
		public boolean isKeyDown(int code)
		{
			return down.contains(code);
		}
		
		@Override
		public void clearKeyPressedRecord()
		{
			// Clearing the record drops presses that have not been read.
			pressed.clear();
		}
	}
}
