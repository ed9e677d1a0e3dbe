package game.entities;

import game.engine.loader.AssetEntry;
import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.newdawn.slick.Animation;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;

/**
 * A germ on a hand. It is drawn only while attached to a hand and not yet washed off; the water
 * washes it off after <code>health</code> milliseconds of splash.
 */
public class HandGerm extends Entity {
    private final int health;
    private int healthLeft;
    private boolean attached;
    
    public HandGerm(EntityDescriptor descriptor) {
        super(descriptor);
        // Milliseconds of splash, 300 by default.
        health = properties.getInt("health", 300);
        healthLeft = health;
    }
    
    /** Picks one of the germ's animations at random. */
    public void changeAnimation(Random random) {
        List<String> names = new ArrayList<>();
        for (AssetEntry<Animation> entry : animations)
            names.add(entry.key);
        // The name list is built on every call. The germ needs at least one animation, or
        // nextInt(0) throws.
        setAnimationState(names.get(random.nextInt(names.size())));
    }
    
    /** Attaching gives the germ its full health again. */
    void setAttached(boolean attached) {
        this.attached = attached;
        // Health is reset on detach as well as on attach.
        healthLeft = health;
    }
    
    /**
     * Takes water damage.
     *
     * @return true once the germ is washed off
     */
    public boolean doDamage(int dt) {
        // healthLeft may go below zero, and every later call keeps returning true.
        healthLeft -= dt;
        return isWashedOff();
    }
    
    private boolean isWashedOff() {
        return healthLeft <= 0;
    }
    
    @Override
    public boolean preRender(Graphics g, GameWorld world, GameContainer container) {
        // Short-circuits, so super.preRender is never called for a hidden germ.
        return attached && !isWashedOff() && super.preRender(g, world, container);
    }
}
