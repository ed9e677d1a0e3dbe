/*
 * Marks one node in a weighted, directed graph of waypoints. setMapData reads comma-separated
 * "linkTo" names and "weight" values into LinkDescriptors that name their targets only. setLinks
 * installs resolved Link objects and recomputes totalWeight. pickRandomWaypoint uses that total to
 * pick the next waypoint at random, in proportion to the weights. debugRender uses it to label
 * each arrow with its share. setLinks must run before pickRandomWaypoint, or there is nothing to
 * pick from.
 */
package game.entities;

import game.engine.BoundingBox;
import game.engine.loader.EntityDescriptor;
import game.map.MapObject;
import game.map.MapObjectData;
import game.world.GameWorld;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.geom.Vector2f;

/**
 * Represents a waypoint in a traveling path.
 *
 */
public class Waypoint extends Entity implements MapObject {
    /**
     * A resolved edge; weights are relative, and only their share of totalWeight matters.
     */
    public static class Link {
        public final float weight;
        public final Waypoint waypoint;
        
        public Link(Waypoint waypoint, float weight) {
            this.waypoint = waypoint;
            this.weight = weight;
        }
    }
    
    /**
     * Describes a link by the name of the target waypoint and its weight.
     *
     */
    public static class LinkDescriptor {
        /**
         * An edge still identified by the target waypoint's name, as read from map data.
         */
        public final float weight;
        public final String waypointName;
        
        public LinkDescriptor(String waypointName, float weight) {
            this.waypointName = waypointName;
            this.weight = weight;
        }
    }
    /**
     * Links to the next waypoints in the path.
     */
    private ArrayList<Link> links = new ArrayList<>();
    /**
     * List of link descriptors read from the map data
     */
    private ArrayList<LinkDescriptor> linkDescriptors = new ArrayList<>();
    /**
     * The sum of all link weights
     */
    float totalWeight;
    
    public Waypoint(EntityDescriptor descriptor) {
        super(descriptor);
    }
    
    /**
     * This is the live list; totalWeight is recomputed only by setLinks.
     */
    public Collection<Link> getLinks() {
        return links;
    }
    
    public ArrayList<LinkDescriptor> getLinkDescriptors() {
        return linkDescriptors;
    }
    
    public float getTotalLinkWeight() {
        return totalWeight;
    }
    
    /**
     * Both overloads replace all links and sum their weights; e.g. weights 1 and 3 give a total of
     * 4.
     */
    public void setLinks(Link... links) {
        this.links.clear();
        totalWeight = 0f;
        for (Link l : links) {
            this.links.add(l);
            totalWeight += l.weight;
        }
    }
    
    public void setLinks(List<Link> links) {
        this.links.clear();
        totalWeight = 0f;
        for (Link l : links) {
            this.links.add(l);
            totalWeight += l.weight;
        }
    }
    
    public Waypoint pickRandomWaypoint(Random random) {
        // r lies in [0, totalWeight); walking the cumulative weights, with weights 1 and 3, r =
        // 0.8 picks the first link and r = 2.5 the second, for 25% and 75% odds.
        float r = random.nextFloat() * totalWeight; //pick a random number
        float w = 0f;
        
        //Iterate items until the w exceed r the first time, then pick it
        for (Link l : links) {
            w += l.weight;
            if (r <= w)
                return l.waypoint;
        }
        
        // Reached when there are no links, since the total is then 0 and the loop never runs.
        throw new IllegalStateException("Cannot pick next waypoint.");
    }
    
    @Override
    public void debugRender(Graphics g, GameWorld world, GameContainer gc) {
        super.debugRender(g, world, gc);
        
        //get center pos
        Vector2f myPos = getPos();
        float myX = myPos.x, myY = myPos.y;
        BoundingBox myBounds = getBounds();
        // Arrows join the centres of the bounding boxes where they exist, and the raw positions
        // otherwise.
        if (myBounds != null) {
            myX = myBounds.getCenterX(myPos);
            myY = myBounds.getCenterY(myPos);
        }
        
        //render a circle at my position
        g.setColor(Color.red);
        g.fillOval(myX - 5f, myY - 5f, 10f, 10f);
        
        for (Link link : links) {
            Waypoint next = link.waypoint;
            float weight = link.weight;
            
            Vector2f nextPos = next.getPos();
            float nextX = nextPos.x, nextY = nextPos.y;
            BoundingBox nextBounds = next.getBounds();
            if (nextBounds != null) {
                nextX = nextBounds.getCenterX(nextPos);
                nextY = nextBounds.getCenterY(nextPos);
            }
            
            //draw arrow from a->b
            
            g.setColor(Color.red);
            g.drawLine(myX, myY, nextX, nextY);
            
            float midX = (myX + nextX) / 2f, midY = (myY + nextY) / 2f;
            g.pushTransform();
                g.translate(midX, midY);
                g.scale(DEBUG_TEXT_SCALE, DEBUG_TEXT_SCALE);
                g.setColor(Color.red);
                // Shows the link's share of the total as a percentage; e.g. weight 1 of 4 prints
                // "25.0%".
                g.drawString(String.format("%.1f%%", weight * 100f / totalWeight), 0f, 0f);
            g.popTransform();

            
            //arrows
            float dx = nextX - myX, dy = nextY - myY;
            float l = (float) Math.sqrt(dx * dx + dy * dy);
            dx /= l;
            dy /= l;
            float px = dy, py = -dx;
            g.drawLine(midX + dx * 5f, midY + dy * 5f, midX - dx * 5f + px * 5f, midY - dy * 5f + py * 5f);
            g.drawLine(midX + dx * 5f, midY + dy * 5f, midX - dx * 5f - px * 5f, midY - dy * 5f - py * 5f);
        }
        
    }
    
    @Override
    public void setMapData(MapObjectData data) {
        // Without "linkTo", the only name is the placeholder "null_w", which is skipped, so the
        // waypoint gets no links.
        String linkTos = data.getProperty("linkTo", "null_w");
        StringTokenizer stLinkTos = new StringTokenizer(linkTos, ",");
        
        String linkWeights = data.getProperty("weight", "1.0");
        StringTokenizer stWeights = new StringTokenizer(linkWeights, ",");
        
        // Continue until there are no more tokens to read
        while (stLinkTos.hasMoreTokens() && stWeights.hasMoreTokens()) {
            String nextWaypoint = stLinkTos.nextToken().trim();
            // Every entry takes its weight, so junk data keeps the weights of later links in step
            float weight = Float.parseFloat(stWeights.nextToken());
            // Ignore junk data
            if (!nextWaypoint.equals("null_w"))
                linkDescriptors.add(new LinkDescriptor(nextWaypoint, weight));
        }
    }
}
