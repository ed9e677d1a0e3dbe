/*
 * Tests the order of the enter, leave and update calls that StateMachine makes, using states that
 * record each call in a shared log. A Recording state registers itself under its id when it is
 * built. If it has a redirect, it calls transition to that id from inside enter.
 */
package game.engine.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.world.GameWorld;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.newdawn.slick.GameContainer;

public class StateMachineTest
{
	private enum Id { a, b, c }
	
	private final List<String> log = new ArrayList<String>();
	private final StateMachine<Id, State> machine = new StateMachine<Id, State>(Id.class);
	
	private class Recording extends AbstractState
	{
		private final Id id;
		private final Id redirect;
		
		Recording(Id id, Id redirect)
		{
			this.id = id;
			this.redirect = redirect;
			machine.put(id, this);
		}
		
		@Override
		public void enter(GameWorld world)
		{
			log.add("enter " + id);
			if (redirect != null)
			{
				machine.transition(world, redirect);
			}
		}
		
		@Override
		public void leave(GameWorld world)
		{
			log.add("leave " + id);
		}
		
		@Override
		public void update(int dt, GameWorld world, GameContainer container)
		{
			log.add("update " + id);
		}
	}
	
	@Test
	public void leavesTheOldStateBeforeEnteringTheNewOne()
	{
		new Recording(Id.a, null);
		new Recording(Id.b, null);
		// Before any transition no state is current. The update that follows calls no state and
		// adds nothing to the log.
		assertTrue(machine.is(null));
		machine.updateCurrentState(10, null, null);
		
		machine.transition(null, Id.a);
		machine.transition(null, Id.b);
		machine.updateCurrentState(10, null, null);
		assertEquals(Arrays.asList("enter a", "leave a", "enter b", "update b"), log);
		assertTrue(machine.is(Id.b));
	}
	
	@Test
	public void aTransitionMadeWhileEnteringWins()
	{
		new Recording(Id.a, Id.b);
		new Recording(Id.b, null);
		machine.transition(null, Id.a);
		// A is left before b is entered, and the machine ends on the redirect target and not on
		// the state it was asked to enter.
		assertEquals(Arrays.asList("enter a", "leave a", "enter b"), log);
		assertEquals(Id.b, machine.getCurrentState());
	}
}
