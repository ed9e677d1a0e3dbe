package game.engine.loader;

import org.newdawn.slick.geom.Vector2f;

/**
 * An extension to the regular {@link AssetStore} instance that can parse basic types and arrays.
 */
public class PropertyStore extends AssetStore<String> {

	/**
	 * Attempt to parse a vector property.
	 * 
	 * @param name property name.
	 * @param xDef default x.
	 * @param yDef default y.
	 * @return value or default.
	 */
	public Vector2f getVector(String name, float xDef, float yDef) {
		// Missing property yields the two defaults as a two-element array; a stored value with any
		// other element count returns null, not the defaults.
		float[] vecArray = getFloatArray(name, xDef, yDef);
		if (vecArray.length == 2)
			return new Vector2f(vecArray[0], vecArray[1]);
		else
			return null;
	}

	/**
	 * Attempt to parse a vector property.
	 * 
	 * @param name name of property.
	 * @return property value.
	 */
	public Vector2f getVector(String name) {
		// Throws NullPointerException when the property is missing, since getFloatArray returns
		// null; a count other than two returns null.
		float[] vecArray = getFloatArray(name);
		if (vecArray.length == 2)
			return new Vector2f(vecArray[0], vecArray[1]);
		else
			return null;
	}

	/**
	 * Attempt to parse a property as an integer.
	 * 
	 * @param name property name.
	 * @return property value.
	 */
	public int getInt(String name) {
		// A missing property passes null to parseInt, which throws NumberFormatException; there is
		// no fallback here.
		return Integer.parseInt(get(name));
	}

	/**
	 * Attempt to parse a property as an integer.
	 * 
	 * @param name property name.
	 * @param def default value to return on failure.
	 * @return value or default.
	 */
	public int getInt(String name, int def) {
		// The default is only used when the property is absent; a present but malformed value
		// still throws NumberFormatException.
		return Integer.parseInt(get(name, String.valueOf(def)));
	}

	/**
	 * Attempt to parse a property as a float.
	 * 
	 * @param name property name.
	 * @return property value.
	 */
	public float getFloat(String name) {
		return Float.parseFloat(get(name));
	}

	/**
	 * Attempt to parse a property as a float.
	 * 
	 * @param name property name.
	 * @param def default value to return on failure.
	 * @return value or default.
	 */
	public float getFloat(String name, float def) {
		// As with getInt, the default covers only an absent property, not a value that fails to
		// parse.
		return Float.parseFloat(get(name, String.valueOf(def)));
	}

	/**
	 * Attempt to parse a property as a boolean.
	 * 
	 * @param name property name.
	 * @return property value.
	 */
	public boolean getBoolean(String name) {
		// parseBoolean never throws: null or any text other than "true" (case-insensitive) gives
		// false.
		return Boolean.parseBoolean(get(name));
	}

	/**
	 * Attempt to parse a property as a boolean.
	 * 
	 * @param name property name.
	 * @param def default value to return on failure.
	 * @return value or default.
	 */
	public boolean getBoolean(String name, boolean def) {
		// Any present value other than "true" yields false, even when the default is true.
		return Boolean.parseBoolean(get(name, String.valueOf(def)));
	}

	/**
	 * Parses a string as an array, where the array elements are separated by commas.
	 * 
	 * @param name property name.
	 * @return array of parsed elements.
	 */
	public String[] getArray(String name) {
		String raw = get(name);
		if (raw == null)
			return null;
		// The regex also swallows whitespace around each comma, so "1 , 2" gives "1" and "2".
		// Trailing empty elements are dropped by split, but an empty value still yields one empty
		// element.
		return raw.split("\\s*,\\s*");
	}

	/**
	 * Parses a string as an array, where the array elements are separated by commas.
	 * 
	 * @param name property name.
	 * @param def default array to return on failure.
	 * @return parsed array, or the given default array if parsing fails.
	 */
	public String[] getArray(String name, String... def) {
		String raw = get(name);
		if (raw == null)
			return def;
		// The default is returned only for an absent property; an empty string still splits into a
		// single empty element.
		return raw.split("\\s*,\\s*");
	}

	/**
	 * Parses a string as an integer array, where the array elements are separated by commas.
	 * 
	 * @param name property name.
	 * @return array of parsed elements.
	 */
	public int[] getIntArray(String name) {
		String[] raw = getArray(name);
		if (raw == null)
			return null;
		int[] ret = new int[raw.length];
		for (int i = 0; i < raw.length; i++)
			ret[i] = Integer.parseInt(raw[i]);
		return ret;
	}

	/**
	 * Parses a string as an integer array, where the array elements are separated by commas.
	 * 
	 * @param name property name.
	 * @param def default array to return on failure.
	 * @return parsed array, or the given default array if parsing fails.
	 */
	public int[] getIntArray(String name, int... def) {
		String[] raw = getArray(name);
		if (raw == null)
			return def;
		int[] ret = new int[raw.length];
		for (int i = 0; i < raw.length; i++)
			ret[i] = Integer.parseInt(raw[i]);
		return ret;
	}

	/**
	 * Parses a string as a float array, where the array elements are separated by commas.
	 * 
	 * @param name property name.
	 * @return array of parsed elements.
	 */
	public float[] getFloatArray(String name) {
		String[] raw = getArray(name);
		if (raw == null)
			return null;
		float[] ret = new float[raw.length];
		for (int i = 0; i < raw.length; i++)
			ret[i] = Float.parseFloat(raw[i]);
		return ret;
	}

	/**
	 * Parses a string as a float array, where the array elements are separated by commas.
	 * 
	 * @param name property name.
	 * @param def default array to return on failure.
	 * @return parsed array, or the given default array if parsing fails.
	 */
	public float[] getFloatArray(String name, float... def) {
		String[] raw = getArray(name);
		// The default varargs array is returned as is, so a caller mutating the result mutates its
		// own default.
		if (raw == null)
			return def;
		float[] ret = new float[raw.length];
		for (int i = 0; i < raw.length; i++)
			ret[i] = Float.parseFloat(raw[i]);
		return ret;
	}

	/**
	 * Parses a string as a boolean array, where the array elements are separated by commas.
	 * 
	 * @param name property name.
	 * @return array of parsed elements.
	 */
	public boolean[] getBooleanArray(String name) {
		String[] raw = getArray(name);
		if (raw == null)
			return null;
		boolean[] ret = new boolean[raw.length];
		for (int i = 0; i < raw.length; i++)
			ret[i] = Boolean.parseBoolean(raw[i]);
		return ret;
	}

	/**
	 * Parses a string as a boolean array, where the array elements are separated by commas.
	 * 
	 * @param name property name.
	 * @param def default array to return on failure.
	 * @return parsed array, or the given default array if parsing fails.
	 */
	public boolean[] getBooleanArray(String name, boolean... def) {
		String[] raw = getArray(name);
		if (raw == null)
			return def;
		boolean[] ret = new boolean[raw.length];
		for (int i = 0; i < raw.length; i++)
			ret[i] = Boolean.parseBoolean(raw[i]);
		return ret;
	}
}
