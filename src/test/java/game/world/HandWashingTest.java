/*
 * Tests the hand washing world. It covers how many germs a germ level puts on the hands, how a
 * hand moved under the stream loses them, when a round ends, and the round trip from the main
 * level through a toilet. Each test builds a fresh HandWashingGameWorld on the shared container.
 * The run helper updates it in 20 ms frames without drawing, and a germ counts as present only
 * when its preRender returns true.
 */
package game.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.LudumDareGameState;
import game.LudumDareGameplayState;
import game.TestGame;
import game.entities.Hand;
import game.entities.HandGerm;
import game.entities.Player;

import org.junit.After;
import org.junit.Test;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;
import org.newdawn.slick.state.StateBasedGame;

public class HandWashingTest
{
	private HandWashingGameWorld world;
	
	private HandWashingGameWorld create() throws Exception
	{
		world = new HandWashingGameWorld(TestGame.loader(), TestGame.level(""), TestGame.get());
		return world;
	}
	
	private void run(int frames) throws Exception
	{
		for (int i = 0; i < frames; i++)
		{
			world.update(20, TestGame.get());
		}
	}
	
	private boolean drawn(HandGerm germ) throws Exception
	{
		Graphics g = TestGame.get().getGraphics();
		// The transform is saved and restored around preRender, so every germ is tested from the
		// same transform.
		g.pushTransform();
		boolean drawn = germ.preRender(g, world, TestGame.get());
		g.popTransform();
		return drawn;
	}
	
	private int drawnGerms() throws Exception
	{
		int count = 0;
		for (HandGerm germ : world.getEntities().get(HandGerm.class))
		{
			count += drawn(germ) ? 1 : 0;
		}
		return count;
	}
	
	@After
	public void releaseKeys()
	{
		// The keyboard is shared by all tests, so held keys are released even when a test fails.
		TestGame.keys.hold(Input.KEY_LEFT, false);
		TestGame.keys.hold(Input.KEY_DOWN, false);
	}
	
	@Test
	public void germsAreAttachedInProportionToTheGermLevel() throws Exception
	{
		create().resetHandWashing(1f);
		assertEquals(1f, world.getPlayerGermLevel(), 0.03f);
		// There are about 40 germs per full germ level, within one: level 1 gives 39 and level 0.5
		// gives 19.
		assertEquals(39, drawnGerms(), 1);
		world.resetHandWashing(0.5f);
		assertEquals(0.5f, world.getPlayerGermLevel(), 0.03f);
		assertEquals(19, drawnGerms(), 1);
		world.resetHandWashing(0f);
		assertEquals(0, drawnGerms());
	}
	
	@Test
	public void aHandMovedUnderTheStreamLosesItsGerms() throws Exception
	{
		// A fixed seed, so that some of the right hand's germs lie where the splash reaches.
		create().getRandom().setSeed(1);
		world.resetHandWashing(1f);
		Hand right = world.getEntities().get(Hand.class).get(1);
		int onRight = right.getGerms().size();
		int before = drawnGerms();
		
		// From (0,-250) into the stream, which runs down from (-192,-300) and is 128 wide.
		TestGame.keys.hold(Input.KEY_LEFT, true);
		TestGame.keys.hold(Input.KEY_DOWN, true);
		// 25 frames moving left and down, then 10 frames moving only down, at 6 px per 20 ms
		// frame, move the hand 150 left and 210 down to (-150,-40).
		run(25);
		TestGame.keys.hold(Input.KEY_LEFT, false);
		run(10);
		TestGame.keys.hold(Input.KEY_DOWN, false);
		assertEquals(-150f, right.getPos().x, 1f);
		assertEquals(-40f, right.getPos().y, 1f);
		run(20);
		
		assertTrue(right.getGerms().size() < onRight);
		// Washed germs leave their hand and are no longer drawn.
		assertTrue(drawnGerms() < before);
		// The germs still drawn match the germ level times 40.
		assertEquals(Math.round(world.getPlayerGermLevel() * 40), drawnGerms());
	}
	
	@Test
	public void theRoundEndsOnTimeUnlessGoldenAndWhenNoGermIsLeft() throws Exception
	{
		create().resetHandWashing(0.5f);
		// 349 frames are 6980 ms and 351 are 7020 ms, so the round ends about 7 seconds after the
		// reset.
		run(349);
		assertFalse(world.isGameFinished());
		run(2);
		assertTrue(world.isGameFinished());
		
		// A golden round does not end after 500 frames, which is 10 s, but it ends as soon as no
		// germ is left.
		world.setGolden(true);
		world.resetHandWashing(0.5f);
		run(500);
		assertFalse(world.isGameFinished());
		world.resetHandWashing(0f);
		assertTrue(world.isGameFinished());
	}
	
	@Test
	public void aToiletInTheLevelWashesAndReturnsTheGermLevel() throws Exception
	{
		TestGame container = TestGame.get();
		StateBasedGame game = container.game();
		LudumDareGameplayState gameplay = container.play();
		Player player = gameplay.getPlayer();
		player.setGermLevel(0.5f);
		// From (450,40) the game must reach the washhands state within 100 frames.
		player.setPos(450, 40);
		
		assertTrue(container.stepUntil(() -> game.getCurrentStateID() == LudumDareGameState.washhands.ordinal(), 100));
		// The washing round then has up to 500 frames, which is 10 s, to return to the game state.
		assertTrue(container.stepUntil(() -> game.getCurrentStateID() == LudumDareGameState.game.ordinal(), 500));
		// The germs left unwashed: 0.5 of 40, less one lost when they are split between the hands.
		assertEquals(0.4875f, player.getGermLevel(), 0.013f);
	}
}
