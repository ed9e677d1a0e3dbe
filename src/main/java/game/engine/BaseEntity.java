package game.engine;

import game.engine.loader.AssetStore;
import game.engine.loader.EntityDescriptor;
import game.engine.loader.PropertyStore;
import game.engine.util.MathUtil;

import org.newdawn.slick.Animation;
import org.newdawn.slick.Color;
import org.newdawn.slick.Font;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.openal.Audio;
import org.newdawn.slick.particles.ConfigurableEmitter;

/**
 * Base Entity class, provides some common physical and abstract logic based on the {@link EntityDescriptor}.
 * Generally, the methods provided here do the right thing most of the time, and are meant to be used by subclasses. It can of course not support all use cases, so there are several places where you can more or less hook into the processing to do very custom things, while being informed about what the generic processing would have been doing instead.
 */
public abstract class BaseEntity
{
	protected final static float DEBUG_TEXT_SCALE = 0.75f;
	/** Common render bin value if not specified in properties. */
	private final static int RENDER_BIN_DEFAULT = 0;

    // maintain a local reference to these value for quick access
	/** Internal name of this entity. */
    protected final String name;
    /** Instance name of this entity. Might be empty. */
    protected String instanceName;
    
    private Vector2f pos;
    private float rotation;
    private float scale;
    
    private BoundingBox bounds;
    /** Last set animation state for rendering */
    private String currentAnimationState;
    private boolean destroyed;
    
    // the rest of the values can be requested from the descriptor
    protected final AssetStore<Animation> animations;
    protected final AssetStore<BoundingBox> boundingBoxes;
    protected final AssetStore<ConfigurableEmitter> emitters;
    protected final AssetStore<Audio> sounds;
    protected final AssetStore<Font> fonts;
    protected final PropertyStore properties;
    private final int renderBin;
    
    /** If set to <code>true</code>, the entity transform (translation, rotation and scaling) is applied to the graphics context before rendering and reset afterwards. */
    private boolean transformedRendering;
    /** Use custom rendering or go with the animations? */
    private boolean customRendering;

	/** Creates a new (default) entity based on the given descriptor. By default, it is rotated by 0 degrees, scaled by the descriptor scale, and located at (0,0). */
    public BaseEntity(EntityDescriptor descriptor)
    {
        this.name = descriptor.name;
        this.instanceName = "";

        // Owned by this entity; getPos hands out this same instance, so callers can move the
        // entity through it.
        this.pos = new Vector2f(0,0);
        this.rotation = 0;
        this.scale = descriptor.scale;
        
        // May be null when the descriptor has no "bounds" box; getCenter then throws and debug
        // rendering skips the box.
        this.bounds = descriptor.boundingBoxes.get("bounds");
        this.currentAnimationState = "default";
        this.destroyed = false;
        
        this.animations = descriptor.animations;
        this.boundingBoxes = descriptor.boundingBoxes;
        this.emitters = descriptor.particleEmitters;
        this.sounds = descriptor.sounds;
        this.fonts = descriptor.fonts;
        this.properties = descriptor.properties;
        
        // Read once at construction; later property changes do not affect render order.
        this.renderBin = descriptor.properties.getInt("renderbin", RENDER_BIN_DEFAULT);
        
        this.transformedRendering = true;
        this.customRendering = false;
    }
    
    /** Returns a modifiable reference to the entity position in the game world. */
    public Vector2f getPos()
    {
    	// Returns the live vector rather than a copy, so changes by the caller move the entity.
    	return pos;
    }
    
    /** Sets the entity position, in pixels, in the game world. */
    public void setPos(float x, float y)
    {
        this.pos.x = x;
        this.pos.y = y;
    }
    
    /** Sets the entity position, in pixels, in the game world. */
    public void setPos(Vector2f worldPos)
    {
    	setPos(worldPos.x, worldPos.y);
    }

    /** Translate the entity position in the game world, in pixels. */
    public void translate(float x, float y)
    {
    	this.pos.x += x;
    	this.pos.y += y;
    }
    
    /** Translate the entity position in the game world, in pixels. */
    public void translate(Vector2f translation)
    {
    	pos.add(translation);
    }
    
    /** Returns the current scaling factor of the entity. */
    public float getScale()
    {
        return this.scale;
    }
    
    /** Sets the scaling factor of the entity. */
    public void setScale(float scale)
    {
        this.scale = scale;
    }
    
    /** Returns the current rotation of the entity, in degrees, in range <code>[0,360)</code>. */
    public float getRotation()
    {
        return rotation;
    }
    
    /** Sets the entity rotation, wrapped to the range <code>[0,360)</code>. */
    public void setRotation(float rotation)
    {
    	// Keeps rotation in [0,360): setting 370 stores 10, and setting -90 stores 270.
    	this.rotation = MathUtil.wrap(rotation, 0, 360);
    }
    
