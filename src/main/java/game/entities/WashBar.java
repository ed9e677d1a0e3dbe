/*
 * Draws the hand-wash progress bar at the top-left of the screen, ignoring the entity transform.
 * When golden, it shows only the "gold" animation. Otherwise it shows "back" with a slice of
 * "front" cut to 800 px times remainingTime, the fraction set by updateRemainingTime.
 */
package game.entities;

import game.engine.BoundingBox;
import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.geom.Vector2f;

/**
 * UI Component: The hand wash progress bar.
 *
 */
public class WashBar extends Entity {
    private float remainingTime;
    private boolean isGolden;
    
    public WashBar(EntityDescriptor descriptor) {
        super(descriptor);
    }
    
    public void updateRemainingTime(float aRemainingTime) {
        remainingTime = aRemainingTime;
    }
    
    @Override
    public void render(Graphics g, GameWorld world, GameContainer gc) {
        Vector2f camPos = world.getCamera().getScreenPos();
        BoundingBox camBounds = world.getCamera().getScreenBounds();
        // Half the screen bounds are subtracted from the camera position to reach the screen's
        // top-left corner.
        float x = (camPos.x - camBounds.getWidth()/2f);
        float y = (camPos.y - camBounds.getHeight()/2f);
        
        if(isGolden)
            g.drawAnimation(animations.get("gold"), x, y);
        else {
            g.drawAnimation(animations.get("back"), x, y);
            
            // The source and destination widths match, so "front" is cropped rather than
            // stretched; e.g. 0.5 shows its left 400 px, 32 high.
            float len = 800.f * remainingTime;
            g.drawImage(animations.get("front").getCurrentFrame(),
                    x, y, x + len, y + 32, 0, 0, len, 32, Color.white);

        }
    }
    
    public void setGolden(boolean isGolden) {
        this.isGolden = isGolden;
    }
}
