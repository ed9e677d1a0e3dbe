/*
 * Slick exception GameMap throws when a layer's type property matches no LayerType, with the parse
 * error as cause.
 */
package game.map;

import org.newdawn.slick.SlickException;

public class MapException extends SlickException
{
    private static final long serialVersionUID = 1L;

    public MapException(String message)
    {
        super(message);
    }

    public MapException(String message, Throwable e)
    {
        super(message, e);
    }
}