    /** Augments the entity rotation, wrapped to the range <code>[0,360)</code>. */
    public void rotate(float rotation)
    {
    	// Adds to the current angle before wrapping, so rotating 350 by 20 gives 10.
    	this.rotation = MathUtil.wrap(this.rotation + rotation, 0, 360);
    }
    
    /** Changes the current animation state to the one specified. Only valid as long as custom rendering is off, otherwise changing animation states makes no sense. */
    protected void setAnimationState(String state)
    {
    	// Unknown states fail immediately instead of rendering nothing later.
    	if (!animations.contains(state))
    	{
    		throw new RuntimeException("Cannot switch to unknown animation state \""+state+"\".");
    	}
    	if (customRendering)
    	{
    		throw new RuntimeException("Changing the animation state when custom rendering is enabled makes no sense.");
    	}
    	this.currentAnimationState = state;
    }
    
    /** Marks the entity as destroyed. This does not actually remove any data related to the entity. */
    protected void destroy()
    {
    	if (destroyed)
    	{
    		// A second destroy throws rather than being ignored, which exposes double-destruction
    		// paths.
    		throw new RuntimeException("An entity should not be destroyed twice.");
    	}
    	this.destroyed = true;
    }
    
    /** Checks whether this entity has been destroyed. */
    public boolean isDestroyed()
    {
    	return destroyed;
    }
    
    /** Compares two entities for rendering. Base implementation relies on the render bin property of the descriptor. */
    public int compareRenderOrder(BaseEntity other)
    {
    	// Lower bins sort first; equal bins compare as 0, so their relative order is up to the
    	// sorting algorithm.
    	return Integer.valueOf(getRenderBin()).compareTo(other.getRenderBin());
    }
    
    /** Returns the current bounding box of this entity. 
     * @return Initially the bounding box stored under <code>"bounds"</code> in the descriptor, or <code>null</code> if no such bounding box exists. 
     */
    public BoundingBox getBounds()
    {
        return bounds;
    }
    
    /** Sets the current bounding box to the given one. */
    protected void setBounds(BoundingBox bounds)
    {
    	this.bounds = bounds;
    }
    
    /** Returns center of bounding box in world coordinates. Requires a bounding box to be set. */
    public Vector2f getCenter()
    {
    	Vector2f centerOut = new Vector2f();
    	getCenter(centerOut);
    	return centerOut;
    }
    
    /** Writes the center of the bounding box in world coordinates into the given vector. Requires a bounding box to be set. */
    public void getCenter(Vector2f centerOut)
    {
    	// Throws NullPointerException when no bounding box is set.
    	centerOut.x = bounds.getCenterX(getPos());
    	centerOut.y = bounds.getCenterY(getPos());
    }

    /**
     * Plays a sound with the given key.
     */
    protected void playAudio(String name, float volume)
    {
    	if (!sounds.contains(name))
    	{
    		throw new RuntimeException("Invalid sound requested \""+name+"\".");
    	}
		// Plays at pitch 1 without looping.
		sounds.get(name).playAsSoundEffect(1, volume, false);
	}

    /** Reads the given property value from the internal property store. */
    protected String getProperty(String key, String def)
    {
    	String value = properties.get(key);
    	if (value == null)
    	{
    		// Only a missing key falls back to def; an empty stored string is returned as it is.
    		value = def;
    	}
		return value;
	}

	/** Renders various debug information related to this entity. */
    protected void internalDebugRender(Graphics g)
    {
    	BoundingBox bounds = getBounds();
        if (bounds != null)
        {
        	// Uses world coordinates from pos, so it must run outside the entity transform and
        	// ignores rotation and scale.
        	g.setColor(new Color(0f,0f,1f,0.3f));
			float w = bounds.getWidth();
			float h = bounds.getHeight();
        	g.fillRect(bounds.getMinX(pos), bounds.getMinY(pos), w, h);
            g.setColor(Color.blue);
        	g.drawRect(bounds.getMinX(pos), bounds.getMinY(pos), w, h);
        }
        
        if (bounds != null)
        {
			// The push/pop pair confines the text translation and scale to the label.
			g.pushTransform();
			g.translate(bounds.getMinX(pos), bounds.getMinY(pos));
			g.scale(DEBUG_TEXT_SCALE, DEBUG_TEXT_SCALE);
			g.setColor(Color.red);
	        StringBuilder sb = internalGetDebugText();
			g.drawString(sb.toString(), 3, 3);
			g.popTransform();
        }
    }
    
    /** Subclasses that want to add their own, entity-specific debug information should override this, appending their text to the given string builder object. */
    protected void getDebugText(StringBuilder sb)
	{ 
    	// default implementation does nothing
	}

