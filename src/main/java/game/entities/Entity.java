/*
 * Abstract base entity that adds world-aware lifecycle hooks to BaseEntity; the render hooks
 * forward to BaseEntity's internal methods, and render order falls back to vertical position.
 */
package game.entities;

import game.engine.BaseEntity;
import game.engine.input.MouseEvent;
import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;

public abstract class Entity extends BaseEntity {
	
	public Entity(EntityDescriptor descriptor) {
		super(descriptor);
	}
	
	public void init(GameWorld world) {}
	
	public void destroy(GameWorld world) {
		destroy();
	}
	
	//@formatter:off
	public void update(int dt, GameWorld world, GameContainer container){}

	public boolean preRender(Graphics g, GameWorld world, GameContainer container) {
		return internalPreRender(g);
	}
	
	@Override
	public int compareRenderOrder(BaseEntity other) {
		int ret = super.compareRenderOrder(other);
		// When the base order ties, the entity with the smaller y compares as earlier, giving
		// top-to-bottom drawing order.
		if (ret == 0) {
			float myY = getPos().y, otherY = other.getPos().y;
			if (myY < otherY)
				ret = -1;
			else if (myY > otherY)
				ret = 1;
			else
				ret = 0;
		}
		return ret;
	}
	
	public void render(Graphics g, GameWorld world, GameContainer container){internalRender(g);}
	public void postRender(Graphics g, GameWorld world, GameContainer container){internalPostRender(g);}
	public void debugRender(Graphics g, GameWorld world, GameContainer container){internalDebugRender(g);}
	public void handleMouseEvent(GameWorld world, MouseEvent event){}
	
}
