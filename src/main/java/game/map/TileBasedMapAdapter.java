/*
 * Exposes a GameMap to Slick's tile path finder on a grid of its own tileSize, which can differ
 * from the map's tiles. A cell is blocked when the mover's character collision box, placed at that
 * cell's position, overlaps a blocked map tile; moves cost 1 straight and about the square root of
 * two diagonally.
 */
package game.map;

import game.engine.BoundingBox;
import game.entities.Character;

import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.util.pathfinding.Mover;
import org.newdawn.slick.util.pathfinding.PathFindingContext;
import org.newdawn.slick.util.pathfinding.TileBasedMap;

public class TileBasedMapAdapter implements TileBasedMap
{
    private GameMap map;
    private float tileSize;
    
    public static class TileBasedMover implements Mover
    {
        private Character character;

        public TileBasedMover(Character character)
        {
            this.character = character;
        }

        public Character getCharacter()
        {
            return character;
        }
        
    }
    
    public TileBasedMapAdapter(GameMap map, float tileSize)
    {
        this.map = map;
        this.tileSize = tileSize;
    }
    
    /**
     * Each context's mover must be a TileBasedMover, or this cast throws.
     */
    private Character getCharacter(PathFindingContext ctx)
    {
        return ((TileBasedMover) ctx.getMover()).getCharacter();
    }

    /**
     * Cell (3, 2) with tileSize 16 gives (48, 32).
     */
    private Vector2f getPosition(int tx, int ty)
    {
        return new Vector2f(tx * tileSize, ty * tileSize);
    }
    
    public boolean blocked(PathFindingContext ctx, int tx, int ty)
    {
        Character character = getCharacter(ctx);
        BoundingBox cbb = character.getCollisionBox();
        
        Vector2f cpos = getPosition(tx, ty);
        if (map.isBlocked(cbb, cpos)) {
            return true;
        }
        
        return false;
    }

    public float getCost(PathFindingContext ctx, int tx, int ty)
    {
        int sx = ctx.getSourceX();
        int sy = ctx.getSourceY();
        // Diagonal only when both coordinates differ from the source.
        if (sx != tx && sy != ty) {
            return 1.4142135f;
        }
        else {
            return 1;
        }
    }

    public int getHeightInTiles()
    {
        // Truncates: a 100-pixel height with tileSize 32 gives 3 rows.
        return (int)(map.getBounds().getHeight() / tileSize);
    }

    public int getWidthInTiles()
    {
        return (int)(map.getBounds().getWidth() / tileSize);
    }

    public void pathFinderVisited(int x, int y)
    {}
    
}
