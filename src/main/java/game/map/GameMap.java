package game.map;

import game.engine.BoundingBox;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.geom.Line;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.tiled.TiledMap;

/**
 * A game map.
 * @see TiledMap
 */
public class GameMap
{
    /**
     * Constant names are lower case because a layer's "type" property must match them exactly:
     * Enum.valueOf is case-sensitive, so "Wall" is rejected.
     */
    public enum LayerType { ground, wall, occlusion, object, roof }

    private TiledMap map;
    /**
     * Every layer type has a list of layer indices, kept in map order, so lookups by type never
     * return null.
     */
    private EnumMap<LayerType, ArrayList<Integer>> layerMap;
    private ArrayList<MapObjectData> mapObjects;

    private BoundingBox goal;
    private BoundingBox bounds;

    /**
     * Load a new game map
     * @param map The tiled map
     * @throws MapException If a layer has an invalid type
     */
    public GameMap(TiledMap map) throws MapException
    {
        this.map = map;
        this.layerMap = new EnumMap<>(LayerType.class);
        this.mapObjects = new ArrayList<>();

        // prepare layer map
        for (LayerType type : LayerType.values()) {
            // Fill every type first, so loops over a type with no layers simply do nothing instead
            // of failing on null.
            layerMap.put(type, new ArrayList<Integer>());
        }
        
        // group map layers by their type
        for (int i = 0; i < map.getLayerCount(); i++) {
            // A layer without a "type" property counts as ground.
            String typeName = map.getLayerProperty(i, "type", "ground");
            try {
                LayerType type = Enum.valueOf(LayerType.class, typeName);
                layerMap.get(type).add(i);
            }
            catch (IllegalArgumentException e) {
                // Loading stops at the first unknown layer type, and the message names that type.
                throw new MapException(typeName + " is an invalid layer type.", e);
            }
        }

        // collect map object data
        int objectGroupCount = map.getObjectGroupCount();
        
        for (int group = 0; group < objectGroupCount; group++) {
            int objectCount = map.getObjectCount(group);
            
            for (int object = 0; object < objectCount; object++) {
                String name = map.getObjectName(group, object);
                String type = map.getObjectType(group, object);

                int x = map.getObjectX(group, object);
                int y = map.getObjectY(group, object);
                int width = map.getObjectWidth(group, object);
                int height = map.getObjectHeight(group, object);

                // The loop counters change on each pass, so the anonymous class below needs these
                // final copies to capture.
                final int groupID = group;
                final int objectID = object;

                // Properties are read from the TiledMap on each call, not copied, so later lookups
                // see the map's current values.
                PropertyAccessor properties = new PropertyAccessor() {
                    @Override
                    public String getProperty(String name, String def) {
                        return map.getObjectProperty(groupID, objectID, name, def);
                    }
                };                

                MapObjectData data = new MapObjectData(name, type, this, new BoundingBox(x, y, width, height), properties);

                mapObjects.add(data);
            }
        }

        // initialize boundaries
        goal = new BoundingBox(0, 0, 0, 0);
        // Size is in pixels; for example, 40x30 tiles of 32 px give 1280x960.
        bounds = new BoundingBox(0, 0, 
                map.getWidth() * map.getTileWidth(), 
                map.getHeight() * map.getTileHeight());
        
    }

    /**
     * Render the map layers of the given type that are inside the specified boundaries.
     * @param g The graphics instance to draw on
     * @param type    The layer type
     * @param bounds  The boundaries to render
     * @param pos      The reference position of the boundaries  
     */
    public void renderLayers(Graphics g, LayerType type, BoundingBox bounds, Vector2f pos)
    {
        for (int layerId : layerMap.get(type)) {
            renderLayer(g, layerId, bounds, pos);
        }
    }


