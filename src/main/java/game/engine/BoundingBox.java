/*
 * An axis-aligned box stored as an offset from some origin plus a width and height, never changed
 * after construction. Every query takes the position the box is placed at and adds the offset, so
 * one box can describe an area at any position. Corner, center and size getters feed the overlap,
 * containment and point tests, and draw fills the placed rectangle.
 */
package game.engine;

import org.newdawn.slick.Graphics;
import org.newdawn.slick.geom.Vector2f;

/**
 * An axis-aligned bounding box defined relative to some origin.
 */
public class BoundingBox
{
    /**
     * Offset of the top-left corner from the position passed to each query; with a negative offset
     * the position can lie inside the box.
     */
    private final float ox;
    private final float oy;
    private final float w;
    private final float h;

    
    /**
     * Constructs a bounding box of size (w,h) with origin (0,0).
     */
    public BoundingBox(float w, float h)
    {
        this.ox = 0;
        this.oy = 0;
        this.w = w;
        this.h = h;
    }
    
    /**
     * Example: BoundingBox(-8,-8,16,16) placed at (100,50) spans x 92..108 and y 42..58, with its
     * center at (100,50).
     */
    public BoundingBox(float ox, float oy, float w, float h)
    {
        this.ox = ox;
        this.oy = oy;
        this.w = w;
        this.h = h;
    }
    
    // top left corner
    public float getMinX(Vector2f at)
    { return getMinX(at.x, at.y); }
    public float getMinX(float x, float y)
    { return x + ox; }
    public float getMinY(Vector2f at)
    { return getMinY(at.x, at.y); }
    public float getMinY(float x, float y)
    { return y + oy; }

    // bottom right corner
    public float getMaxX(Vector2f at)
    { return getMaxX(at.x, at.y); }
    public float getMaxX(float x, float y)
    { return x + ox + w; }
    public float getMaxY(Vector2f at)
    { return getMaxY(at.x, at.y); }
    public float getMaxY(float x, float y)
    { return y + oy + h; }

    // center
    public float getCenterX(Vector2f at)
    { return getCenterX(at.x, at.y); }
    /**
     * With x and y both 0 this yields the center relative to the origin, which BaseEntity uses as
     * the pivot for rotation.
     */
    public float getCenterX(float x, float y)
    { return x + ox + 0.5f*w; }
    public float getCenterY(Vector2f at)
    { return getCenterY(at.x, at.y); }
    public float getCenterY(float x, float y)
    { return y + oy + 0.5f*h; }

    // size
    public float getWidth()
    { return w; }
    public float getHeight()
    { return h; }
    
    public boolean intersects(Vector2f at1, BoundingBox other, Vector2f at2)
    { return intersects(at1.x,at1.y, other,at2.x,at2.y); }
    /**
     * Returns false as soon as the boxes are apart on one axis. The comparisons are strict, so
     * boxes whose edges just touch, e.g. a maxX of 10 against a minX of 10, still count as
     * intersecting.
     */
    public boolean intersects(float x1, float y1, BoundingBox other, float x2, float y2)
    {
    	if (getMinX(x1,y1) > other.getMaxX(x2,y2))
        {
            return false;
        }
        if (getMaxX(x1,y1) < other.getMinX(x2,y2))
        {
            return false;
        }
        if (getMinY(x1,y1) > other.getMaxY(x2,y2))
        {
            return false;
        }
        if (getMaxY(x1,y1) < other.getMinY(x2,y2))
        {
            return false;
        }
        return true;
    }
    
    /** Checks whether the <em>other</em> object is totally contained in <i>this</i> object (with both at different positions). */
    public boolean contains(Vector2f at1, BoundingBox other, Vector2f at2)
    { return contains(at1.x,at1.y, other,at2.x,at2.y); }
    /**
     * All four bounds are inclusive, so two equal boxes at the same position contain each other.
     */
    public boolean contains(float x1, float y1, BoundingBox other, float x2, float y2)
    {
        return getMinX(x1,y1) <= other.getMinX(x2,y2)
            && getMinY(x1,y1) <= other.getMinY(x2,y2)
            && getMaxX(x1,y1) >= other.getMaxX(x2,y2)
            && getMaxY(x1,y1) >= other.getMaxY(x2,y2);
    }
    
    /** Whether given point is contained inside the bounding box, with given origin. */
    public boolean contains(Vector2f at, float px, float py)
    { return contains(at.x, at.y, px, py); }
    public boolean contains(Vector2f at, Vector2f p)
    { return contains(at.x, at.y, p.x, p.y); }
    public boolean contains(float x1, float y1, float px, float py)
    {
    	// A point lying exactly on an edge counts as inside.
    	return px >= getMinX(x1,y1) && px <= getMaxX(x1,y1)
    			&& py >= getMinY(x1,y1) && py <= getMaxY(x1,y1);
    }
    
    public void draw(Graphics g, Vector2f p)
    { draw(g, p.x, p.y); }
    public void draw(Graphics g, float x, float y)
    {
        g.fillRect(getMinX(x,y), getMinY(x,y), getWidth(), getHeight());
    }
    
	@Override
	public BoundingBox clone()
	{
		return new BoundingBox(ox,oy, w,h);
	}
}
