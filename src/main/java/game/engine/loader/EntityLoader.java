/*
 * Loads a game's asset definitions from a directory of XML files into case-insensitive, name-keyed
 * stores and then builds entities from them by reflection. The constructor runs one loader per
 * file in a fixed order, so each file refers only to names filled in by earlier files: types,
 * sprite sheets, animations, sounds, fonts, particle emitters, bounding boxes and finally
 * entities. Each entity definition becomes an EntityDescriptor that holds entity-local aliases for
 * the shared assets. The create method later passes that descriptor to the public constructor
 * recorded for the entity's type. Any SlickException raised while loading ends the constructor
 * with a LoaderException.
 */
package game.engine.loader;

import game.engine.BaseEntity;
import game.engine.BoundingBox;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.newdawn.slick.AngelCodeFont;
import org.newdawn.slick.Animation;
import org.newdawn.slick.Color;
import org.newdawn.slick.Font;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.SpriteSheet;
import org.newdawn.slick.openal.Audio;
import org.newdawn.slick.openal.AudioLoader;
import org.newdawn.slick.particles.ConfigurableEmitter;
import org.newdawn.slick.particles.ParticleIO;
import org.newdawn.slick.util.ResourceLoader;
import org.newdawn.slick.util.xml.SlickXMLException;
import org.newdawn.slick.util.xml.XMLElement;
import org.newdawn.slick.util.xml.XMLElementList;

/**
 * Represents a complex asset loader that loads entities,
 * entity definitions, and other contained asset definitions.
 * <p>
 * Asset accessors in this class may only be used for property definition,
 * not for initializing entities.
 * <p>
 * This class loads the following files from a definition folder:
 * <ul>
 * <li>types.xml</li>
 * <li>entities.xml</li>
 * <li>fonts.xml</li>
 * <li>sounds.xml</li>
 * <li>particleemitters.xml</li>
 * <li>boundingboxes.xml</li>
 * <li>spritesheets.xml</li>
 * <li>animations.xml</li>
 * </ul>
 * When an EntityLoader is created, it must be provided a directory
 * from which to load these files. This directory must contain all
 * of the files in this list.
 * 
 * @see BaseEntity
 */
public class EntityLoader {
	
	/**
	 * Keyed by entity name; a descriptor is added only after all of its entity's child nodes are
	 * checked, and the same descriptor object goes to every entity that create builds under that
	 * name.
	 */
	private AssetStore<EntityDescriptor> entityDescriptors;
	/**
	 * Keyed by type name from types.xml; each value is the public constructor of a BaseEntity
	 * subclass that takes a single EntityDescriptor.
	 */
	private AssetStore<Constructor<? extends BaseEntity>> typeConstructors;
	/**
	 * Maps entity name to type name, which lets create find the constructor without storing it in
	 * the descriptor.
	 */
	private AssetStore<String> entityTypes;
	
	/**
	 * Shared assets keyed by their global names; entity definitions refer to these names and store
	 * the same instances under their own aliases.
	 */
	private AssetStore<SpriteSheet> spriteSheets;
	private AssetStore<Animation> animations;
	private AssetStore<Audio> sounds;
	private AssetStore<Font> fonts;
	private AssetStore<ConfigurableEmitter> emitters;
	
	/**
	 * Boxes exactly as read from boundingboxes.xml; entities receive scaled copies, so these keep
	 * their unscaled size.
	 */
	private AssetStore<BoundingBox> boundingBoxes;
	