    /**
     * Render the given layer of the map in the specified boundaries.
     * @param g The graphics instance to draw on
     * @param layerId The map layer id to render
     * @param bounds  The boundaries to render
     * @param pos      The reference position for the boundaries
     */
    public void renderLayer(Graphics g, int layerId, BoundingBox bounds, Vector2f pos)
    {
        
        // initialize rendering boundaries
        MapPosition from = mapPosition(bounds.getMinX(pos), bounds.getMinY(pos));
        // The +1 covers the partial tile left over when the view starts mid-tile; for example,
        // width 800 with 32 px tiles gives ceil(25)+1 = 26 columns.
        final int w = (int) Math.ceil(bounds.getWidth() / map.getTileWidth()) + 1;
        final int h = (int) Math.ceil(bounds.getHeight() / map.getTileHeight()) + 1;
        
        // TiledMap draws through Slick's current Graphics context, so g must be made current
        // first.
        Graphics.setCurrent(g);
        // Tiles are drawn at their world pixel position, so the caller's transform must already
        // map world to screen.
        map.render(
                from.x * map.getTileWidth(),
                from.y * map.getTileHeight(),
                from.x, from.y, w, h, layerId, false);

    }

    /**
     * Debug the given map layer tiles.
     * @param g The graphics instance to draw on
     * @param layerId The map layer id to render
     * @param bounds   The boundaries to render
     * @param pos       The reference position for the boundaries
     */
    public void debugRenderLayer(Graphics g, int layerId, BoundingBox bounds, Vector2f pos, Color color)
    {
        
        MapPosition from = mapPosition(bounds.getMinX(pos), bounds.getMinY(pos));
        float dx = map.getTileWidth();
        float dy = map.getTileHeight();
        
        Color outline = color;
        // A copy, so setting alpha does not change the caller's color.
        Color fill = new Color(color);
        fill.a = 0.2f;
        
        final int w = (int) Math.ceil(bounds.getWidth() / map.getTileWidth()) + 1;
        final int h = (int) Math.ceil(bounds.getHeight() / map.getTileHeight()) + 1;
        
        // mapPosition does not clamp, so both ends are clamped to the map here before getTileId
        // is called.
        int fromx = Math.max(0, from.x);
        int fromy = Math.max(0, from.y);
        int tox = Math.min(from.x + w, map.getWidth());
        int toy = Math.min(from.y + h, map.getHeight());
        
        for (int y = fromy; y < toy; y++) {
            for (int x = fromx; x < tox; x++) {
                // Tile id 0 means no tile in this cell.
                if (map.getTileId(x, y, layerId) != 0) {
                    g.setColor(fill);
                    g.fillRect(dx * x, dy * y, dx, dy);
                    g.setColor(outline);
                    g.drawRect(dx * x, dy * y, dx, dy);
                }
            }
        }
    }

    
    /**
     * Get the id of the layer with the given name.
     * @param name The layer name
     * @return The layer index
     */
    public int getLayerId(String name)
    {
        return map.getLayerIndex(name);
    }
    
