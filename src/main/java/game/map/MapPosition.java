package game.map;

/**
 * A tile position on the map.
 */
public class MapPosition
{
    public final int x;
    public final int y;

    /**
     * Tile indices, not pixels. No range check is made, so positions outside the map are kept.
     */
    public MapPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