	/**
	 * Creates a new EntityLoader with assets loaded from a directory.
	 * 
	 * @param path The directory from which to load asset files (e.g. entities.xml)
	 */
	public EntityLoader(String path) {
		// All stores must exist before loading starts, because each handler writes into its own
		// store and reads from the stores of earlier files.
		entityDescriptors = new AssetStore<EntityDescriptor>();
		typeConstructors = new AssetStore<Constructor<? extends BaseEntity>>();
		entityTypes = new AssetStore<String>();
		
		spriteSheets = new AssetStore<SpriteSheet>();
		animations = new AssetStore<Animation>();
		sounds = new AssetStore<Audio>();
		fonts = new AssetStore<Font>();
		emitters = new AssetStore<ConfigurableEmitter>();
		
		boundingBoxes = new AssetStore<BoundingBox>();
		
		try {
			// The order follows the dependencies: loadEntities checks typeConstructors, and
			// loadAnimations and loadFonts look up spriteSheets, so moving a call above the one it
			// depends on would make every reference fail as missing. A duplicate name in any file
			// throws an unchecked LoaderException from AssetStore.add, and that exception passes
			// through without the wrapping below.
			loadEntityTypes(path + File.separator + "types.xml");
			loadSpriteSheets(path + File.separator + "spritesheets.xml");
			loadAnimations(path + File.separator + "animations.xml");
			loadSounds(path + File.separator + "sounds.xml");
			loadFonts(path + File.separator + "fonts.xml");
			loadParticleEmitters(path + File.separator + "particleemitters.xml");
			loadBoundingBoxes(path + File.separator + "boundingboxes.xml");
			loadEntities(path + File.separator + "entities.xml");
		} catch (SlickException e) {
			// The first failing loader call skips all later ones, and the constructor does not
			// complete, so no partly loaded instance is returned.
			throw new LoaderException("Asset loading could not be completed.", e);
		}
	}
	
	/**
	 * Retrieves a sprite sheet by name.
	 * 
	 * @param id The identifier of the sprite sheet.
	 * @return The sprite sheet.
	 */
	public SpriteSheet getSpriteSheet(String id) {
		// Lookups lowercase the id and return null for unknown names; for animations and sounds,
		// the returned instance is the same object that descriptors store under their aliases.
		return spriteSheets.get(id);
	}
	
	/**
	 * Retrieves an animation by name.
	 * 
	 * @param id The identifier of the animation.
	 * @return The animation.
	 */
	public Animation getAnimation(String id) {
		return animations.get(id);
	}
	
	
	/**
	 * Retrieves a sound by name.
	 * 
	 * @param id The identifier of the sound.
	 * @return The sound.
	 */
	public Audio getSound(String id) {
		return sounds.get(id);
	}
	
	/**
	 * Retrieves a descriptor by name.
	 * 
	 * @param id The identifier of the descriptor.
	 * @return The descriptor, or <code>null</code> if a descriptor with
	 * given name could not be found.
	 */
	public EntityDescriptor getEntityDescriptor(String id) {
		// This is the same descriptor instance that create passes to each entity, so changes to it
		// are seen by later creations.
		return entityDescriptors.get(id);
	}
	
	/**
	 * Creates a new entity from its descriptor.
	 * 
	 * @param name The name of the entity, as defined in entities.xml
	 * @return The entity created from the entity asset definition file.
	 */
	public BaseEntity create(String name) {
		// An unknown name gives a null type and so a null constructor; the descriptor check below
		// rejects that case before the constructor is used, because a descriptor exists only for
		// an entity whose type was validated.
		String type = entityTypes.get(name);
		Constructor<? extends BaseEntity> constructor =
			(type == null ? null : typeConstructors.get(type));
		
		EntityDescriptor descriptor = entityDescriptors.get(name);
		
		if (descriptor == null) {
			throw new LoaderException("No entity named '" + name + "' could " +
					"be found.");
		}
		
		try {
		
			// Each call makes a new entity, but all entities of one name receive the same
			// descriptor object.
			return constructor.newInstance(descriptor);
			
		} catch (InstantiationException e) {
			// Raised when the type's class is abstract.
			throw new LoaderException("Could not instantiate abstract entity of " +
					"type '" + type + "' for '" + name + "'.", e);
		} catch (IllegalAccessException e) {
			throw new LoaderException("Could not access the requested constructor " +
					"of '" + type + "' for '" + name + "'.", e);
		} catch (IllegalArgumentException e) {
			throw new LoaderException("Entity constructor of '" + type + "' " +
					"requires unexpected arguments for '" + name + "'.", e);
		} catch (InvocationTargetException e) {
			// Wraps any exception thrown inside the entity's own constructor; the original stays
			// reachable as the cause.
			throw new LoaderException("Entity constructor of '" + type + "' " +
					"caused an exception for '" + name + "'.", e);
		} catch (ExceptionInInitializerError e) {
			throw new LoaderException("Failed to initialize entity type '" + type +
					"' for '" + name + "'.", e);
		}
	}

