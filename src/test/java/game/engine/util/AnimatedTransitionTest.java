/*
 * Checks that AnimatedTransition completes on elapsed update time alone, with render never called.
 */
package game.engine.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.TestGame;

import org.junit.Test;
import org.newdawn.slick.Animation;

public class AnimatedTransitionTest
{
	@Test
	public void completesAfterItsFramesEvenWhenNotDrawn() throws Exception
	{
		// Two frames of 150 ms.
		Animation animation = TestGame.loader().getAnimation("transition_out");
		// Both runs share one Animation, so a transition built on an animation that has already
		// played must still start incomplete.
		for (int run = 0; run < 2; run++)
		{
			AnimatedTransition transition = new AnimatedTransition(animation);
			transition.init(null, null);
			assertFalse(transition.isComplete());
			// 200 ms is past the first 150 ms frame but short of the 300 ms total; 120 ms more
			// brings it to 320 ms.
			transition.update(null, null, 200);
			assertFalse(transition.isComplete());
			transition.update(null, null, 120);
			assertTrue(transition.isComplete());
		}
	}
}
