package game.engine.state;

import game.world.GameWorld;

import org.newdawn.slick.GameContainer;

/**
 * A state of a {@link StateMachine}.
 */
public interface State
{
	/**
	 * Called by StateMachine once this state is current, after the previous state left.
	 */
	void enter(GameWorld world);
	
	void leave(GameWorld world);
	
	void update(int dt, GameWorld world, GameContainer container);
}