    /**
     * Query the rectangle on the given position in the map to determine if it is
     * blocked by an obstacle.
     *
     * @param boundingBox The box to query
     * @param pos The reference position for the box
     * @return true if the rectangle is blocked
     */
    public boolean isBlocked(BoundingBox boundingBox, Vector2f pos)
    {
        MapPosition from = mapPosition(boundingBox.getMinX(pos), boundingBox.getMinY(pos));
        // subtract 0.01f to prevent intersections with neighbouring boxes
        MapPosition to = mapPosition(boundingBox.getMaxX(pos) - 0.01f, boundingBox.getMaxY(pos) - 0.01f);
        
        // Both ends are inclusive, and tiles outside the map count as blocked through
        // isTileBlocked.
        for (int x = from.x; x <= to.x; x++) {
            for (int y = from.y; y <= to.y; y++) {
                if (isTileBlocked(x, y)) {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Query all map tiles intersected by a line segment to determine if there is an obstacle in the way.
     *
     * @param line The line to query
     * @param tester The test routine for each tile that is traversed, may be null
     * @return true if any of the queried tile is blocked
     */
    public boolean isBlocked(Line line, BlockTester tester)
    {
        // compute from and to positions
        float x0 = line.getX1();
        float x1 = line.getX2();
        float y0 = line.getY1();
        float y1 = line.getY2();

        MapPosition pos0 = mapPosition(x0, y0);
        MapPosition pos1 = mapPosition(x1, y1);
        
        // initialize Bresenham's line tracing algorithm
        int startX = pos0.x;
        int startY = pos0.y;
        int endX = pos1.x;
        int endY = pos1.y;

        // Stepping along the longer axis visits one tile per step with no gaps.
        boolean steep = Math.abs(endY - startY) > Math.abs(endX - startX);

        if (steep) { // swap axis
            int tmp = startX; startX = startY; startY = tmp;
            tmp = endX; endX = endY; endY = tmp;
        }

        // Swapping makes x increase, so tiles may be tested from the end point back toward the
        // start, and the tester sees them in that order.
        if (startX > endX){ // get from left to right
            int tmp = startX; startX = endX; endX = tmp;
            tmp = startY; startY = endY; endY = tmp;
        }

        int deltaX = endX - startX;
        int deltaY = Math.abs(endY - startY);
        float error = 0;
        // If both ends fall in the same tile, this is 0f/0, which gives NaN without throwing; the
        // loop then runs once and y never steps.
        float deltaError = (float) deltaY / deltaX;
        int yStep = startY < endY ? 1 : -1;

        // trace the line
        for (int x = startX, y = startY; x <= endX; x++) {
            if (steep) {
                // The axes are swapped back before testing, so the tester always gets the tile
                // centre in pixels.
                if (isTileBlocked(y, x) || tester != null && tester.isBlocked(unmapPosition(y, x)))
                    return true;
            }
            else {
                if (isTileBlocked(x, y)  || tester != null && tester.isBlocked(unmapPosition(x, y)))
                    return true;
            }
            // bresenham coordinates
            error += deltaError;
            // The 0.5 threshold rounds y to the nearest tile; for example, (0,0) to (4,2) visits
            // (0,0),(1,1),(2,1),(3,2),(4,2).
            if (error >= 0.5f){
                y += yStep;
                error -= 1f;
            }
        }
        
        return false;
    }

    /**
     * Query the map for a blocking tile specified by the position vector.
     * @param pos The tile position
     * @return true if the queried tile is blocked, else false
     */
    public boolean isBlocked(Vector2f pos)
    {
        return isTileBlocked(mapPosition(pos.x, pos.y));
    }

    /**
     * Query the map for a blocking tile specified by the position.
     * @param pos The tile position
     * @return true if the queried tile is blocked, else false
     */
    public boolean isTileBlocked(MapPosition pos)
    {
        return isTileBlocked(pos.x, pos.y);
    }

    /**
     * Query the map for a blocking tile as specified by the given coordinates.
     * The method inspects the map layer with type <code>wall</code> and then <code>ground</code>
     * for the existence of a tile with the given coordinates.
     * @param x The tile x-coordinate
     * @param y The tile y-coordinate
     * @return true if the queried tile is blocked, else false
     */
    public boolean isTileBlocked(int x, int y)
    {
        // return blocked, if outside boundaries of map
        if (x < 0 || y < 0 || x >= map.getWidth() || y >= map.getHeight()) {
            // Anything outside the map counts as an obstacle.
            return true;
        }

        // test for wall tiles
        for (int layerId : layerMap.get(LayerType.wall)) {
            // A wall tile on any wall layer blocks, whatever the ground layers hold.
            if (map.getTileId(x, y, layerId) != 0)
                return true;
        }

        // check if there is a valid ground area
        for (int layerId : layerMap.get(LayerType.ground)) {
            // Free only if at least one ground layer has a tile here; a map with no ground layers
            // is blocked everywhere.
            if (map.getTileId(x, y, layerId) != 0)
                return false;
        }

        // no ground area specified
        return true;
    }


    /**
     * Convert position to map coordinates
     * @param x The x value of the position
     * @param y The y value of the position
     * @return The map position coordinates
     */
    private MapPosition mapPosition(float x, float y)
    {
        float tx = x / map.getTileWidth();
        float ty = y / map.getTileHeight();
        // Rounded down and not clamped, so a position outside the map gives a tile outside it on
        // every side.
        return new MapPosition((int) Math.floor(tx), (int) Math.floor(ty));
    }
    
    /**
     * Get the boundaries of the map.
     * The max values mark the upper boundaries of the map.
     * The min values mark the lower boundaries of the map.
     *
     * @return The map boundaries
     */
    public BoundingBox getBounds()
    {
        return bounds;
    }

    /**
     * Get the position and dimension of a tile. The origin of the bounding box is
     * at position 0,0 in the referential of the tile. 
     * @return The tile bounding box
     */
    public BoundingBox getTileBounds()
    {
        // Centred on the origin; for example, 32x32 tiles give (-16, -16, 32, 32).
        return new BoundingBox(-0.5f * map.getTileWidth(), -0.5f * map.getTileHeight(), map.getTileWidth(), map.getTileHeight());
    }
    
    /**
     * Convert a map position to an absolute position.
     * @param pos the map position
     * @return The absolute position at the center of a tile
     */
    public Vector2f getTilePos(Vector2f pos)
    {
        return alignPosition(pos);
    }
    
    /**
     * Returns a list of all objects on the map.
     * @return List of map object information
     */
    public List<MapObjectData> getObjects()
    {
        // The internal list is returned, so changes to it change the map's objects.
        return mapObjects;
    }
    
    /**
     * Get the goal area of the map.
     * @return The boundaries of the goal area
     */
    public BoundingBox getGoalBounds()
    {
        return goal;
    }
    
    /**
     * Set the goal area of the map.
     * @param goal The boundaries of the goal area
     */
    public void setGoalBounds(BoundingBox goal)
    {
        // Stored as given, without copying.
        this.goal = goal;
    }
    
    /**
     * Align the given position to the center of its tile.
     * @param pos The position to align
     * @return The aligned position at the center of the tile
     */
    public Vector2f alignPosition(Vector2f pos)
    {
        // For example, (40, 70) with 32 px tiles is tile (1, 2), which aligns to (48, 80).
        MapPosition p = mapPosition(pos.x, pos.y);
        return new Vector2f(
                (p.x + 0.5f) * map.getTileWidth(),
                (p.y + 0.5f) * map.getTileHeight());
    }
    

    /**
     * Align the map position into an actual position
     * @param x The x-coordinate of the position
     * @param y The y-coordinate of the position
     * @return  The position values
     */
    private Vector2f unmapPosition(int x, int y)
    {
        // Gives the pixel centre of tile (x, y), the same formula alignPosition uses.
        return new Vector2f(
                (x + 0.5f) * map.getTileWidth(),
                (y + 0.5f) * map.getTileHeight());
    }

    public int getLayerCount()
    {
        return map.getLayerCount();
    }
    
    public int getWidth()
    {
        return map.getWidth();
    }

    public int getHeight()
    {
        return map.getHeight();
    }
    
    /**
     * Unlike isBlocked, only the given layer is checked, and the area outside the map does not
     * block.
     */
    public boolean isLayerBlocked(int layerId, BoundingBox boundingBox, Vector2f pos)
    {
        MapPosition from = mapPosition(boundingBox.getMinX(pos), boundingBox.getMinY(pos));
        // subtract 0.01f to prevent intersections with neighbouring boxes
        MapPosition to = mapPosition(boundingBox.getMaxX(pos) - 0.01f, boundingBox.getMaxY(pos) - 0.01f);
        
        for (int x = from.x; x <= to.x; x++) {
            for (int y = from.y; y <= to.y; y++) {
                if (isLayerTileBlocked(layerId, x, y)) {
                    return true;
                }
            }
        }
        
        return false;
        
    }

    private boolean isLayerTileBlocked(int layerId, int x, int y)
    {
        // return not blocked, if outside boundaries of map
        if (x < 0 || y < 0 || x >= map.getWidth() || y >= map.getHeight()) {
            return false;
        }
        if (map.getTileId(x, y, layerId) != 0) 
            return true;
        else 
            return false;
    }
}
