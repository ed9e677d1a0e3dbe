/*
 * Title menu with sub-screens chosen by the private State: the menu itself, the controls screen,
 * the intro comic shown before starting, and quit. update reads input for the current sub-screen
 * and may switch to another; render draws the image for the current one. The order of the buttons
 * list sets both the up/down order and the top-to-bottom drawing order. Accept on the intro comic
 * rebuilds the gameplay world and moves to it.
 */
package game;

import game.engine.loader.EntityLoader;
import game.engine.util.AnimatedTransition;

import java.util.ArrayList;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.openal.Audio;
import org.newdawn.slick.state.BasicGameState;
import org.newdawn.slick.state.StateBasedGame;

/**
 * Displays the title screen for the basic game.
 * 
 */
public class LudumDareTitleState extends BasicGameState
{
	/**
	 * Every image here is loaded from this folder.
	 */
	private static final String PATH_ASSETS = "assets/graphics"; 
	
	private EntityLoader loader;
	private Image background;
	private ArrayList<Button> buttons;
	/**
	 * Index into buttons, kept between zero and size minus one by the wrapping steps in update.
	 */
	private int selectedButton;
	/**
	 * Current sub-screen. enter resets it to menu, while selectedButton is set only in init and
	 * keeps the last choice.
	 */
	private State state;
	private Image controls;
	private Image intro;
	
	private Audio bgm;
	
	public LudumDareTitleState(EntityLoader loader)
	{
		this.loader = loader;
		this.bgm = loader.getSound("menu_loop");
	}

	@Override
	public void init(GameContainer container, StateBasedGame game) throws SlickException
	{
		state = State.menu;
		buttons = new ArrayList<Button>();
		background = load("title_screen");
		controls = load("control_screen");
		intro = load("intro_comic");
		selectedButton = 0;
		
		addButton("start", "start_selected", State.start);
		addButton("controls", "controls_selected", State.controls);
		addButton("quit", "quit_selected", State.quit);
	}
	
	@Override
	public void update(GameContainer container, StateBasedGame game, int delta) throws SlickException
	{
		Input input = container.getInput();
		switch (state)
		{
		case menu:
			if (input.isKeyPressed(Input.KEY_DOWN))
			{
				// Wraps downward: with three buttons, 2 + 1 gives 0.
				selectedButton = (selectedButton + 1) % buttons.size();
				loader.getSound("sfx_select").playAsSoundEffect(1f, 1f, false);
			}
			if (input.isKeyPressed(Input.KEY_UP))
			{
				// Adds size - 1 instead of subtracting 1 so the value never goes negative: 0
				// becomes (0 + 3 - 1) % 3 = 2.
				selectedButton = (selectedButton + buttons.size() - 1) % buttons.size();
				loader.getSound("sfx_select").playAsSoundEffect(1f, 1f, false);
			}
			
			// Escape is checked before accept, so on the menu it quits even when accept is pressed
			// too.
			if (LudumDareGameState.isEscapeKeyPressed(input))
			{
				state = State.quit;
			}
			else if (LudumDareGameState.isAcceptKeyPressed(input))
			{
				state = buttons.get(selectedButton).state;
				loader.getSound("sfx_accept").playAsSoundEffect(1f, 1f, false);
			}
			break;
			
		case controls:
			if (LudumDareGameState.isAcceptKeyPressed(input) || LudumDareGameState.isCancelKeyPressed(input))
			{
				state = State.menu;
				loader.getSound("sfx_accept").playAsSoundEffect(1f, 1f, false);
			}
			break;
			
		// Reached on the update after the state is set, so quitting happens one frame after the
		// choice.
		case quit:
			container.exit();
			break;
		
		case start:
			if (LudumDareGameState.isCancelKeyPressed(input))
			{
				state = State.menu;
				loader.getSound("sfx_accept").playAsSoundEffect(1f, 1f, false);
			}
			else if (LudumDareGameState.isAcceptKeyPressed(input))
			{
				loader.getSound("sfx_accept").playAsSoundEffect(1f, 1f, false);
				// init builds a new world, and one step readies it to draw during the transition.
				game.getState(LudumDareGameState.game.ordinal()).init(container, game);
				game.getState(LudumDareGameState.game.ordinal()).update(container, game, 1);
				game.enterState(LudumDareGameState.game.ordinal(), new AnimatedTransition(loader.getAnimation("transition_out")), new AnimatedTransition(loader.getAnimation("transition_in")));
			}
			break;
		}
		
		// Clear the input records at the end of every cycle.
		container.getInput().clearKeyPressedRecord();
		container.getInput().clearMousePressedRecord();
	}
	
	@Override
	public void enter(GameContainer container, StateBasedGame game) throws SlickException
	{
		super.enter(container, game);
		state = State.menu;
		bgm.playAsMusic(1f, LudumDareGame.DEFAULT_MUSIC_GAIN, true);
	}
	
	@Override
	public void leave(GameContainer container, StateBasedGame game) throws SlickException
	{
		bgm.stop();
	}
	
	@Override
	public void render(GameContainer container, StateBasedGame game, Graphics g) throws SlickException
	{
		// The quit sub-screen draws nothing.
		if (state == State.menu)
		{
			g.drawImage(background, 0, 0);
			// Buttons are stacked downward from (100, 300), each drawn just below the previous
			// one's height.
			float x = 100f;
			float y = 300f;
			for (int i = 0; i < buttons.size(); i++)
			{
				Button b = buttons.get(i);
				boolean selected = (i == selectedButton);
				Image image = selected ? b.selected : b.normal;
				g.drawImage(image, x, y);
				y += image.getHeight();
			}
		}
		else if (state == State.controls)
		{
			g.drawImage(controls, 0f, 0f);
		}
		else if (state == State.start)
		{
			g.drawImage(intro, 0f, 0f);
		}
	}

	@Override
	public int getID()
	{
		return LudumDareGameState.title.ordinal();
	}
	
	private void addButton(String normalImageId, String selectedImageId, State state) throws SlickException
	{
		buttons.add(new Button(load(normalImageId), load(selectedImageId), state));
	}
	
	private Image load(String imageId) throws SlickException
	{
		// For example, "start" loads assets/graphics/start.png, not flipped, with nearest
		// filtering.
		return new Image(PATH_ASSETS + "/" + imageId + ".png", false, Image.FILTER_NEAREST);
	}
	
	private static enum State
	{
		menu,
		start,
		controls,
		quit
	};
	
	/**
	 * Links a button's normal and highlighted images with the sub-screen that accept switches to.
	 */
	private static class Button
	{
		public final Image normal;
		public final Image selected;
		public final State state;
		
		public Button(Image normal, Image selected, State state)
		{
			this.normal = normal;
			this.selected = selected;
			this.state = state;
		}
	}
}
