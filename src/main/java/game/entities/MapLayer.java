package game.entities;

import game.engine.GameCamera;
import game.engine.loader.EntityDescriptor;
import game.map.GameMap;
import game.world.GameWorld;
import game.world.MapGameWorld;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;

/**
 * Draws the map layers of one type (the <code>layer</code> property) inside the camera's view. Its
 * render bin places it under or over the characters.
 */
public class MapLayer extends Entity {
	
	private final GameMap.LayerType type;
	
	public MapLayer(EntityDescriptor descriptor) {
		super(descriptor);
		enableCustomRendering();
		// valueOf is case-sensitive: a layer property naming no LayerType throws
		// IllegalArgumentException, and a missing one throws NullPointerException, so the entity
		// cannot be created.
		type = GameMap.LayerType.valueOf(properties.get("layer"));
	}
	
	@Override
	public void render(Graphics g, GameWorld world, GameContainer container) {
		// The cast below works only in a MapGameWorld; in any other world it throws
		// ClassCastException.
		GameCamera camera = world.getCamera();
		((MapGameWorld) world).getMap().renderLayers(g, type, camera.getScreenBounds(), camera.getScreenPos());
	}
}
