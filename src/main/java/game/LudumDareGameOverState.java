/*
 * Game-over screen, reached from the gameplay state when the world reports game over. It draws the
 * end-screen snapshot that the last state to leave stored on the game, with the game-over
 * animation over it. Accept or cancel returns to the title.
 */
package game;

import game.engine.loader.EntityLoader;
import game.engine.util.AnimatedTransition;

import org.newdawn.slick.Animation;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.BasicGameState;
import org.newdawn.slick.state.StateBasedGame;

/**
 * Display for the game over screen.
 * 
 */
public class LudumDareGameOverState extends BasicGameState
{
	private EntityLoader loader;
	
	public LudumDareGameOverState(EntityLoader loader)
	{
		this.loader = loader;
	}

	@Override
	public void init(GameContainer container, StateBasedGame game) throws SlickException
	{
		
	}

	@Override
	public void render(GameContainer container, StateBasedGame game, Graphics g) throws SlickException
	{
		// The last frame of the previous state lies under the screen's animation.
		Image endScreen = ((LudumDareGame)game).getEndScreen();
		// Null until some state's leave has stored a snapshot, so the animation is then drawn
		// alone.
		if (endScreen != null)
		{
			g.drawImage(endScreen, 0, 0);
		}
		Animation animation = loader.getAnimation("game_over_screen");
		g.drawAnimation(animation, 0, 0);
	}

	@Override
	public void update(GameContainer container, StateBasedGame game, int dt) throws SlickException
	{
		Input input = container.getInput();
		if (LudumDareGameState.isAcceptKeyPressed(input) || LudumDareGameState.isCancelKeyPressed(input))
		{
			// The title is entered and stepped once before the transition starts, so it has reset
			// to its menu and can draw a frame while the transition runs; enterState enters it
			// again when the transition ends.
			game.getState(LudumDareGameState.title.ordinal()).enter(container, game);
			game.getState(LudumDareGameState.title.ordinal()).update(container, game, 1);
			game.enterState(LudumDareGameState.title.ordinal(), new AnimatedTransition(loader.getAnimation("transition_out")), new AnimatedTransition(loader.getAnimation("transition_in")));
		}
	}

	@Override
	public int getID()
	{
		return LudumDareGameState.gameover.ordinal();
	}
	
	@Override
	public void enter(GameContainer container, StateBasedGame game) throws SlickException
	{
		super.enter(container, game);
		// Clears presses left over from the previous state, so a key still recorded from gameplay
		// cannot dismiss this screen on its first update.
		container.getInput().clearKeyPressedRecord();
		container.getInput().clearMousePressedRecord();
	}
}
