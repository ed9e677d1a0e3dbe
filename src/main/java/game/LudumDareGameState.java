/*
 * State IDs and shared input checks. Each state's ID is its constant's ordinal, so reordering the
 * constants changes every state's ID.
 */
package game;

import org.newdawn.slick.Input;

/**
 * State IDs for LudumDare29Game.
 * 
 */
public enum LudumDareGameState
{
	title,
	game,
	washhands,
	gameover,
	victory;
	
	public static boolean isAcceptKeyPressed(Input input)
	{
		// Either key counts as accept.
		return input.isKeyPressed(Input.KEY_ENTER) || input.isKeyPressed(Input.KEY_SPACE);
	}
	
	public static boolean isMousePressed(Input input)
	{
		return input.isMousePressed(Input.MOUSE_LEFT_BUTTON);
	}

	public static boolean isCancelKeyPressed(Input input)
	{
		// Either key counts as cancel.
		return input.isKeyPressed(Input.KEY_ESCAPE) || input.isKeyPressed(Input.KEY_BACK);
	}
	
	public static boolean isEscapeKeyPressed(Input input)
	{
		return input.isKeyPressed(Input.KEY_ESCAPE);
	}
}
