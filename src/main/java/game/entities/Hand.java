package game.entities;

import game.engine.BoundingBox;
import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.lwjgl.input.Keyboard;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Input;
import org.newdawn.slick.geom.Vector2f;

/**
 * A hand of the hand washing minigame, moved by its own four keys (the properties
 * <code>key_up</code>, <code>key_down</code>, <code>key_left</code> and <code>key_right</code>,
 * as key names). Its germs move with it.
 */
public class Hand extends Entity {
    private final float speed;
    private final int keyUp, keyDown, keyLeft, keyRight;
    private final List<HandGerm> germs = new ArrayList<>();
    
    public Hand(EntityDescriptor descriptor) {
        super(descriptor);
        speed = properties.getFloat("speed", 300.f);
        // Key names as LWJGL knows them, such as "UP" or "W"; an unknown name yields
        // Keyboard.KEY_NONE.
        keyUp = Keyboard.getKeyIndex(properties.get("key_up"));
        keyDown = Keyboard.getKeyIndex(properties.get("key_down"));
        keyLeft = Keyboard.getKeyIndex(properties.get("key_left"));
        keyRight = Keyboard.getKeyIndex(properties.get("key_right"));
    }
    
    @Override
    public void update(int delta, GameWorld world, GameContainer gc) {
        super.update(delta, world, gc);
        Input input = gc.getInput();
        // delta is in milliseconds and speed is in units per second. Speed 300 over 16 ms gives
        // 4.8.
        float step = speed * delta / 1000.f;
        float dx = 0, dy = 0;
        // Opposite keys cancel out. A diagonal moves a full step on each axis, so it covers about
        // 1.41 times the distance.
        if (input.isKeyDown(keyLeft))
            dx -= step;
        if (input.isKeyDown(keyRight))
            dx += step;
        if (input.isKeyDown(keyUp))
            dy -= step;
        if (input.isKeyDown(keyDown))
            dy += step;
        
        translate(dx, dy);
        // Each germ moves by the same offset, so it keeps its spot on the hand.
        for (HandGerm germ : germs)
            germ.translate(dx, dy);
    }
    
    public void attachGerm(HandGerm germ) {
        // A germ must be attached once; a repeated attach would list it twice and move it twice
        // per update.
        germ.setAttached(true);
        germs.add(germ);
    }
    
    /** The attached germs; removing one through the list's iterator takes it off the hand. */
    public List<HandGerm> getGerms() {
        return germs;
    }
    
    public void clearGerms() {
        for (HandGerm germ : germs)
            germ.setAttached(false);
        // Detached first, so the germs stop being drawn.
        germs.clear();
    }
    
    /** Returns a random point on the hand, in world coordinates. */
    public Vector2f generateGermPosition(Random random) {
        BoundingBox bounds = getBounds();
        // The point is uniform over the bounding box, not the hand's drawn shape, and the hand
        // must have bounds.
        return new Vector2f(bounds.getMinX(getPos()) + random.nextFloat() * bounds.getWidth(),
                bounds.getMinY(getPos()) + random.nextFloat() * bounds.getHeight());
    }
}
