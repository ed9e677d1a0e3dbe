/*
 * Main level state. init builds the world. Each update steps the world, then checks for victory,
 * game over, hand washing and level change in that order, so at most one transition starts per
 * update. The hand-wash state reads and writes the player's germ level through getPlayer. leave
 * stores a rendered snapshot of the final frame, which the game-over and victory screens draw
 * underneath.
 */
package game;

import game.engine.BoundingBox;
import game.engine.loader.EntityLoader;
import game.engine.util.AnimatedTransition;
import game.entities.Player;
import game.world.LDGameWorld;

import org.newdawn.slick.Animation;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.openal.Audio;
import org.newdawn.slick.state.BasicGameState;
import org.newdawn.slick.state.StateBasedGame;

/**
 * This is the main state that handles the game.
 * 
 */
public class LudumDareGameplayState extends BasicGameState
{
	private LDGameWorld world;
	private EntityLoader loader;
	/**
	 * Prompt drawn while the player is shaking hands.
	 */
	private Animation smashSpace;
	
	private Audio bgm;
	
	public LudumDareGameplayState(EntityLoader loader)
	{
		this.loader = loader;
		this.smashSpace = loader.getAnimation("smash_space");
		this.bgm = loader.getSound("maingame_loop");
	}
	
	@Override
	public void init(GameContainer container, StateBasedGame game) throws SlickException
	{
		// The title's start action calls init again, so each new game gets a fresh world.
		createWorld(container);
	}
	
	private void createWorld(GameContainer container)
	{
		world = new LDGameWorld(loader, LudumDareGame.config, container);
	}

	@Override
	public void render(GameContainer container, StateBasedGame game, Graphics g) throws SlickException
	{
		world.render(g, container);
		
		if (world.getPlayer().isShakingHands())
		{
            // Show the prompt centered at the bottom of the screen.
            BoundingBox box = world.getCamera().getScreenBounds();
            // Centering example: with a screen width of 800 and an animation width of 200, x is
            // (800 - 200) / 2 = 300; y puts the animation's bottom edge on the screen's bottom
            // edge.
            g.drawAnimation(smashSpace, (box.getWidth() - smashSpace.getWidth()) / 2f, box.getHeight() - smashSpace.getHeight());
		}
	}

	@Override
	public void update(GameContainer container, StateBasedGame game, int dt) throws SlickException
	{
		world.update(dt, container);
		
		// Victory is checked first, so it wins when victory and game over occur in the same
		// update.
		if (world.isVictoryAchieved())
		{
			game.getState(LudumDareGameState.victory.ordinal()).enter(container, game);
			game.getState(LudumDareGameState.victory.ordinal()).update(container, game, 1);
			game.enterState(LudumDareGameState.victory.ordinal(), new AnimatedTransition(loader.getAnimation("transition_out")), new AnimatedTransition(loader.getAnimation("transition_in")));
		}
		else if (world.getGameOver())
		{
			game.getState(LudumDareGameState.gameover.ordinal()).enter(container, game);
			game.getState(LudumDareGameState.gameover.ordinal()).update(container, game, 1);
			game.enterState(LudumDareGameState.gameover.ordinal(), new AnimatedTransition(loader.getAnimation("transition_out")), new AnimatedTransition(loader.getAnimation("transition_in")));
		}
		else if (world.isPlayerWashingHands())
		{
			((LudumDareHandWashState)game.getState(LudumDareGameState.washhands.ordinal())).setGolden(world.isPlayerUsingGolden());
			// The golden flag was read in the statement above, before this call passes false for
			// both flags. Clearing the washing flag here stops the world from sending the player
			// straight back when it resumes.
			world.setIsWashingHands(false, false);
			game.getState(LudumDareGameState.washhands.ordinal()).enter(container, game);
			game.getState(LudumDareGameState.washhands.ordinal()).update(container, game, 1);
			game.enterState(LudumDareGameState.washhands.ordinal(), new AnimatedTransition(loader.getAnimation("transition_out")), new AnimatedTransition(loader.getAnimation("transition_in")));
		}
		else if (world.isInLevelTransition())
		{
			// The world is rebuilt for the next level while the transition plays, and stepped once
			// so that it is ready to draw, as the other states are before a transition.
			game.enterState(LudumDareGameState.game.ordinal(), new AnimatedTransition(loader.getAnimation("transition_out")), new AnimatedTransition(loader.getAnimation("transition_in")));
			createWorld(container);
			world.update(1, container);
		}
	}

	@Override
	public int getID()
	{
		return LudumDareGameState.game.ordinal();
	}
	
	@Override
	public void enter(GameContainer container, StateBasedGame game) throws SlickException
	{
		// Looped music; leave stops it.
		bgm.playAsMusic(1f, LudumDareGame.DEFAULT_MUSIC_GAIN, true);
	}
	
	@Override
	public void leave(GameContainer container, StateBasedGame game) throws SlickException
	{
		super.leave(container, game);
		bgm.stop();
		
		// Snapshot of the final frame, at the container's size. It uses the same render path, so
		// the smash prompt appears in it if it was showing. flush pushes the drawing into the
		// image before it is handed to the game, which frees the previous snapshot.
		Image endScreen = new Image(container.getWidth(), container.getHeight());
		Graphics g = endScreen.getGraphics();
		render(container, game, g);
		g.flush();
		
		((LudumDareGame)game).setEndScreen(endScreen);
	}
	
	public Player getPlayer()
	{
		// Needs the world built in init.
		return world.getPlayer();
	}
}