	/**
	 * Registers one descriptor per entity element; the type check reads typeConstructors, and
	 * every asset kind an entity refers to must already be loaded when this runs.
	 */
	@SuppressWarnings("unchecked")
	private void loadEntities(String file) throws SlickException {
		new AssetXMLLoader(file, "entities", "entity", new AssetXMLLoader.Handler() {
			public void handle(XMLElement node) throws SlickException {
				String name = node.getAttribute("name");
				String type = node.getAttribute("type");
				
				// The type name is matched ignoring case, like every store lookup.
				if (!typeConstructors.contains(type)) {
					throw new SlickException("The entity '" + name + "' refers to" +
							" the type '" + type + "', which does not exist.");
				}
				
				// Recorded before the children are validated; if a later check throws, the name
				// has a type but no descriptor, and create then reports it as an unknown entity.
				entityTypes.add(name, type);
				EntityDescriptor descriptor = new EntityDescriptor(name);
				
				// Scale
				float scale = 1.0f;
				// Scale is read before the other children so that bounding boxes listed ahead of
				// the scale node are still scaled; only the first scale node counts. A missing
				// attribute defaults to 1.0, so numerator 3 with denominator 2 gives 1.5,
				// numerator 0.5 alone gives 0.5, and a zero denominator gives infinity rather than
				// an error.
				XMLElementList scaleList = node.getChildrenByName("scale");
				if (scaleList.size() != 0) {
					XMLElement scaleNode = scaleList.get(0);
					
					double numerator = scaleNode.getDoubleAttribute("numerator", 1.0);
					double denominator = scaleNode.getDoubleAttribute("denominator", 1.0);
					scale = (float) (numerator / denominator);
					descriptor.scale = scale;
				}
				
				// Each child is dispatched by its tag; scale was handled above and is skipped
				// here, and any other unknown tag rejects the entity.
				XMLElementList childNodeList = node.getChildren();				
				for (int i = 0; i < childNodeList.size(); i++) {
					XMLElement childNode = childNodeList.get(i);
					
					if (childNode.getName().equals("animations")) {
						XMLElementList animationNodeList = childNode.getChildrenByName("animation");
						for (int j = 0; j < animationNodeList.size(); j++) {
							XMLElement animationNode = animationNodeList.get(j);
							
							// The name attribute is the alias local to this entity and reference
							// is the global animation name, so name="walk" with
							// reference="hero_walk" stores hero_walk's Animation under walk; that
							// instance is shared with every other entity that uses the same
							// reference.
							String animationName = animationNode.getAttribute("name");
							String animationReference = animationNode.getAttribute("reference");
							
							if (!animations.contains(animationReference)) {
								throw new SlickException("Entity '" + name + "' referenced the " +
										"animation '" + animationReference +
										"', which does not exist.");
							}
							
							
							descriptor.animations.add(animationName, animations.get(animationReference));
						}
					} else if (childNode.getName().equals("sounds")) {
						XMLElementList soundNodeList = childNode.getChildrenByName("sound");
						for (int j = 0; j < soundNodeList.size(); j++) {
							XMLElement soundNode = soundNodeList.get(j);
							
							// Sounds, fonts and particle emitters follow the same
							// alias-to-global-name pattern as animations, and each is checked
							// against its own store first.
							String soundName = soundNode.getAttribute("name");
							String soundReference = soundNode.getAttribute("reference");
							
							if (!sounds.contains(soundReference)) {
								throw new SlickException("Entity '" + name + "' referenced the " +
										"sound '" + soundReference +
										"', which does not exist.");
							}
							
							descriptor.sounds.add(soundName, sounds.get(soundReference));
						}
					} else if (childNode.getName().equals("fonts")) {
						XMLElementList fontNodeList = childNode.getChildrenByName("font");
						for (int j = 0; j < fontNodeList.size(); j++) {
							XMLElement fontNode = fontNodeList.get(j);
							
							String fontName = fontNode.getAttribute("name");
							String fontReference = fontNode.getAttribute("reference");
							
							if (!fonts.contains(fontReference)) {
								throw new SlickException("Entity '" + name + "' referenced the " +
										"font '" + fontReference +
										"', which does not exist.");
							}
							
							descriptor.fonts.add(fontName, fonts.get(fontReference));
						}
					} else if (childNode.getName().equals("boundingboxes")) {
						XMLElementList boundingboxNodeList = childNode.getChildrenByName("boundingbox");
						for (int j = 0; j < boundingboxNodeList.size(); j++) {
							XMLElement boundingboxNode = boundingboxNodeList.get(j);
							
							String boundingboxName = boundingboxNode.getAttribute("name");
							String boundingboxReference = boundingboxNode.getAttribute("reference");
							
							if (!boundingBoxes.contains(boundingboxReference)) {
								throw new SlickException("Entity '" + name + "' referenced the " +
										"bounding box '" + boundingboxReference +
										"', which does not exist.");
							}
							
							// The stored box is copied rather than shared, with its position and
							// size multiplied by the entity's scale: at scale 0.5, a box 16 wide
							// and 32 high becomes 8 by 16, while the entry in boundingBoxes stays
							// 16 by 32.
							BoundingBox box = boundingBoxes.get(boundingboxReference);
							BoundingBox scaledBox = new BoundingBox(
									scale * box.getMinX(0, 0), scale * box.getMinY(0, 0),
									scale * box.getWidth(), scale * box.getHeight());
							
							descriptor.boundingBoxes.add(boundingboxName, scaledBox);
						}
					} else if (childNode.getName().equals("particleemitters")) {
						XMLElementList particleemitterNodeList = childNode.getChildrenByName("particleemitter");
						for (int j = 0; j < particleemitterNodeList.size(); j++) {
							XMLElement particleemitterNode = particleemitterNodeList.get(j);
							
							String particleemitterName = particleemitterNode.getAttribute("name");
							String particleemitterReference = particleemitterNode.getAttribute("reference");
							
							if (!emitters.contains(particleemitterReference)) {
								throw new SlickException("Entity '" + name + "' referenced the " +
										"particle emitter '" + particleemitterReference +
										"', which does not exist.");
							}
							
							descriptor.particleEmitters.add(particleemitterName, emitters.get(particleemitterReference));
						}
					} else if (childNode.getName().equals("properties")) {
						XMLElementList propertyNodeList = childNode.getChildrenByName("property");
						for (int j = 0; j < propertyNodeList.size(); j++) {
							XMLElement propertyNode = propertyNodeList.get(j);
							
							// Properties are plain strings with no reference check; their meaning
							// is left to whatever reads the descriptor.
							String key = propertyNode.getAttribute("key");
							String value = propertyNode.getAttribute("value");
							
							descriptor.properties.add(key, value);
						}
					} else if (!childNode.getName().equals("scale")) {
						// Reached only for tags other than the handled ones and scale.
						throw new SlickXMLException("Invalid entity child node '" +
								childNode.getName() + "' for '" + name + "'. " +
								"Expecting one of animations, sounds, boundingboxes, " +
								"particleemitters or properties.");
					}
				}
				
				// Added last, so a descriptor exists only for entities whose children all passed.
				entityDescriptors.add(name, descriptor);
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void loadBoundingBoxes(String file) throws SlickException {
		// Each entry becomes an unscaled BoundingBox built from its x, y, width and height
		// attributes, read as doubles and narrowed to float.
		new AssetXMLLoader(file, "boundingboxes", "boundingbox", new AssetXMLLoader.Handler() {
			public void handle(XMLElement node) throws SlickException {
				String name = node.getAttribute("name");
				float x = (float) node.getDoubleAttribute("x");
				float y = (float) node.getDoubleAttribute("y");
				float w = (float) node.getDoubleAttribute("width");
				float h = (float) node.getDoubleAttribute("height");
				
				boundingBoxes.add(name, new BoundingBox(x, y, w, h));
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void loadParticleEmitters(String file) throws SlickException {
		// Each emitter starts from a configuration file read through ParticleIO and is then
		// adjusted by optional child nodes before it is stored.
		new AssetXMLLoader(file, "particleemitters", "particleemitter", new AssetXMLLoader.Handler() {
			public void handle(XMLElement node) throws SlickException {
				String name = node.getAttribute("name");
				String confFile = node.getAttribute("conffile");
				
				// try-with-resources closes the configuration stream once the emitter is read or
				// the handler throws.
				try (InputStream in = ResourceLoader.getResourceAsStream(confFile)) {
					ConfigurableEmitter emitter = ParticleIO.loadEmitter(in);
					XMLElementList settingNodeList = node.getChildren();
					for (int i = 0; i < settingNodeList.size(); i++) {
						XMLElement settingNode = settingNodeList.get(i);
						
						// Replaces the image name that came from the configuration file.
						if (settingNode.getName().equals("particleimage")) {
							emitter.setImageName(settingNode.getAttribute("img"));
						} else if (settingNode.getName().equals("colors")) {
							// A colors node replaces the emitter's whole color list with its color
							// nodes in document order, so an empty colors node leaves an empty
							// list, and a later colors node overrides an earlier one.
							ArrayList<ConfigurableEmitter.ColorRecord> colors = new ArrayList<ConfigurableEmitter.ColorRecord>();
							
							XMLElementList colorNodeList = settingNode.getChildren();
							for (int j = 0; j < colorNodeList.size(); j++) {
								XMLElement colorNode = colorNodeList.get(j);
								
								if (!colorNode.getName().equals("color")) {
									throw new SlickXMLException("Invalid node '" + colorNode.getName() + "' " +
											"for '" + name + "'. Expecting a 'color' node.");
								}
								
								float pos = (float) colorNode.getDoubleAttribute("pos");
								float r = (float) colorNode.getDoubleAttribute("r");
								float g = (float) colorNode.getDoubleAttribute("g");
								float b = (float) colorNode.getDoubleAttribute("b");
								
								// ColorRecord is an inner class of ConfigurableEmitter, so it
								// needs the emitter instance; r, g and b go to the float Color
								// constructor here, unlike the integer channels of sprite sheet
								// transparency.
								colors.add(emitter.new ColorRecord(pos, new Color(r, g, b)));
							}
							
							emitter.colors = colors;
						} else {
							throw new SlickXMLException("Invalid emitter setting node '" + settingNode.getName() + "' " +
									"for '" + name + "'. Expecting particleimage or colors.");
						}
					}
					
					// Stored only after every setting node is accepted.
					emitters.add(name, emitter);
					
				} catch (IOException e) {					
					// The constructor turns this into a LoaderException, like any other
					// SlickException.
					throw new SlickException("Failed to load particle emitter configuration " +
							"file for '" + name + "'.", e);
				}
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void loadSounds(String file) throws SlickException {
		// The format attribute defaults to WAV and is handed to AudioLoader.getAudio, which picks
		// the decoder from it; the inner file variable shadows the method parameter, so the stream
		// opened is the sound's own file.
		new AssetXMLLoader(file, "sounds", "sound", new AssetXMLLoader.Handler() {
			public void handle(XMLElement node) throws SlickException {
				String name = node.getAttribute("name");
				String file = node.getAttribute("file");
				String format = node.getAttribute("format", "WAV");
				
				// The resource stream is buffered, and try-with-resources closes it after decoding
				// or on failure.
				try (BufferedInputStream in = new BufferedInputStream(ResourceLoader.getResourceAsStream(file))) {
					sounds.add(name, AudioLoader.getAudio(format, in));
				} catch (IOException e) {
					throw new SlickException("Failed to load sound " + name + ".", e);
				}
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void loadFonts(String file) throws SlickException {
		// Each font is an AngelCodeFont built from its data file and a glyph image taken from an
		// already loaded sprite sheet, which is why sprite sheets must load first.
		new AssetXMLLoader(file, "fonts", "font", new AssetXMLLoader.Handler() {
			public void handle(XMLElement node) throws SlickException {
				String name = node.getAttribute("name");
				String imageReference = node.getAttribute("image");
				String dataFile = node.getAttribute("data");
				
				if (imageReference == null) {
					throw new SlickXMLException("The font '" + name +
							"' requires an image reference.");
				}
				
				if (!spriteSheets.contains(imageReference)) {
					throw new SlickException("The font '" + name + "' refers to " +
							"the image '" + imageReference + "', which does not" +
							" exist.");
				}
				
				// The SpriteSheet is passed where AngelCodeFont expects an Image, which works
				// because SpriteSheet extends Image.
				SpriteSheet image = spriteSheets.get(imageReference);
				fonts.add(name, new AngelCodeFont(dataFile, image));
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void loadAnimations(String file) throws SlickException {
		// loop defaults to true; a later spritesheet or frames child overrides an earlier one.
		new AssetXMLLoader(file, "animations", "animation", new AssetXMLLoader.Handler() {
			public void handle(XMLElement node) throws SlickException {
				String name = node.getAttribute("name");
				boolean loop = node.getBooleanAttribute("loop", true);
				
				String spriteSheet = null;
				int[] indices = new int[] {};
				int[] durations = new int[] {};
				
				XMLElementList childNodeList = node.getChildren();
				for (int i = 0; i < childNodeList.size(); i++) {
					XMLElement childNode = childNodeList.get(i);
					
					if (childNode.getName().equals("spritesheet")) {
						spriteSheet = childNode.getAttribute("name");
					} else if (childNode.getName().equals("frames")) {
						XMLElementList frameNodeList = childNode.getChildrenByName("frame");
						// Frames are stored as interleaved x, y tile positions with one duration
						// each: frames (0,0,100) and (1,0,150) give indices {0,0,1,0} and
						// durations {100,150}. Without a frames node, both arrays stay empty.
						indices = new int[2 * frameNodeList.size()];
						durations = new int[frameNodeList.size()];
						
						for (int j = 0; j < frameNodeList.size(); j++) {
							XMLElement frameNode = frameNodeList.get(j);
							
							indices[2 * j + 0] = frameNode.getIntAttribute("x");
							indices[2 * j + 1] = frameNode.getIntAttribute("y");
							durations[j] = frameNode.getIntAttribute("length");
						}
					} else {
						throw new SlickXMLException("Invalid animation " +
								"child node '" + childNode.getName() +
								"' for '" + name + "'. Expecting spritesheet" +
								" or frames.");
					}
				}
				
				// A missing sheet is a format error and a named but unknown sheet is a reference
				// error; either one stops loading.
				if (spriteSheet == null) {
					throw new SlickXMLException("The animation '" + name +
							"' requires a sprite sheet.");
				}
				
				if (!spriteSheets.contains(spriteSheet)) {
					throw new SlickException("The animation '" + name +
							"' refers to the sprite sheet '" + spriteSheet +
							"', which does not exist.");
				}
				
				SpriteSheet sheet = spriteSheets.get(spriteSheet);
				Animation animation = new Animation(sheet, indices, durations);
				animation.setLooping(loop);
				
				animations.add(name, animation);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void loadSpriteSheets(String file) throws SlickException {
		// Each sheet defaults to nearest filtering, 32 by 32 tiles, zero spacing and margin, and
		// no transparent color, and child nodes override these values; only the file node is
		// required.
		new AssetXMLLoader(file, "spritesheets", "spritesheet", new AssetXMLLoader.Handler() {
			public void handle(XMLElement node) throws SlickException {
				String name = node.getAttribute("name");
				
				String file = null;
				int filter = Image.FILTER_NEAREST;
				int w = 32, h = 32;
				int spacing = 0;
				int margin = 0;
				Color transparent = null;
				
				XMLElementList childNodeList = node.getChildren();
				for (int i = 0; i < childNodeList.size(); i++) {
					XMLElement childNode = childNodeList.get(i);
					
					if (childNode.getName().equals("file")) {
						file = childNode.getAttribute("path");
						
						// The filter name is compared ignoring case, so LINEAR and linear are both
						// accepted.
						String filterString = childNode.getAttribute("filter", "nearest");
						if (filterString.equalsIgnoreCase("nearest")) {
							filter = Image.FILTER_NEAREST;
						} else if (filterString.equalsIgnoreCase("linear")) {
							filter = Image.FILTER_LINEAR;
						} else {
							throw new SlickXMLException("Invalid image " +
									"filter '" + filterString + "'. Expecting " +
									"linear or nearest.");
						}
					} else if (childNode.getName().equals("tile")) {
						w = childNode.getIntAttribute("w", 32);
						h = childNode.getIntAttribute("h", 32);
						spacing = childNode.getIntAttribute("spacing", 0);
						margin = childNode.getIntAttribute("margin", 0);
					} else if (childNode.getName().equals("transparent")) {
						// Each missing channel takes its own default, so r="0" alone gives 0, 0,
						// 255.
						int r = childNode.getIntAttribute("r", 255);
						int g = childNode.getIntAttribute("g", 0);
						int b = childNode.getIntAttribute("b", 255);
						transparent = new Color(r, g, b);
					} else {
						throw new SlickXMLException("Invalid sprite sheet " +
								"node '" + childNode.getName() + " for '" +
								name + "''. Expecting file or tile.");
					}
				}
				
				if (file == null) {
					throw new SlickXMLException("A file node is required " +
							"for sprite sheet '" + name + "'");
				}
				
				Image image;
				// The transparent-color constructor is used only when a transparent node was
				// given.
				if (transparent == null) {
					image = new Image(file, false, filter);
				} else {
					image = new Image(file, false, filter, transparent);
				}
				
				spriteSheets.add(name, new SpriteSheet(image, w, h, spacing, margin));
			}
		});
	}
	
	/**
	 * Loads entity types from types.xml
	 * @throws SlickException 
	 */
	@SuppressWarnings("unchecked")
	private void loadEntityTypes(String file) throws SlickException {
		// Each type maps a name to a BaseEntity subclass, and only that class's public constructor
		// taking one EntityDescriptor is kept for create.
		new AssetXMLLoader(file, "types", "type", new AssetXMLLoader.Handler() {
			public void handle(XMLElement node) throws SlickException {
				String name = node.getAttribute("name");
				String className = node.getAttribute("class");
				
				try {
					// Class.forName with one argument also initializes the class, so a failing
					// static initializer shows up here during loading.
					Class<?> clazz = Class.forName(className);
					// asSubclass throws ClassCastException when the class does not extend
					// BaseEntity.
					Class<? extends BaseEntity> entityClass = clazz.asSubclass(BaseEntity.class);
					
					// getConstructor finds only a public constructor whose parameter list is
					// exactly one EntityDescriptor.
					Constructor<? extends BaseEntity> constructor =
						entityClass.getConstructor(EntityDescriptor.class);
					
					typeConstructors.add(name, constructor);
				} catch (ClassNotFoundException e) {
					throw new SlickException("Could not load and initialize " +
							"class '" + className + "' for '" + name + "'.", e);
				} catch (ClassCastException e) {
					throw new SlickException("Entity types may only be " +
							"subclasses of the " + BaseEntity.class.getSimpleName() +
							" class for '" + name + "'.", e);
				} catch (ExceptionInInitializerError e) {
					throw new SlickException("Failed to initialize entity class " +
							"type for '" + name + "'.", e);
				} catch (LinkageError e) {
					// LinkageError is caught after ExceptionInInitializerError, its subclass;
					// swapping the two clauses would not compile.
					throw new SlickException("Linkage of entity class type failed" +
							" for '" + name + "'.", e);
				} catch (NoSuchMethodException e) {
					throw new SlickException("Entity classes must have a public " +
							"constructor that take a EntityDescriptor" +
							" argument for '" + name + "'.", e);
				} catch (SecurityException e) {
					throw new SlickException("The constructor of entity classes " +
							"must be public and accessible for '" + name + "'.", e);
				}
			}
		});
	}
}
