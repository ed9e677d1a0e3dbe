package game.entities;

import game.engine.BoundingBox;
import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.newdawn.slick.Animation;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.geom.Vector2f;

/**
 * Represents the stream of water, the location where we can wash our hands.
 *
 */
public class WaterStream extends Entity {
    /**
     * Both slots must be filled through registerHands before the first update, or the collision
     * checks throw a NullPointerException.
     */
    private Hand[] hands = new Hand[2];
    private BoundingBox splashBBox;
    private BoundingBox staticStreamBBox;
    /**
     * The resting top-left corner of the stream. The static collision box is always tested from
     * here, even while the drawn stream moves.
     */
    private static final Vector2f upperLeftStreamCorner = new Vector2f(-192,-300);
    private List<StaticImage> shakeableImages = new ArrayList<>();
    
    public WaterStream(EntityDescriptor descriptor) {
        super(descriptor);
        splashBBox = boundingBoxes.get("splash");
        staticStreamBBox = boundingBoxes.get("water_stream");
    }
    
    @Override
    public void update(int delta, GameWorld world, GameContainer gc) {
        
        // The result is below 1 only when a hand blocks the stream higher than the default height
        // of 310.
        float handPos = checkHandCollision();
        if(handPos < 1f) {
            // Move water stream up depending on where the hand blocks it
            float moveDistance = -600+ handPos*30;
            setPos(upperLeftStreamCorner.x, moveDistance);
        }
        else {
            setPos(upperLeftStreamCorner);
        }
        
        checkGermCollision(delta);
    }
    
    @Override
    public void debugRender(Graphics g, GameWorld world, GameContainer gc) {
        super.debugRender(g, world, gc);
        
        g.pushTransform();
        
        //render the static collision bounding box for the whole water stream
        g.setColor(new Color(0f, 0f, 1f, 0.3f));
        g.fillRect(staticStreamBBox.getMinX(upperLeftStreamCorner), staticStreamBBox.getMinY(upperLeftStreamCorner),
                staticStreamBBox.getWidth(), staticStreamBBox.getHeight());
        g.setColor(Color.blue);
        g.drawRect(staticStreamBBox.getMinX(upperLeftStreamCorner), staticStreamBBox.getMinY(upperLeftStreamCorner),
                staticStreamBBox.getWidth(), staticStreamBBox.getHeight());
        g.popTransform();
        
        g.pushTransform();
        //render the splash collision rect
        g.setColor(new Color(1f, 0f, 1f, 0.3f));
        g.fillRect(splashBBox.getMinX(getPos()), splashBBox.getMinY(getPos()),
                splashBBox.getWidth(), splashBBox.getHeight());
        g.setColor(Color.blue);
        g.drawRect(splashBBox.getMinX(getPos()), splashBBox.getMinY(getPos()),
                splashBBox.getWidth(), splashBBox.getHeight());
        g.popTransform();
    }
    
    @Override
    public void render(Graphics g, GameWorld world, GameContainer gc) {
        super.render(g, world, gc);
        
        Animation anim = animations.get("water");
        g.pushTransform();
        g.drawAnimation(anim, 0, 0);
        g.popTransform();
    }
    
    /**
     * Make sure that the water stream knows all about the hand entities in the game.
     *
     * @param leftHand
     * @param rightHand
     */
    public void registerHands(Hand leftHand, Hand rightHand) {
        hands[0] = leftHand;
        hands[1] = rightHand;
    }
    
    /**
     * Check for collision with the hands in the stream.
     * Whichever hand is at the TOP collides first
     *
     * @return returns the y position of the hand, as a value between 0 and 1 where 0 means the top is touching, 1 means the bottom is touching 
     */
    private float checkHandCollision() {
        // The starting value of 310 maps to exactly 1.0, which means no hand is blocking the
        // stream.
        float intersectHeight = 310;
        
        for (int i=0; i<2; i++) {
            if (staticStreamBBox.intersects(upperLeftStreamCorner, hands[i].getBounds(), hands[i].getPos())) {
                float thisIntersectHeight = hands[i].getBounds().getCenterY(hands[i].getPos());
                // A smaller y is higher on screen, so the topmost hand that intersects the stream
                // wins.
                if(thisIntersectHeight < intersectHeight) {
                    intersectHeight = thisIntersectHeight;
                }
            }
        }
        
        // Maps the center y from the range 30 to 310 onto 0 to 1, e.g. 170 gives 0.5. Values above
        // 30 stay at or above 0, but a center above 30 gives a negative result.
        return ((intersectHeight - 30) / 280);
    }
    
    private void checkGermCollision(int delta) {
        int damagedGerms = 0;
        for (int i=0; i<2; i++) {
            Iterator<HandGerm> it = hands[i].getGerms().iterator();
            while (it.hasNext()) {
                HandGerm germ = it.next();
                if (splashBBox.intersects(getPos(), germ.getBounds(), germ.getPos())) {
                    // Removing the germ through the iterator avoids a
                    // ConcurrentModificationException. A germ destroyed by this hit still counts
                    // toward the shake.
                    if (germ.doDamage(delta)) {
                        it.remove();
                    }
                    damagedGerms++;
                }
            }
        }
        
        // shake on contact with germs.
        if(damagedGerms > 0) {
            for(StaticImage im : shakeableImages) {
                // Shake strength grows with the number of germs hit this update: 3 px per germ for
                // 170 ms.
                im.setShake(170, 3.f*damagedGerms, 3.f*damagedGerms);
            }
        }
    }
    
    public void registerStaticImageToShake(StaticImage si) {
        shakeableImages.add(si);
    }
    
    public int getNumberRemainingGerms() {
        return hands[0].getGerms().size() + hands[1].getGerms().size();
    }
}
