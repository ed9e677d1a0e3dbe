/*
 * Hand-washing minigame, entered from gameplay. enter loads the player's germ level from the
 * gameplay state into this state's world and starts the music and tap loop. update steps the world
 * until it reports it has finished, then writes the resulting germ level back to the player and
 * returns to gameplay. leave stops both sounds and stores a snapshot of the last frame as the end
 * screen.
 */
package game;

import game.engine.loader.EntityLoader;
import game.engine.util.AnimatedTransition;
import game.world.HandWashingGameWorld;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.openal.Audio;
import org.newdawn.slick.state.BasicGameState;
import org.newdawn.slick.state.StateBasedGame;

/**
 * This state is for hand washing minigame.
 * 
 */
public class LudumDareHandWashState extends BasicGameState
{
	private HandWashingGameWorld world;
	private EntityLoader loader;

	private Audio bgm;
	private Audio sfx_water;
	
	public LudumDareHandWashState(EntityLoader loader)
	{
		this.loader = loader;
		this.bgm = loader.getSound("washing_loop");
		this.sfx_water = loader.getSound("sfx_tap_loop");
	}

	@Override
	public void init(GameContainer container, StateBasedGame game) throws SlickException
	{
		// Built once, and reset on each visit in enter.
		world = new HandWashingGameWorld(loader, LudumDareGame.config, container);
	}

	@Override
	public void render(GameContainer container, StateBasedGame game, Graphics g) throws SlickException
	{
		world.render(g, container);
	}

	@Override
	public void update(GameContainer container, StateBasedGame game, int dt) throws SlickException
	{
		world.update(dt, container);
		
		// The germ level is written back before the transition starts, so the player carries the
		// result from the moment gameplay resumes.
		if (world.isGameFinished())
		{
			((LudumDareGameplayState)game.getState(LudumDareGameState.game.ordinal())).getPlayer().setGermLevel(world.getPlayerGermLevel());
			game.enterState(LudumDareGameState.game.ordinal(), new AnimatedTransition(loader.getAnimation("transition_out")), new AnimatedTransition(loader.getAnimation("transition_in")));
		}
	}

	@Override
	public int getID()
	{
		return LudumDareGameState.washhands.ordinal();
	}
	
	@Override
	public void enter(GameContainer container, StateBasedGame game) throws SlickException
	{
		super.enter(container, game);
		float playerGermLevel = ((LudumDareGameplayState)game.getState(LudumDareGameState.game.ordinal())).getPlayer().getGermLevel();
		// Each visit starts from the player's current germ level.
		world.resetHandWashing(playerGermLevel);
		bgm.playAsMusic(1f, LudumDareGame.DEFAULT_MUSIC_GAIN, true);
		// The tap loops while the minigame runs; enter is called twice per visit, so it starts once.
		if (!sfx_water.isPlaying())
		{
			sfx_water.playAsSoundEffect(1f, 1f, true);
		}
	}
	
	@Override
	public void leave(GameContainer container, StateBasedGame game) throws SlickException
	{
		super.leave(container, game);
		bgm.stop();
		// The looping tap must be stopped here, or it would keep playing after leaving.
		sfx_water.stop();
		
		System.out.println("left");
		// Snapshot of the last frame, handed to the game like the gameplay state's, which frees
		// the previous one.
		Image endScreen = new Image(container.getWidth(), container.getHeight());
		Graphics g = endScreen.getGraphics();
		render(container, game, g);
		g.flush();
		
		((LudumDareGame)game).setEndScreen(endScreen);
	}
	
	public void setGolden(boolean isGolden)
	{
		// The gameplay state calls this before entering this state, so the world has the flag
		// before resetHandWashing runs.
		this.world.setGolden(isGolden);
	}
}
