package game.engine.util;

import org.newdawn.slick.Animation;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.GameState;
import org.newdawn.slick.state.StateBasedGame;
import org.newdawn.slick.state.transition.Transition;

/**
 * A state transition that plays a (non-looping) animation over the screen. The animation is
 * advanced by the updates, not by drawing, so it completes even when it was not drawn.
 */
public class AnimatedTransition implements Transition
{
	private final Animation animation;
	
	public AnimatedTransition(Animation animation)
	{
		this.animation = animation;
	}
	
	public void init(GameState firstState, GameState secondState)
	{
		// The animation object is shared by every transition, so it starts over each time.
		animation.setAutoUpdate(false);
		animation.restart();
	}
	
	public void update(StateBasedGame game, GameContainer container, int delta) throws SlickException
	{
		// Delta is in milliseconds. With auto update off, the animation advances only here.
		animation.update(delta);
	}
	
	public void preRender(StateBasedGame game, GameContainer container, Graphics g) throws SlickException
	{
	}
	
	public void postRender(StateBasedGame game, GameContainer container, Graphics g) throws SlickException
	{
		// Drawn at the screen origin at its own size, over the rendered state.
		g.drawAnimation(animation, 0, 0);
	}
	
	public boolean isComplete()
	{
		// Only a non-looping animation stops, so a looping one never completes the transition.
		return animation.isStopped();
	}
}
