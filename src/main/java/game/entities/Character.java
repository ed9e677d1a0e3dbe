package game.entities;

import game.engine.BoundingBox;
import game.engine.loader.EntityDescriptor;

/**
 * A character walking the map: the player or an enemy.
 */
public abstract class Character extends Entity {
	
	public Character(EntityDescriptor descriptor) {
		super(descriptor);
	}
	
	/** Returns the box that collides with the map, the descriptor's <code>collision</code> box. */
	public BoundingBox getCollisionBox() {
		// The key "collision" must match the box name in the descriptor.
		return boundingBoxes.get("collision");
	}
}
