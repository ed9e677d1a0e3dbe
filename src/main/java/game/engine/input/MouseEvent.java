package game.engine.input;

/**
 * A mouse press in world coordinates. A localized view gives the position relative to an
 * entity's box; consuming the view consumes the original event.
 */
public class MouseEvent
{
	private final MouseEvent original;
	private final float x;
	private final float y;
	private boolean consumed;
	
	public MouseEvent(float x, float y)
	{
		this(null, x, y);
	}
	
	private MouseEvent(MouseEvent original, float x, float y)
	{
		this.original = original;
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Returns a view of this event relative to the box at (x,y) of size (w,h), in the local units
	 * of an entity drawn with the given scale.
	 */
	public MouseEvent localized(float x, float y, float w, float h, float scale)
	{
		// A press at (150,80) on a box at (100,50) with scale 2 gives (25,15).
		return new MouseEvent(this, (this.x - x) / scale, (this.y - y) / scale);
	}
	
	public void consume()
	{
		// Consumption travels up to the root event, so every view derived from it reports
		// consumed.
		consumed = true;
		if (original != null)
		{
			original.consume();
		}
	}
	
	public boolean consumed()
	{
		// A view is consumed once it, or any event it came from, is consumed.
		return consumed || (original != null && original.consumed());
	}
}
