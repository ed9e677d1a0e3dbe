package game.world;

import game.GameConfig;
import game.engine.BaseGameWorld;
import game.engine.BoundingBox;
import game.engine.KeepInViewCamera;
import game.engine.input.MouseEvent;
import game.engine.loader.EntityLoader;
import game.engine.util.ObjectManager;
import game.entities.Entity;

import java.util.List;
import java.util.ListIterator;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;
import org.newdawn.slick.geom.Vector2f;

/**
 * <p>
 * An instance of <code>GameWorld</code> represents the entirety of the data for
 * a given game level. It maintains a list of all game entities that need to be
 * drawn, updated simulated... This class can be extended to provide
 * game-specific properties through overriding of the relevant
 * {@see BaseGameWorld} game-loop methods (and doing something useful in them).
 * </p>
 * 
 */
public class GameWorld extends BaseGameWorld<Entity> {

	/**
	 * This bounding box fits a 0 width area in the top left corner.
	 */
	private static final BoundingBox EMPTY_BOUNDS = new BoundingBox(0f, 0f);

	/** Should entities draw debugging info when rendered. */
	protected boolean debugEntities;

	/** Should the spatial hashmap draw debugging info when rendered. */
	private boolean debugSpatial;

	/** Has the game been finished. */
	private boolean gameOver;

	/** This game's configuration information. */
	private final GameConfig config;

	/** Game time elapsed. */
	private int elapsedTime;

	/**
	 * Create a new, empty game world.
	 * 
	 * @param loader
	 *            The entity factory that created this game world and will allow
	 *            it to create more entities if needed.
	 * @param config
	 *            The configuration for this game run.
	 * @param container
	 *            The container this game is running in (for debug purposes).
	 */
	public GameWorld(EntityLoader loader, GameConfig config,
			GameContainer container) {
		// The camera is created here and fetched back through getCamera, which casts it to
		// KeepInViewCamera; a subclass must keep that camera type or the cast fails.
		super(loader, container, new KeepInViewCamera(), Entity.class);
		this.config = config;
		this.debugEntities = false;
		this.debugSpatial = false;
		// Locking both scale limits to 1 keeps the camera from zooming in or out.
		getCamera().setScaleLimits(1, 1);
		elapsedTime = 0;
		gameOver = false;
	}

	/**
	 * Get the camera for this world.
	 * 
	 * This override provides a convenient alternative typing to the generic
	 * camera getter.
	 * 
	 * @return The camera to use for world drawing.
	 */
	@Override
	public KeepInViewCamera getCamera() {
		return (KeepInViewCamera) super.getCamera();
	}

	public void update(final int dt, GameContainer container) {
		elapsedTime += dt;
		// Debug toggles are read before entities update, so a toggle pressed this frame already
		// affects this frame's entity updates.
		if (container.getInput().isKeyPressed(Input.KEY_F12)) {
			debugEntities = !debugEntities;
		}
		if (container.getInput().isKeyPressed(Input.KEY_F11)) {
			debugSpatial = !debugSpatial;
			getSpatialManager().setDebugEnabled(debugSpatial);
		}
		// Entities see the key, control and mouse pressed records before they are cleared, so any
		// input handling that reads "pressed" state must happen inside an entity update.
		for (Entity o : objects.get()) {
			o.update(dt, this, container);
		}
		// Clearing the pressed records after the entity loop makes each press visible for exactly
		// one update; moving this above the loop would hide every press from entities.
		container.getInput().clearKeyPressedRecord();
		container.getInput().clearControlPressedRecord();
		container.getInput().clearMousePressedRecord();
		// internalUpdate runs last, after the input records are cleared.
		internalUpdate(dt);
	}

	public void render(Graphics g, GameContainer container) {
		// The outer push undoes the camera transform and the inner push isolates entity drawing,
		// so debugRenderSystems starts from screen space.
		g.pushTransform();
		camera.applyTransform(g, container);
		g.pushTransform();
		List<Entity> objs = getRenderList();
		for (Entity o : objs) {
			// Each entity gets its own push/pop, so transforms set in preRender or render do not
			// leak into the next entity.
			g.pushTransform();
			// When preRender returns false, both render and postRender are skipped for that
			// entity.
			if (o.preRender(g, this, container)) {
				o.render(g, this, container);
				o.postRender(g, this, container);
			}
			g.popTransform();
		}
		if (debugEntities) {
			debugRenderEntities(g, container, objs);
		}
		g.popTransform();
		g.popTransform();
		debugRenderSystems(g, container);
	}

