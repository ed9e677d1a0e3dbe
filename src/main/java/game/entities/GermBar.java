package game.entities;

import game.engine.BoundingBox;
import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.geom.Vector2f;

/**
 * UI Component: shows the player's germ level in the top left corner of the screen.
 */
public class GermBar extends Entity {
	/** Distance from the screen corner. */
	private static final float MARGIN = 8.0f;
	
	private float germLevel;
	
	public GermBar(EntityDescriptor descriptor) {
		super(descriptor);
	}
	
	public void setGermLevel(float germLevel) {
		this.germLevel = germLevel;
	}
	
	@Override
	public void render(Graphics g, GameWorld world, GameContainer gc) {
		Vector2f camPos = world.getCamera().getScreenPos();
		BoundingBox camBounds = world.getCamera().getScreenBounds();
		// The top-left of the visible area in world coordinates, so the bar stays in the corner as
		// the camera moves.
		float x = camBounds.getMinX(camPos) + MARGIN;
		float y = camBounds.getMinY(camPos) + MARGIN;
		
		g.drawAnimation(animations.get("back"), x, y);
		// The front image is cropped to the germ level, e.g. 0.25 shows its left quarter.
		Image front = animations.get("front").getCurrentFrame();
		// germLevel is a fraction: 0 draws no front image and 1 draws all of it.
		float len = front.getWidth() * germLevel;
		// Source and target widths match, so the image is cropped, not scaled.
		g.drawImage(front, x, y, x + len, y + front.getHeight(), 0, 0, len, front.getHeight(), Color.white);
	}
}
