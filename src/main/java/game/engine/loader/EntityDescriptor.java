package game.engine.loader;

import game.engine.BoundingBox;

import org.newdawn.slick.Animation;
import org.newdawn.slick.Font;
import org.newdawn.slick.openal.Audio;
import org.newdawn.slick.particles.ConfigurableEmitter;

/**
 * Describes an entity as defined in entities.xml: its name, scale and the assets and properties
 * that every entity created from it shares.
 */
public class EntityDescriptor {
	
	public final String name;
	/**
	 * Stays 1 unless set after construction.
	 */
	public float scale = 1.0f;
	
	/**
	 * The store references are final, but their contents can still change and are shared by
	 * everything holding this descriptor.
	 */
	public final AssetStore<Animation> animations = new AssetStore<Animation>();
	public final AssetStore<BoundingBox> boundingBoxes = new AssetStore<BoundingBox>();
	public final AssetStore<ConfigurableEmitter> particleEmitters = new AssetStore<ConfigurableEmitter>();
	public final AssetStore<Audio> sounds = new AssetStore<Audio>();
	public final AssetStore<Font> fonts = new AssetStore<Font>();
	public final PropertyStore properties = new PropertyStore();
	
	public EntityDescriptor(String name) {
		this.name = name;
	}
}
