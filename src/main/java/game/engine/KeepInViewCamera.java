/*
 * Each update, centres the camera on the combined bounding boxes of the added entities and scales
 * it so that box plus a margin fits the screen, within the scale limits set by setScaleLimits.
 */
package game.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera that moves, and scales within its limits, so that the entities it keeps are in view.
 */
public class KeepInViewCamera extends GameCamera
{
	/** Room kept around the entities, in world units. */
	private static final float MARGIN = 64;
	
	private final List<BaseEntity> entities = new ArrayList<BaseEntity>();
	private float minScale = 1;
	private float maxScale = 1;
	
	public void setScaleLimits(float minScale, float maxScale)
	{
		this.minScale = minScale;
		this.maxScale = maxScale;
	}
	
	public void addEntity(BaseEntity entity)
	{
		entities.add(entity);
	}
	
	@Override
	public void update(int dt)
	{
		// With no entities the camera keeps its last position and scale; otherwise the extremes
		// below would stay at their starting values.
		if (entities.isEmpty())
		{
			return;
		}
		
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (BaseEntity entity : entities)
		{
			BoundingBox b = entity.getBounds();
			if (b == null)
			{
				b = new BoundingBox(0, 0);
			}
			minX = Math.min(minX, b.getMinX(entity.getPos()));
			minY = Math.min(minY, b.getMinY(entity.getPos()));
			maxX = Math.max(maxX, b.getMaxX(entity.getPos()));
			maxY = Math.max(maxY, b.getMaxY(entity.getPos()));
		}
		screenPos.set((minX + maxX) / 2f, (minY + maxY) / 2f);
		
		// The smaller axis ratio wins so both axes fit, e.g. an 800 wide screen over entities
		// spanning 672 gives 800 / (672 + 128) = 1.
		float fit = Math.min(getScreenSize().x / (maxX - minX + 2 * MARGIN), getScreenSize().y / (maxY - minY + 2 * MARGIN));
		float newScale = Math.max(minScale, Math.min(maxScale, fit));
		if (newScale != scale)
		{
			setScale(newScale);
		}
	}
}