    /** Builds the debug text in the form
     * <pre>
     * <code>  entityName
     *   P: (px,py)</code>
     * </pre>
     * followed by whatever {@link #getDebugText(StringBuilder)} appends.
     */
	private StringBuilder internalGetDebugText()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(name);
		sb.append('\n');
		sb.append(String.format("P: (%.1f,%.1f)\n", getPos().x, getPos().y));
		getDebugText(sb);
		return sb;
	}

	/** 
	 * Internal default "pre-" rendering required for every entity render, resulting in everything needed being transformed to the local coordinate system of the entity (translated, rotated and scaled), unless transformed rendering is disabled.
	 * <br>
	 * If custom rendering is disabled and there are no animations, this will return <code>false</code> and nothing should be rendered.
	 */
    protected boolean internalPreRender(Graphics g)
    {
    	// With default rendering and no animations there is nothing to draw, so no transform is
    	// pushed and internalPostRender must not be paired with this call.
    	if (!customRendering && animations.isEmpty())
    	{
    		return false;
    	}
    	
		if (transformedRendering)
		{
	    	applyTransform(g);
		}
    	
    	return true;
    }
    
    /** Internal default rendering procedure, that just renders the current animation according to {@link #currentAnimationState}.
     * Assumes {@link #internalPreRender(Graphics)} has been called before, resulting in custom local coordinates used for rendering (transform applied). */
    protected void internalRender(Graphics g)
    {
    	// An unknown state is skipped silently here, while setAnimationState rejects it.
    	if (!customRendering && animations.contains(currentAnimationState))
    	{
	    	Animation animation = animations.get(currentAnimationState);
	    	g.drawAnimation(animation, 0, 0);
    	}
    }
    
    /** Resets the graphics transforms applied in {@link #applyTransform(Graphics)}. */
    protected void internalPostRender(Graphics g)
    {
		// Must match the transformedRendering check in internalPreRender; toggling the flag
		// between the two calls unbalances the transform.
		if (transformedRendering)
		{
	    	applyInverseTransform(g);
		}
    }

    /** Sets the graphics transform for future rendering in the local coordinate system of this entity, i.e., with translation, rotation and scaling. */
	protected void applyTransform(Graphics g)
	{
    	g.translate(pos.x, pos.y);
    	
    	// rotate around center of bounding box, if existing
    	float cx = 0;
    	float cy = 0;
    	BoundingBox bb = getBounds();
    	if (bb != null)
    	{
    		cx = bb.getCenterX(0, 0);
    		cy = bb.getCenterY(0, 0);
    	}
    	// Rotation pivots on the bounding box center in local (unscaled) coordinates, so a box
    	// with offset (0,0) and size 32x16 rotates around (16,8); without bounds it pivots on the
    	// entity origin.
    	g.rotate(cx, cy, rotation);
    	
    	// Scaling comes after rotation, so the pivot is given in unscaled units while everything
    	// drawn afterwards is scaled.
    	g.scale(scale, scale);
	}

	/** Resets the graphics transform set in {@link #applyTransform(Graphics)}. */
	protected void applyInverseTransform(Graphics g)
	{
		// The pivot must be recomputed exactly as in applyTransform; if the bounds change between
		// the two calls, the inverse rotation will not cancel.
		float cx = 0;
    	float cy = 0;
    	BoundingBox bb = getBounds();
    	if (bb != null)
    	{
    		cx = bb.getCenterX(0, 0);
    		cy = bb.getCenterY(0, 0);
    	}
		// Undoes applyTransform in exact reverse order (scale, then rotate, then translate);
		// changing the order in either method leaves the graphics context offset for later
		// entities. A scale of 0 makes 1/scale infinite.
		g.scale(1/scale, 1/scale);
		g.rotate(cx, cy, -rotation);
		g.translate(-pos.x, -pos.y);
	}

    /** Disables the default rotation, scaling and translation of the entity. Will result in no applied transform during {@link #internalPreRender(Graphics)}. */
	protected void disableTransformedRendering()
	{
		transformedRendering = false;
	}
	
	/** Disables any default rendering, i.e. rendering the current animation. You'll probably want to call this for non-standard or no visibility objects. */
	protected void enableCustomRendering()
	{
		customRendering = true;
	}

	/** Returns the internal name of this entity. In case an instance name is set, will be formatted as <code>"[instanceName] ([internalName])"</code> */
	public String getName()
	{
		// For example, instance "boss1" with name "orc" gives "boss1 (orc)".
		return instanceName.isEmpty() ? name : instanceName + " ("+name+")";
	}

	/** Sets an instance name for this particular entity. */
	public void setInstanceName(String instanceName)
	{
		this.instanceName = instanceName;
	}
	
	/** Returns the render bin value of this entity, from the properties. */
	protected int getRenderBin() 
	{
		return renderBin;
	}
}
