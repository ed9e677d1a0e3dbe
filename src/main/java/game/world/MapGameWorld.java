package game.world;

import game.GameConfig;
import game.engine.BoundingBox;
import game.engine.loader.EntityLoader;
import game.engine.path.PathFindingSystem;
import game.entities.Entity;
import game.entities.MapLayer;
import game.map.GameMap;
import game.map.MapException;
import game.map.MapObject;
import game.map.MapObjectData;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.tiled.TiledMap;

/**
 * <p>
 * The world for a game with a map. This is a special instance of
 * <code>GameWorld</code> that can give access to a <code>GameMap</code>
 * instance that provides collision data and a PathFindingSystem that can be
 * used to solve paths for entities that want to go anywhere on the map.
 * </p>
 * 
 */
public class MapGameWorld extends GameWorld {

	/**
	 * The path where levels are stored. The path for the level of name X is
	 * LEVEL_PATH/X
	 */
	private static final String LEVEL_PATH = "assets/levels";

	/** The game map. */
	private GameMap map;

	/** The path finding system. */
	private PathFindingSystem pathSystem;

	/** The id of the map layer to debug (F10). -1 -> none. */
	private int debugMapLayer = -1;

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
	public MapGameWorld(EntityLoader loader, GameConfig config,
			GameContainer container) {
		super(loader, config, container);
		// A level name is required, and loadLevel runs during construction, so the map exists
		// before any subclass constructor body runs.
		if (config.level == null || config.level.isEmpty()) {
			throw new IllegalStateException("No level to load.");
		}
		String level = LEVEL_PATH + "/" + config.level;
		loadLevel(loader, level);
	}

	/**
	 * Load a level and all of its data into this world. Every map object is
	 * turned into an entity, then the path finding system and the map layers
	 * are set up. The program exits if the level cannot be read.
	 * 
	 * @param loader
	 *            This world's entity loader. Used to create entities from map
	 *            objects.
	 * @param levelPath
	 *            The path to the level source to load.
	 */
	private void loadLevel(EntityLoader loader, String levelPath) {
		try {
			TiledMap tiledMap = new TiledMap(levelPath, LEVEL_PATH);
			this.map = new GameMap(tiledMap);
		} catch (MapException e) {
			e.printStackTrace();
			// A map that cannot be read ends the process instead of leaving map null.
			System.exit(1);
		} catch (SlickException e) {
			e.printStackTrace();
			System.exit(1);
		}

		Vector2f pos = new Vector2f();

		/*
		 * First, load all of our objects.
		 */
		for (MapObjectData data : map.getObjects()) {
			Entity entity = (Entity) loader.create(data.getType());
			/* Map objects can use this to determine which entity they are. */
			entity.setInstanceName(data.getName());
			if (entity instanceof MapObject) {
				MapObject mapObject = (MapObject) entity;
				mapObject.setMapData(data);
			}
			BoundingBox bb = entity.getBounds();
			// The entity is placed so that the centre of its bounds matches the centre of the map
			// object's rectangle. Without bounds, its position is the rectangle centre.
			pos.x = data.getRectangle().getCenterX(0, 0)
					- (bb == null ? 0 : bb.getCenterX(0, 0));
			pos.y = data.getRectangle().getCenterY(0, 0)
					- (bb == null ? 0 : bb.getCenterY(0, 0));
			entity.setPos(pos);
			getEntities().add(entity);
		}

		/*
		 * Now, set up the path finding system for the map.
		 */
		pathSystem = new PathFindingSystem(map);
		pathSystem.initialize();

		// The map layers are added after every map object.
		objects.add((MapLayer) loader.create("map_layer_above"));
		objects.add((MapLayer) loader.create("map_layer_collision"));
		objects.add((MapLayer) loader.create("map_layer_ground"));
	}

	@Override
	public void update(int dt, GameContainer container) {
		if (container.getInput().isKeyPressed(Input.KEY_F10)) {
			// F10 cycles through -1 and then each layer from 0 up to count minus 1, wrapping back
			// to none.
			debugMapLayer++;
			if (debugMapLayer == map.getLayerCount()) {
				debugMapLayer = -1;
			}
		}

		super.update(dt, container);
	}

	/** @return The game map. */
	public GameMap getMap() {
		return map;
	}

	/** @return The path finding system for the game map. */
	public PathFindingSystem getPathSystem() {
		return pathSystem;
	}

	/** @return The current debug layer id. -1 indicates none. */
	public int getDebugMapLayerId() {
		return debugMapLayer;
	}

	@Override
	protected void getDebugSidebarText(StringBuilder sb) {
		super.getDebugSidebarText(sb);
		// The layer is shown one-based to the user and as "-" when no layer is selected.
		sb.append(String.format("Debug layer: %s/%d (F10)\n", debugMapLayer >= 0 ? (debugMapLayer + 1)
				: "-", map.getLayerCount()));
	}

	/**
	 * Determine if a given entity at a given position would be colliding with
	 * the map.
	 * 
	 * @param aPosition
	 *            The position to check.
	 * @param anAABB
	 *            The bounding box.
	 * @return Will be true for positions that collide with a collision layer.
	 */
	public boolean collisionCheck(Vector2f aPosition, BoundingBox anAABB) {
		return map.isBlocked(anAABB, aPosition);
	}

	@Override
	protected void debugRenderSystems(Graphics g, GameContainer container) {
		super.debugRenderSystems(g, container);
		// The map layer selected with F10 is outlined tile by tile.
		if (debugMapLayer >= 0) {
			g.pushTransform();
			camera.applyTransform(g, container);
			map.debugRenderLayer(g, debugMapLayer, camera.getScreenBounds(),
					camera.getScreenPos(), Color.magenta);
			g.popTransform();
		}
		// Path debugging shares the F12 entity toggle and is drawn in world space over the systems
		// overlay.
		if (debugEntities) {
			g.pushTransform();
			camera.applyTransform(g, container);
			pathSystem.debugRender(g);
			g.popTransform();
		}
	}
}
