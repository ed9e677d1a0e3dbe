/*
 * Draws the "static_image" animation swinging back and forth about its centre between plus and
 * minus maxRotation, at rotationSpeed degrees per second. While shakeDuration is positive, it also
 * jitters randomly by up to the configured shake distances. update advances the angle and counts
 * both timers down by the frame delta. render hides the image once displayDuration reaches zero.
 * setShake restarts the jitter with new limits.
 */
package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import java.util.Random;

import org.newdawn.slick.Animation;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;

public class StaticImage extends Entity {

    private int displayDuration;
    private float maxRotation, rotationSpeed,
        currentAngle, maxShakeDistanceX, maxShakeDistanceY; 
    private boolean rotatingForward;
    private int shakeDuration;

    public StaticImage(EntityDescriptor descriptor) {
        super(descriptor);
        // The default keeps the image visible unless a duration is configured.
        displayDuration = properties.getInt("display_duration", Integer.MAX_VALUE);
        maxRotation = properties.getFloat("max_rotation", 0.f);
        rotationSpeed = properties.getFloat("rotation_speed", 0.f);
        currentAngle = 0f;
        rotatingForward = true;
        
        maxShakeDistanceX = properties.getFloat("max_shake_distance_x", 0.f);
        maxShakeDistanceY = properties.getFloat("max_shake_distance_y", 0.f);
        shakeDuration = properties.getInt("shake_duration", 0);
    }

    @Override
    public void render(Graphics g, GameWorld world, GameContainer gc) {
        super.render(g, world, gc);
        Animation staticImage = animations.get("static_image");
        if(displayDuration > 0) {
            g.pushTransform();
            // Rotation pivots on the animation's centre in local coordinates.
            g.rotate(staticImage.getWidth()/2f, staticImage.getHeight()/2f, currentAngle);

            if(shakeDuration > 0) { 
                Random rand = world.getRandom();
                // Each axis gets a fresh offset, evenly spread between minus and plus the limit,
                // on every rendered frame.
                float shakeX = (2*rand.nextFloat() - 1)*maxShakeDistanceX,
                      shakeY = (2*rand.nextFloat() - 1)*maxShakeDistanceY;
                g.translate(shakeX, shakeY);
            }
            g.drawAnimation(staticImage, 0, 0);
            g.popTransform();
        }
    }

    @Override
    public void update(int delta, GameWorld world, GameContainer gc) {
        super.update(delta, world, gc);
        // Once the angle passes the limit, it is clamped to the limit on the side it was moving
        // toward and the direction flips; e.g. max 10, speed 20 deg/s, delta 100 ms: the angle at
        // 11 going forward becomes 10, then steps back to 8.
        if(Math.abs(currentAngle) > maxRotation) {
            currentAngle = (rotatingForward ? 1.f : -1.f ) * maxRotation;
            rotatingForward = !rotatingForward;
        }

        currentAngle += (rotatingForward ? 1.f : -1.f ) * rotationSpeed*(delta/1000.f);
        
        // Both timers may go negative; render only tests whether they are above zero.
        shakeDuration -= delta;
        
        displayDuration -= delta;
    }

    public void setShake(int shakeDuration, float maxShakeDistanceX, float maxShakeDistanceY) {
        this.shakeDuration = shakeDuration;
        this.maxShakeDistanceX = maxShakeDistanceX;
        this.maxShakeDistanceY = maxShakeDistanceY;
    }
}
