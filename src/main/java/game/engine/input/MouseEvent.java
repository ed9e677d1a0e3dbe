package game.engine.input;

/**
 * A mouse press in world coordinates. A localized view gives the position relative to an
 * entity's box; consuming the view consumes the original event.
 */
public class MouseEvent
{
	private final MouseEvent original;
	private final int button;
	private final float x;
	private final float y;
	private final boolean inside;
	private boolean consumed;
	
	public MouseEvent(int button, float x, float y)
	{
		this(null, button, x, y, true);
	}
	
	private MouseEvent(MouseEvent original, int button, float x, float y, boolean inside)
	{
		this.original = original;
		this.button = button;
		this.x = x;
		this.y = y;
		this.inside = inside;
	}
	
	/**
	 * Returns a view of this event relative to the box at (x,y) of size (w,h), in the local units
	 * of an entity drawn with the given scale.
	 */
	public MouseEvent localized(float x, float y, float w, float h, float scale)
	{
		float dx = this.x - x;
		float dy = this.y - y;
		boolean in = dx >= 0 && dy >= 0 && dx <= w && dy <= h;
		return new MouseEvent(this, button, dx / scale, dy / scale, in);
	}
	
	public int getButton()
	{
		return button;
	}
	
	public float getX()
	{
		return x;
	}
	
	public float getY()
	{
		return y;
	}
	
	/** Whether the press lies inside the box this event was localized to. */
	public boolean isInside()
	{
		return inside;
	}
	
	public void consume()
	{
		consumed = true;
		if (original != null)
		{
			original.consume();
		}
	}
	
	public boolean consumed()
	{
		return consumed || (original != null && original.consumed());
	}
}
