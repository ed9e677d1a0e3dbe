package game.engine.state;

import game.world.GameWorld;

import java.util.EnumMap;

import org.newdawn.slick.GameContainer;

/**
 * A state machine over the states named by an enumeration. No state is current until the first
 * transition.
 *
 * @param <E> The enumeration naming the states.
 * @param <S> The state type.
 */
public class StateMachine<E extends Enum<E>, S extends State>
{
	private final EnumMap<E, S> states;
	private E current;
	
	public StateMachine(Class<E> type)
	{
		this.states = new EnumMap<E, S>(type);
	}
	
	public void put(E id, S state)
	{
		states.put(id, state);
	}
	
	/** Whether the given state is current; <code>is(null)</code> holds before the first transition. */
	public boolean is(E id)
	{
		// Compares enum constants by identity; null matches until the first transition.
		return current == id;
	}
	
	public E getCurrentState()
	{
		return current;
	}
	
	public S getStateObject(E id)
	{
		return states.get(id);
	}
	
	/**
	 * Leaves the current state and enters the next one. A transition made while entering takes
	 * over from this one.
	 */
	public void transition(GameWorld world, E next)
	{
		// leave runs while getCurrentState still returns the old state.
		if (current != null)
		{
			states.get(current).leave(world);
		}
		// Set before enter, so a transition made inside enter leaves this new state in turn.
		current = next;
		// Every state transitioned to must have been put first.
		states.get(next).enter(world);
	}
	
	public void updateCurrentState(int dt, GameWorld world, GameContainer container)
	{
		if (current != null)
		{
			states.get(current).update(dt, world, container);
		}
	}
}
