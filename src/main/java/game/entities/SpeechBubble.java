/*
 * Shows a timed speech graphic that draws one randomly chosen frame of its "default" animation,
 * either at its own transformed position or fixed at the screen centre when "centered" is set.
 * init must run before render, since it chooses the frame and may play one random sound. A static
 * timestamp shared by every bubble limits how often those sounds play. update removes the bubble
 * once its age passes "duration". positionAbove lets a caller place the bubble on top of another
 * entity.
 */
package game.entities;

import game.engine.BaseEntity;
import game.engine.BoundingBox;
import game.engine.loader.AssetEntry;
import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import org.newdawn.slick.Animation;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.openal.Audio;

public class SpeechBubble extends Entity {
    private int age = 0, frameIndex = 0;
    private boolean centered;
    private int duration;
    private Audio[] soundArray;
    /**
     * Shared by all instances and measured in world elapsed time; e.g. a bubble at 1200 ms plays a
     * sound, one at 1500 ms stays silent (300 < 500), and one at 1700 ms plays again.
     */
    private static int lastSpeechSoundTime = 0;
    private static final int SOUND_COOLDOWN = 500; //millis between sounds from different bubbles
    
    // Will start randomly on one of the frames
    public SpeechBubble(EntityDescriptor descriptor) {
        super(descriptor);
        this.enableCustomRendering();
        
        duration = properties.getInt("duration", 2000);
        centered = properties.getBoolean("centered", false);
        
        // Set up the sound array
        soundArray = new Audio[sounds.size()];
        int counter = 0;
        for (AssetEntry<Audio> o: sounds)
            soundArray[counter++] = o.asset;
        
        if(centered) {
            disableTransformedRendering();
            enableCustomRendering();
        }
    }
    
    @Override
    public void init(GameWorld world) {
        super.init(world);
        Animation anim = animations.get("default");
        // The frame is fixed for the bubble's lifetime, chosen in the range 0 to frameCount - 1.
        frameIndex = world.getRandom().nextInt(anim.getFrameCount());
        
        // Check to see if we should play a sound
        int currTime = world.getElapsedTime();
        // Bubbles with no sound assets never touch the shared timestamp, so they don't delay later
        // bubbles.
        if(soundArray.length != 0 && currTime - lastSpeechSoundTime >= SOUND_COOLDOWN) {
            int num = world.getRandom().nextInt(soundArray.length);
            soundArray[num].playAsSoundEffect(1.0f, 1.0f, false);
            lastSpeechSoundTime = currTime;
        }
    }
    
    @Override
    public void render(Graphics g, GameWorld world, GameContainer gc) {
        super.render(g, world, gc);
        Animation anim = animations.get("default");
        Image frame = anim.getImage(frameIndex);
        
        // Centres the frame on the screen bounds at the camera position; e.g. a 200x100 frame is
        // drawn 100 left of and 50 above that centre.
        if(centered) {
            Vector2f camPos = world.getCamera().getScreenPos();
            BoundingBox screenBox = world.getCamera().getScreenBounds();
            float x = screenBox.getCenterX(camPos) - frame.getWidth()/2.f;
            float y = screenBox.getCenterY(camPos) - frame.getHeight()/2.f;
            
            g.drawImage(frame, x, y);
        }
        else {
            g.drawImage(frame, 0, 0);
        }
    }
    
    @Override
    public void update(int delta, GameWorld world, GameContainer gc) {
        super.update(delta, world, gc);
        age += delta;
        // The comparison is strict, so with the default 2000 ms the bubble goes on the first
        // update where the accumulated delta exceeds 2000.
        if (age > duration)
            world.getEntities().remove(this);
    }
    
    // Position the speech object over another entity, centered and on top
    public void positionAbove(BaseEntity other) {
        // Aligns the horizontal centres and puts this bubble's bottom edge on the other entity's
        // top edge, using box offsets taken with a zero origin; e.g. other at (100,200) with
        // centre x 16 and min y 0, and this box with centre x 40 and max y 60, gives (76,140).
        Vector2f otherPos = other.getPos();
        float myX = otherPos.x, myY = otherPos.y;
        BoundingBox otherBounds = other.getBounds();
        if (otherBounds != null) {
            myX += otherBounds.getCenterX(0, 0);
            myY += otherBounds.getMinY(0, 0);
        }
        
        // Only the other entity's bounds are null-checked, so this bubble must have bounds.
        otherBounds = this.getBounds();
        myX -= otherBounds.getCenterX(0, 0);
        myY -= otherBounds.getMaxY(0, 0);
        
        this.setPos(myX, myY);
    }
}
