package game.engine.loader;

import org.newdawn.slick.SlickException;
import org.newdawn.slick.util.xml.SlickXMLException;
import org.newdawn.slick.util.xml.XMLElement;
import org.newdawn.slick.util.xml.XMLElementList;
import org.newdawn.slick.util.xml.XMLParser;

/**
 * Reads a definition file through the ResourceLoader and hands each element of one name below the
 * root to a handler.
 */
public class AssetXMLLoader {
	
	/**
	 * Receives the elements of a definition file.
	 */
	public interface Handler {
		void handle(XMLElement element) throws SlickException;
	}
	
	/**
	 * Parses the file, checks its root element and handles every <code>elementName</code> child
	 * in document order.
	 * 
	 * @param file The definition file.
	 * @param rootName The expected name of the root element.
	 * @param elementName The name of the elements to handle.
	 * @param handler The handler for those elements.
	 * @throws SlickException if the file is missing, malformed or has another root, or the
	 * handler fails.
	 */
	public AssetXMLLoader(String file, String rootName, String elementName, Handler handler) throws SlickException {
		// All work happens in the constructor; the object keeps nothing afterwards.
		XMLElement root;
		try {
			root = new XMLParser().parse(file);
		} catch (RuntimeException e) {
			// The ResourceLoader throws a RuntimeException for a missing file.
			throw new SlickException("Could not read the definition file '" + file + "'.", e);
		}
		
		// The name match is case-sensitive. SlickXMLException is a SlickException, so the throws
		// clause covers it.
		if (!root.getName().equals(rootName)) {
			throw new SlickXMLException("The root element of '" + file + "' is '" +
					root.getName() + "', expecting '" + rootName + "'.");
		}
		
		// Only children of the root with exactly this name are handled; any others are ignored.
		XMLElementList elements = root.getChildrenByName(elementName);
		for (int i = 0; i < elements.size(); i++) {
			// A failing handler stops the loop, and elements handled before it stay handled.
			handler.handle(elements.get(i));
		}
	}
}
