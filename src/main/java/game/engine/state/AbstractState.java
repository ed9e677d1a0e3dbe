package game.engine.state;

import game.world.GameWorld;

import org.newdawn.slick.GameContainer;

/**
 * A state that does nothing; subclasses override what they need.
 */
public abstract class AbstractState implements State
{
	/**
	 * Every hook is empty, so a state may override only what it needs.
	 */
	public void enter(GameWorld world)
	{
	}
	
	public void leave(GameWorld world)
	{
	}
	
	public void update(int dt, GameWorld world, GameContainer container)
	{
	}
}
