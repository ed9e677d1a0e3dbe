package game.map;

import org.newdawn.slick.geom.Vector2f;

/**
 * An extra test for the tiles traversed by {@link GameMap#isBlocked(org.newdawn.slick.geom.Line, BlockTester)}.
 */
public interface BlockTester
{
    /**
     * @param pos The centre of the tile, in pixels
     * @return true if the tile is to count as blocked
     */
    boolean isBlocked(Vector2f pos);
}
