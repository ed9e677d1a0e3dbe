package game.engine.loader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents a generic store for assets.
 *
 * @param <T> The type of assets contained in this store.
 */
public class AssetStore<T> implements Iterable<AssetEntry<T>> {

	private HashMap<String, T> store;
	
	/**
	 * Only subclasses and classes in this package can create a store, so outside code can read
	 * assets but never register them.
	 */
	protected AssetStore() {
		store = new HashMap<String, T>();
	}
	
	/**
	 * Adds an asset with a name.
	 * Asset names are case-insensitive.
	 * 
	 * @param id The id of the asset being added.
	 * @param asset The asset being added.
	 */
	protected void add(String id, T asset) {
		// Keys are lowercased on the way in and on every lookup, so "Player" and "player" name the
		// same slot and collide here.
		id = id.toLowerCase();
		
		// Registering a name twice is an error rather than an overwrite, so a second definition
		// with the same name fails the whole load.
		if (store.containsKey(id)) {
			throw new LoaderException("Asset with id " + id + " is already present " +
					"in asset store.");
		}
		
		store.put(id, asset);
	}
	
	/**
	 * Gets an asset by name.
	 * Asset names are case-insensitive.
	 * 
	 * @param id The id of the asset being retrieved.
	 * @return The asset, or <code>null</code> if an asset with given name could
	 * not be found.
	 */
	public T get(String id) {
		return store.get(id.toLowerCase());
	}
	
	/**
	 * Gets an asset by name with a specified default value if the asset could not be found.
	 * Asset names are case-insensitive.
	 * 
	 * @param id The id of the asset being retrieved.
	 * @return The asset, or <code>def</code> if an asset with given name could
	 * not be found.
	 */
	public T get(String id, T def) {
		// Checking containsKey instead of comparing get with null means an asset stored as null is
		// returned as null, not replaced by def.
		id = id.toLowerCase();
		
		if (store.containsKey(id)) {
			return store.get(id);
		} else {
			return def;
		}
	}
	
	
	/**
	 * Returns whether an asset with a given name is contained in the store.
	 * Asset names are case-insensitive.
	 * 
	 * @param id The id of the asset being tested for.
	 * @return Whether the asset is contained in the asset store.
	 */
	public boolean contains(String id) {
		return store.containsKey(id.toLowerCase());
	}
	
	/**
	 * Produces an iterator for the asset store.
	 * Iterator does not support the remove() operation.
	 */
	public Iterator<AssetEntry<T>> iterator() {
		// The view wraps the live entry set, so adding assets while iterating fails as HashMap
		// iteration does. The order is the hash order, not the order of insertion.
		final Iterator<Map.Entry<String, T>> it = store.entrySet().iterator();
		return new Iterator<AssetEntry<T>>() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public AssetEntry<T> next() {
				Map.Entry<String, T> entry = it.next();
				// Each call builds a new entry, so the key handed out is the lowercased stored
				// key, not the id as it was first written.
				return new AssetEntry<T>(entry.getKey(), entry.getValue());
			}

			public void remove() {
				throw new UnsupportedOperationException("Removing assets during " +
						"runtime is not supported.");
			}
		};
	}
	
	/**
	 * Returns whether the store is empty.
	 *
	 * @return Whether the asset store is empty.
	 */
	public boolean isEmpty() {
		return store.isEmpty();
	}
	
	/**
	 * Returns the number of items in the store.
	 * 
	 * @return The size of the asset store.
	 */
	public int size() {
		return store.size();
	}
}
