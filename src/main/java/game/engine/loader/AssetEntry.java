package game.engine.loader;

/**
 * A named asset, as handed out when iterating an {@link AssetStore}.
 *
 * @param <T> The type of the asset.
 */
public class AssetEntry<T> {
	
	public final String key;
	public final T asset;
	
	/**
	 * key is the name the asset was stored under.
	 */
	public AssetEntry(String key, T asset) {
		this.key = key;
		this.asset = asset;
	}
}
