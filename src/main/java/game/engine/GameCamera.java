package game.engine;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.geom.Vector2f;

/**
 * Represents the camera in the world, i.e. what part is currently visible on-screen. Subclasses can move it in {@link #update(int)}.
 */
public class GameCamera
{
	private BoundingBox screenBounds;
	private Vector2f screenSize;
	/** Scale factor. */
	protected float scale;
	/** Camera position in world coordinates. This corresponds to the center of the screen, see {@link #getScreenPos()}. */
	protected Vector2f screenPos;
	
	/** Constructs a new game camera. */
	public GameCamera()
	{
		this.screenBounds = null;
		this.screenSize = new Vector2f(0, 0);
		this.scale = 1;
		this.screenPos = new Vector2f(0, 0);
	}
	
	/** Sets the scale of the camera, used to change the content size-on-screen. */
	public void setScale(float scale)
	{
		this.scale = scale;
		updateBounds();
	}
	
	/** Returns the current scale of the camera, used to artificially change the content sizes. */
	public float getScale()
	{
		return scale;
	}
	
	/** Initializes camera logic, based on the given screen size. */
	public void init(int screenWidth, int screenHeight)
	{
		screenPos.set(0, 0);
		screenSize.set(screenWidth, screenHeight);
		updateBounds();
	}
	
	/** Updates the camera logic; the default implementation does nothing.
	 * @param dt time elapsed since the last call to update().
	 */
	public void update(int dt)
	{
		// nothing here
	}

	/** Recomputes the visible area, centered on the camera position and sized by the screen size divided by the scale. */
	protected void updateBounds()
	{
		// The box is centered on the camera position and its size is divided by scale: an 800x600
		// screen at scale 2 gives 400x300 starting at (-200,-150). A scale of 0 yields infinite
		// bounds.
		screenBounds = new BoundingBox(-screenSize.x/(2*scale), -screenSize.y/(2*scale), screenSize.x/scale, screenSize.y/scale);
	}
	
	/** Returns the current bounding box of the area visible on screen, relative to the camera position.
	 * @return If not yet initialized, will result in a default bounding box of size 0, otherwise the current screen bounds. */
	public BoundingBox getScreenBounds()
	{
		if (screenBounds == null)
		{
			// A new empty box is returned on each call until init or setScale has run.
			return new BoundingBox(0,0,0,0);
		}
		return screenBounds;
	}
	
	/**
	 * Returns the live vector, which subclasses and callers can modify to move the camera.
	 */
	public Vector2f getScreenPos()
	{
		return screenPos;
	}
	
	/** Transforms the graphics context to match the game world coordinate system, so basically translating the negative position of the camera in the world.
	 * This function has to be paired with a call to {@link #applyInverseTransform(Graphics, GameContainer)}. */
	public void applyTransform(Graphics g, GameContainer container)
	{
		// First moves the origin to the screen center, then scales, then offsets by the camera
		// position, so screenPos appears at the center of the screen.
		g.translate(container.getWidth()/2f, container.getHeight()/2f);
		g.scale(scale, scale);
		g.translate(-screenPos.x, -screenPos.y);
	}
	
	/** Resets the graphics transform applied in {@link #applyTransform(Graphics, GameContainer)}. */
	public void applyInverseTransform(Graphics g, GameContainer container)
	{
		// Undoes applyTransform step by step in reverse order; the scale and position must not
		// change between the two calls.
		g.translate(screenPos.x, screenPos.y);
		g.scale(1/scale, 1/scale);
		g.translate(-container.getWidth()/2f, -container.getHeight()/2f);
	}
	
	protected Vector2f getScreenSize()
	{
		return screenSize;
	}

	/** Transforms a screen point in pixels to a (modifiable) point in the game world's coordinate system. */
	public Vector2f screenToWorld(float x, float y)
	{
		// The left edge in world units is screenPos.x - width/(2*scale), so pixel 0 maps there and
		// each pixel adds 1/scale.
		float sx = getScreenBounds().getMinX(getScreenPos());
		float sy = getScreenBounds().getMinY(getScreenPos());
		return new Vector2f(sx+x/scale, sy+y/scale);
	}
}
