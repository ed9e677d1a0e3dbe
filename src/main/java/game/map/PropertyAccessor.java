package game.map;

/**
 * Gives access to named properties.
 */
public interface PropertyAccessor
{
    /**
     * @param name The property name
     * @param def The value to return when the property is not set
     * @return The property value, or def
     */
    String getProperty(String name, String def);
}
