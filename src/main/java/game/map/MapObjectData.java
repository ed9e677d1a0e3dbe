package game.map;

import game.engine.BoundingBox;

/**
 * Hold information about an existing object of the map.
 */
public class MapObjectData implements PropertyAccessor
{
    private final String name;
    private final String type;
    private final BoundingBox rectangle;
    private final PropertyAccessor properties;
    private final GameMap map;
    
    
    /**
     * Create a new map object information.
     * @param name The object name
     * @param type The object type
     * @param map The map where the object appears
     * @param boundingBox The object boundaries
     * @param properties The property accessor instance
     */
    MapObjectData(String name, String type, GameMap map, BoundingBox boundingBox, PropertyAccessor properties)
    {
        this.name = name;
        this.type = type;
        this.map = map;
        this.rectangle = boundingBox;
        this.properties = properties;
    }

    /**
     * Get the parent map
     * @return The parent map of this object
     */
    public GameMap getMap()
    {
        return map;
    }
    
    /**
     * Get the name of the object
     * @return The name of the object
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * Get the type of the object
     * @return The type of the object
     */
    public String getType()
    {
        return type;
    }
    
    /**
     * Get the position and dimension of the object
     * @return The boundary of the object
     */
    public BoundingBox getRectangle()
    {
        return rectangle;
    }

    /**
     * Check if this object has the given type or name
     * @param id The type or name the object should have
     * @return <code>true</code> if the object has the type or name
     */
    public boolean isTypeOrName(String id)
    {
        // Matching ignores case and accepts either the type or the name.
        return type.equalsIgnoreCase(id) || name.equalsIgnoreCase(id);
    }

    public String getProperty(String name, String def)
    {
        return properties.getProperty(name, def);
    }

    public int getIntProperty(String name, int def)
    {
        // A missing property gives def; a value that is present but not an integer throws
        // NumberFormatException.
        return Integer.parseInt(getProperty(name, String.valueOf(def)));
    }
    
    public float getFloatProperty(String name, float def) 
    {
        // A value that is present but malformed throws NumberFormatException.
        return Float.parseFloat(getProperty(name, String.valueOf(def)));
    }
    
    public boolean getBooleanProperty(String name, boolean def)
    {
        // Never throws: any value other than "true", ignoring case, reads as false.
        return Boolean.parseBoolean(getProperty(name, String.valueOf(def)));
    }
    
}
