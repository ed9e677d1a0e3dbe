/*
 * Places a toilet on the map with two states, each naming the animation it draws. Each update,
 * while the toilet is enabled and a Player exists, the player's collision box is tested against
 * this toilet's "entry" zone. On a hit, onUseToilet runs; in this class it switches the
 * LDGameWorld into hand-washing and reports the toilet as used. A used toilet becomes disabled
 * unless it is golden. A golden toilet stays enabled, so it fires again on each update while the
 * player stays in the zone. debugRender shows the entry zone.
 */
package game.entities;

import game.engine.BoundingBox;
import game.engine.loader.EntityDescriptor;
import game.map.MapObject;
import game.map.MapObjectData;
import game.world.GameWorld;
import game.world.LDGameWorld;

import org.newdawn.slick.Animation;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.geom.Vector2f;

public class Toilet extends Entity implements MapObject {
    /**
     * Each constant carries the key of the animation render looks up for it.
     */
    private enum State { 
        enabled("default"), disabled("disabled");
        
        private final String animation;
        private State(String animation) {
            this.animation = animation;
        }
    }
    
    private State state;
    /**
     * Subclasses set this to keep the toilet usable after a use.
     */
    protected boolean isGoldenToilet;
     
    public Toilet(EntityDescriptor descriptor) {
        super(descriptor);
        this.enableCustomRendering();
        state = State.enabled;
        isGoldenToilet = false;
    }
    
    public void setMapData(MapObjectData data) {
    }
    
    @Override
    public void update(int delta, GameWorld world, GameContainer gc) {
        super.update(delta, world, gc);
        
        //only check if enabled
        Player player = world.getEntities().getOne(Player.class);
        // With no player or when disabled, nothing is checked.
        if (player != null && state == State.enabled) {
            BoundingBox pbox = player.getCollisionBox();
            Vector2f playerPos = player.getPos();
            
            //Collide with entry zone
            BoundingBox ebox = boundingBoxes.get("entry");
            Vector2f pos = getPos();
            // Places the entry box at this toilet's position and the player's collision box at the
            // player's position; a toilet without an "entry" box can never be used.
            if (ebox != null && ebox.contains(pos, pbox, playerPos)) {
                //get onUseToilet and only disable if isn't golden toilet
                if(onUseToilet(player,world) && !isGoldenToilet) state = State.disabled;
            }
        }
    }
    
    /**
     * Called when the player uses the toilet.
     *
     * @param player
     * @param world
     * @return true to mark it as used
     */
    protected boolean onUseToilet(Player player, GameWorld world) {
        // The cast throws ClassCastException unless the world is an LDGameWorld.
        LDGameWorld ldWorld = (LDGameWorld) world;
        ldWorld.setIsWashingHands(true, false);
        return true;
    }
    
    @Override
    public void render(Graphics g, GameWorld world, GameContainer gc) {
        super.render(g, world, gc);
        // If the state's animation key is missing, render draws nothing.
        Animation anim = animations.get(state.animation);
        if (anim != null)
            g.drawAnimation(anim, 0, 0);
    }
    
    @Override
    public void debugRender(Graphics g, GameWorld world, GameContainer gc) {
        super.debugRender(g, world, gc);
        
        //render entry bounding box, if available
        Vector2f pos = getPos();
        BoundingBox entryBox = boundingBoxes.get("entry");
        if (entryBox != null) {
            // The zone is drawn as a translucent red fill with a solid red outline, in world
            // coordinates at the toilet's position.
            g.setColor(new Color(1f, 0f, 0f, 0.3f));
            g.fillRect(entryBox.getMinX(pos), entryBox.getMinY(pos), entryBox.getWidth(), entryBox.getHeight());
            g.setColor(Color.red);
            g.drawRect(entryBox.getMinX(pos), entryBox.getMinY(pos), entryBox.getWidth(), entryBox.getHeight());
        }
    }
    
}
