package game.engine;

import game.engine.input.MouseEvent;
import game.engine.loader.EntityLoader;
import game.engine.util.ObjectManager;
import game.engine.util.SpatialManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.util.InputAdapter;

/**
 * The engine part of a game world: the entities, the camera, a random source and the spatial
 * hashing of the entities. Subclasses run the game loop and react to the hooks.
 *
 * @param <T> The entity type of this world.
 */
public abstract class BaseGameWorld<T extends BaseEntity>
{
	protected final EntityLoader loader;
	protected final GameCamera camera;
	protected final Random random;
	protected final ObjectManager<T> objects;
	private final SpatialManager<T> spatialManager;
	
	public BaseGameWorld(EntityLoader loader, GameContainer container, GameCamera camera, Class<T> entityClass)
	{
		this.loader = loader;
		this.camera = camera;
		this.random = new Random();
		// The anonymous manager forwards its add and remove callbacks to the world hooks.
		// Subclasses override onEntityAdded and onEntityRemoved rather than the manager.
		this.objects = new ObjectManager<T>()
		{
			@Override
			protected void onAdded(T object)
			{
				onEntityAdded(object);
			}
			
			@Override
			protected void onRemoved(T object)
			{
				onEntityRemoved(object);
			}
		};
		this.spatialManager = new SpatialManager<T>();
		
		// The camera is sized to the container before the mouse listener below can convert any
		// press through it.
		camera.init(container.getWidth(), container.getHeight());
		
		// Mouse presses are handed on in world coordinates.
		container.getInput().addMouseListener(new InputAdapter()
		{
			@Override
			public void mousePressed(int button, int x, int y)
			{
				// Screen pixels are converted with the camera as it stands at the moment of the
				// press.
				Vector2f p = BaseGameWorld.this.camera.screenToWorld(x, y);
				onMouseEvent(new MouseEvent(p.x, p.y));
			}
		});
	}
	
	public GameCamera getCamera()
	{
		return camera;
	}
	
	public EntityLoader getLoader()
	{
		return loader;
	}
	
	public Random getRandom()
	{
		return random;
	}
	
	public SpatialManager<T> getSpatialManager()
	{
		return spatialManager;
	}
	
	/** Returns a new list of all entities, sorted in the order they are to be drawn. */
	public List<T> getRenderList()
	{
		// Works on a copy, so sorting leaves the world's own list in insertion order.
		List<T> list = new ArrayList<T>(objects.get());
		list.sort(new Comparator<T>()
		{
			public int compare(T a, T b)
			{
				return a.compareRenderOrder(b);
			}
		});
		return list;
	}
	
	/** Updates the camera and the spatial hashing; called at the end of each world update. */
	protected void internalUpdate(int dt)
	{
		camera.update(dt);
		// The hash is rebuilt from the positions after this update. Queries made earlier in the
		// update see the previous update's cells.
		spatialManager.update(objects.get());
	}
	
	/** Called when an entity has been added to the world. */
	protected void onEntityAdded(T entity)
	{
	}
	
	/** Called when an entity has been removed from the world. */
	protected void onEntityRemoved(T entity)
	{
	}
	
	/** Called for each mouse press, in world coordinates. */
	protected void onMouseEvent(MouseEvent event)
	{
	}
}
