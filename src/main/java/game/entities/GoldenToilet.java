package game.entities;

import game.engine.loader.EntityDescriptor;
import game.map.MapObjectData;
import game.world.GameWorld;
import game.world.LDGameWorld;

/**
 * The toilet that ends a level: it gives the golden hand wash, then the next level named by its
 * map object's <code>level</code> property, or the victory on the last level.
 */
public class GoldenToilet extends Toilet {
	
	private String nextLevel = "";
	private boolean used = false;
	
	public GoldenToilet(EntityDescriptor descriptor) {
		super(descriptor);
		// A flag inherited from Toilet.
		isGoldenToilet = true;
	}
	
	@Override
	public void setMapData(MapObjectData data) {
		// A missing level property gives "", which means winning the game.
		nextLevel = data.getProperty("level", "");
	}
	
	@Override
	protected boolean onUseToilet(Player player, GameWorld world) {
		// The player still stands in the entry box when the wash returns to the level.
		if (used)
			return false;
		// After the first use, every later use returns false for this entity's lifetime.
		used = true;
		
		LDGameWorld ldWorld = (LDGameWorld) world;
		ldWorld.setIsWashingHands(true, true);
		if (nextLevel.isEmpty())
			ldWorld.winGame();
		else
			ldWorld.transitionToLevel(nextLevel);
		return true;
	}
}
