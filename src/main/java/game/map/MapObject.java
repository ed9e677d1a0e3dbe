package game.map;

/**
 * Provides a method to store map object data for each instance of the entity.
 */
public interface MapObject
{
    /**
     * Set the object attributes to the given values.
     * @param data The map object data
     */
    void setMapData(MapObjectData data);
}
