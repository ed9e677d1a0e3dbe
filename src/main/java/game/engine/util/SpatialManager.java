package game.engine.util;

import game.engine.BaseEntity;
import game.engine.BoundingBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;

/**
 * A spatial hash map: the bounds of the entities are hashed into square grid cells on each update.
 *
 * @param <T> The entity type.
 */
public class SpatialManager<T extends BaseEntity>
{
	private static final int CELL_SIZE = 64;
	
	private final Map<Long, List<T>> cells = new HashMap<Long, List<T>>();
	private boolean debugEnabled;
	
	/** Hashes the entities anew; entities without bounds are left out. */
	public void update(List<T> entities)
	{
		// The whole map is rebuilt on every update, and no cell list is kept.
		cells.clear();
		for (T entity : entities)
		{
			BoundingBox b = entity.getBounds();
			if (b == null)
			{
				continue;
			}
			// An entity is listed in every cell its box touches. A box from 60 to 130 spans cells
			// 0 to 2.
			int minX = cell(b.getMinX(entity.getPos()));
			int minY = cell(b.getMinY(entity.getPos()));
			int maxX = cell(b.getMaxX(entity.getPos()));
			int maxY = cell(b.getMaxY(entity.getPos()));
			for (int x = minX; x <= maxX; x++)
			{
				for (int y = minY; y <= maxY; y++)
				{
					List<T> list = cells.get(key(x, y));
					if (list == null)
					{
						list = new ArrayList<T>();
						cells.put(key(x, y), list);
					}
					list.add(entity);
				}
			}
		}
	}
	
	private static int cell(float coordinate)
	{
		// floor rather than truncation, so -10 lands in cell -1, not 0.
		return (int) Math.floor(coordinate / CELL_SIZE);
	}
	
	private static long key(int x, int y)
	{
		// x fills the high 32 bits and y the low 32. The mask stops a negative y from setting the
		// high bits.
		return ((long) x << 32) | (y & 0xffffffffL);
	}
	
	public void setDebugEnabled(boolean debugEnabled)
	{
		this.debugEnabled = debugEnabled;
	}
	
	/** Draws the occupied cells with their entity count, in world coordinates. */
	public void debugRender(Graphics g)
	{
		if (!debugEnabled)
		{
			return;
		}
		for (Map.Entry<Long, List<T>> entry : cells.entrySet())
		{
			// The shift recovers x, and the int cast of the key recovers y.
			float x = (int) (entry.getKey() >> 32) * CELL_SIZE;
			float y = (int) (long) entry.getKey() * CELL_SIZE;
			g.setColor(new Color(1f, 1f, 0f, 0.2f));
			g.fillRect(x, y, CELL_SIZE, CELL_SIZE);
			g.setColor(Color.yellow);
			g.drawRect(x, y, CELL_SIZE, CELL_SIZE);
			g.drawString(String.valueOf(entry.getValue().size()), x + 2, y + 2);
		}
	}
}
