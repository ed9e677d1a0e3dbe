/*
 * Drives the title menus of the shared test container with key presses, then checks which game
 * state is current or whether the program has stopped. Each test starts on the title state. The
 * press helper queues one key press and runs one frame so that the state reads it. The stepUntil
 * helper gives state changes up to 100 frames to finish before it asserts.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.newdawn.slick.Input;
import org.newdawn.slick.state.StateBasedGame;

public class ScreensTest
{
	private TestGame container;
	private StateBasedGame game;
	
	@Before
	public void openTitle() throws Exception
	{
		container = TestGame.get();
		game = container.game();
		// The title state is initialised and entered by hand, so each test starts on it however
		// the previous test ended.
		game.getState(LudumDareGameState.title.ordinal()).init(container, game);
		game.enterState(LudumDareGameState.title.ordinal());
		// Two frames run before checking that the title is current and before any key is pressed.
		container.step(2);
		assertEquals(LudumDareGameState.title.ordinal(), game.getCurrentStateID());
	}
	
	private void press(int key) throws Exception
	{
		// The fake keyboard reports a press once and then forgets it, so one call gives exactly
		// one press.
		TestGame.keys.press(key);
		container.step(1);
	}
	
	/** Steps until the given state is current, through its transitions. */
	private void stepUntil(LudumDareGameState state) throws Exception
	{
		container.stepUntil(() -> game.getCurrentStateID() == state.ordinal(), 100);
		assertEquals(state.ordinal(), game.getCurrentStateID());
	}
	
	@Test
	public void startShowsTheIntroAndAcceptBeginsTheGame() throws Exception
	{
		press(Input.KEY_ENTER);
		// Enter on Start leaves the state ID at title, because the intro is shown inside that
		// state; Space then accepts it.
		assertEquals(LudumDareGameState.title.ordinal(), game.getCurrentStateID());
		press(Input.KEY_SPACE);
		stepUntil(LudumDareGameState.game);
	}
	
	@Test
	public void upWrapsToQuitWhichEndsTheProgram() throws Exception
	{
		// From the first item, Up wraps the selection round to Quit.
		press(Input.KEY_UP);
		press(Input.KEY_ENTER);
		// One more frame runs before isRunning is read.
		container.step(1);
		assertFalse(container.isRunning());
	}
	
	@Test
	public void escapeLeavesTheControlsScreenForTheMenu() throws Exception
	{
		// Down then Enter opens the controls screen.
		press(Input.KEY_DOWN);
		press(Input.KEY_ENTER);
		press(Input.KEY_ESCAPE);
		// Back on the menu, with the selection kept: one more step down is Quit.
		press(Input.KEY_DOWN);
		press(Input.KEY_ENTER);
		container.step(1);
		assertFalse(container.isRunning());
	}
	
	@Test
	public void escapeOnTheIntroGoesBackToTheMenu() throws Exception
	{
		press(Input.KEY_ENTER);
		press(Input.KEY_ESCAPE);
		// After Escape the selection is on Start again, so Up wraps to Quit.
		press(Input.KEY_UP);
		press(Input.KEY_ENTER);
		container.step(1);
		assertFalse(container.isRunning());
	}
	
	@Test
	public void gameOverAndVictoryReturnToTheTitle() throws Exception
	{
		// Both end states are entered directly, without playing a game to reach them.
		for (LudumDareGameState end : new LudumDareGameState[] { LudumDareGameState.gameover, LudumDareGameState.victory })
		{
			game.enterState(end.ordinal());
			stepUntil(end);
			press(Input.KEY_ESCAPE);
			stepUntil(LudumDareGameState.title);
		}
	}
}