	/**
	 * Draw the information about all of the systems (spatial manager, debug
	 * sidebar...) that we need to draw.
	 * 
	 * @param g
	 *            The graphics context to render with.
	 * @param container
	 *            The container the game is running in.
	 */
	protected void debugRenderSystems(Graphics g, GameContainer container) {
		// The spatial debug view needs world coordinates, so the camera is applied only inside
		// this push/pop pair.
		g.pushTransform();
		if (debugSpatial) {
			camera.applyTransform(g, container);
			getSpatialManager().debugRender(g);
		}
		g.popTransform();
		if (debugEntities) {
			g.pushTransform();
			g.setFont(container.getDefaultFont());
			// The sidebar is a 200 by 300 panel anchored to the top right corner of the screen.
			g.translate(container.getWidth() - 200f, 0f);
			g.setColor(new Color(0, 0, 0, .8f));
			g.fillRect(0, 0, 200, 300);
			g.setColor(Color.black);
			g.drawRect(0, 0, 200, 300);
			g.setColor(Color.white);
			g.drawString("Debug overlay", 0, 0);
			// The body text starts one line below the title and is drawn at three quarters scale.
			g.translate(0, g.getFont().getLineHeight());
			g.scale(3f / 4f, 3f / 4f);
			StringBuilder sb = new StringBuilder();
			getDebugSidebarText(sb);
			g.drawString(sb.toString(), 0, 0);
			g.popTransform();
		}
	}

	/**
	 * Draw debugging data for all entities. This method will NOT be called if
	 * debug rendering has not been enabled.
	 * 
	 * @param g
	 *            The graphics context to render with.
	 * @param container
	 *            The container the game is running in.
	 * @param objs
	 *            The list of entities to debug-render.
	 */
	protected void debugRenderEntities(Graphics g, GameContainer container,
			List<Entity> objs) {
		g.setFont(container.getDefaultFont());
		for (Entity o : objs) {
			o.debugRender(g, this, container);
		}
	}

	/**
	 * Get the text to display while debugging data.
	 * 
	 * @param sb
	 *            The string builder to write the data in.
	 */
	protected void getDebugSidebarText(StringBuilder sb) {
		sb.append(String.format("Entity count: %d\n", objects.size()));
	}

	/**
	 * This function will return a reference to the list of all game objects.
	 * 
	 * @return The object manager for all objects loaded for this world/level.
	 */
	public ObjectManager<Entity> getEntities() {
		return objects;
	}

	@Override
	protected void onEntityAdded(Entity entity) {
		entity.init(this);
	}

	@Override
	protected void onEntityRemoved(Entity entity) {
		entity.destroy(this);
	}

	@Override
	protected void onMouseEvent(MouseEvent event) {
		List<Entity> objs = getRenderList();
		// Walking the render list backwards gives the most recently drawn, topmost entity the
		// first chance to consume the event.
		ListIterator<Entity> it = objs.listIterator(objs.size());
		while (it.hasPrevious()) {
			Entity entity = it.previous();
			if (event.consumed()) {
				break;
			}
			BoundingBox bb = entity.getBounds();
			Vector2f v = entity.getPos();
			if (bb == null) {
				// An entity with no bounds gets a zero-size box at the origin instead of throwing
				// on the null.
				bb = EMPTY_BOUNDS;
			}
			entity.handleMouseEvent(this, event.localized(bb.getMinX(v),
					bb.getMinY(v), bb.getWidth(), bb.getHeight(),
					entity.getScale()));
		}
	}

	public GameConfig getConfig() {
		return config;
	}

	/**
	 * When this function is called, we consider the game to be finished.
	 */
	public void triggerGameOver() {
		gameOver = true;
	}

	/** @return The number of milliseconds elapsed in the game. */
	public int getElapsedTime() {
		return elapsedTime;
	}

	public boolean getGameOver() {
		return gameOver;
	}
}
