package game.world;

import game.GameConfig;
import game.engine.loader.EntityDescriptor;
import game.engine.loader.EntityLoader;
import game.entities.Enemy;
import game.entities.GermBar;
import game.entities.Player;
import game.entities.Waypoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.geom.Vector2f;

/**
 * <p>
 * The world for the Ludum Dare game. The main focus is transitioning between
 * maps. This world handles that.
 * </p>
 * 
 */
public class LDGameWorld extends MapGameWorld {

	/** Max distance between enemies on the same waypoint path. */
	private static final float ENEMY_DISTANCE_MAX = 350;
	/** Min distance between enemies on the same waypoint path. */
	private static final float ENEMY_DISTANCE_MIN = 150;

	/**
	 * Is the player currently hand washing?
	 */
	private boolean washingHands;

	/** This is the player we're controlling. */
	private Player player;

	private boolean levelTransition;

	private boolean isGolden;

	private boolean victory;

	/**
	 * Create a new, empty game world.
	 * 
	 * @param loader
	 *            The entity factory that created this game world and will allow
	 *            it to create more entities if needed.
	 * @param config
	 *            The configuration for this game run.
	 * @param container
	 *            The container this game is running in (for debug purposes).
	 */
	public LDGameWorld(EntityLoader loader, GameConfig config,
			GameContainer container) {
		super(loader, config, container);
		GermBar germBar = (GermBar) loader.create("GermBar");

		// The player comes from the map objects, which MapGameWorld has already loaded. It is
		// dereferenced before the null check below, so a map with no player fails here.
		player = objects.getOne(Player.class);
		player.setGermBar(germBar);

		objects.add(player);
		objects.add(germBar);
		if (player != null) {
			getCamera().addEntity(player);
		}

		washingHands = false;

		levelTransition = false;

		victory = false;

		// Enemy spawning follows links, so the links must be set up before spawning.
		linkWaypoints();
		spawnEnemiesAlongWaypointPaths();
	}

	@Override
	public void update(final int dt, GameContainer container) {
		super.update(dt, container);
	}

	public void transitionToLevel(String level) {
		getConfig().level = level;
		levelTransition = true;
	}

	/**
	 * For every waypoint, spawn a set of enemies along the paths leading to
	 * its linked waypoints. Enemy types are selected randomly, weighted by
	 * their chance.
	 */
	public void spawnEnemiesAlongWaypointPaths() {
		// Create an array of all enemies descriptors and their chance weights
		ArrayList<EntityDescriptor> enemyTypes = new ArrayList<EntityDescriptor>();

		// Enemy types are numbered from enemy1 upward; the first missing number ends the list, so
		// a gap hides every type after it.
		int i = 1;
		while (true) {
			EntityDescriptor enemyDescriptor = loader
					.getEntityDescriptor("enemy" + String.valueOf(i));
			if (enemyDescriptor == null) {
				// We found all available enemy types
				break;
			}
			enemyTypes.add(enemyDescriptor);
			i++;
		}

		float totalChance = 0;
		// These are cumulative weights. For example, chances of 1, 3 and 1 give limits of 1, 4 and
		// 5.
		float[] chanceLimits = new float[enemyTypes.size()];
		for (int typeIdx = 0; typeIdx < enemyTypes.size(); typeIdx++) {
			EntityDescriptor descriptor = enemyTypes.get(typeIdx);
			totalChance += descriptor.properties.getFloat("chance", 1);
			chanceLimits[typeIdx] = totalChance;
		}

		Vector2f from = new Vector2f();
		Vector2f to = new Vector2f();
		Vector2f pos = new Vector2f();

		for (Waypoint w : objects.get(Waypoint.class)) {
			w.getCenter(from);
			for (Waypoint.Link l : w.getLinks()) {
				l.waypoint.getCenter(to);
				float linkLength = from.distance(to);
				float t = 0;
				while (t < linkLength) {
					// The step is added before placing, so the first enemy sits at least 150 units
					// from the start waypoint. The last one would overshoot the link, so r is kept
					// at most 1, which places it on the target.
					t += random.nextFloat() * (ENEMY_DISTANCE_MAX
							- ENEMY_DISTANCE_MIN) + ENEMY_DISTANCE_MIN;
					float r = Math.min(t / linkLength, 1);
					pos.x = (1 - r) * from.x + (r) * to.x;
					pos.y = (1 - r) * from.y + (r) * to.y;

					// A roll of 2.5 against limits of 1, 4 and 5 gives an insertion point of 1, so
					// the second type is chosen.
					r = random.nextFloat() * totalChance;
					// The search result is the index of the enemy which passed
					// the cumulative threshold. If the wanted value is not in
					// the array, -result - 1 indicates the index that would
					// hold the value.
					int chosen = Arrays.binarySearch(chanceLimits, r);
					if (chosen < 0) {
						chosen = -chosen - 1;
					}

					EntityDescriptor descriptor = enemyTypes.get(chosen);
					Enemy enemy = (Enemy) loader.create(descriptor.name);
					enemy.setPos(pos);
					enemy.setWaypoints(w, l.waypoint, random);
					objects.add(enemy);
				}
			}
		}
	}

	/**
	 * Link all the waypoints together (this must be called before the enemies
	 * spawn, logically).
	 */
	public void linkWaypoints() {
		List<Waypoint> waypoints = objects.get(Waypoint.class);
		for (Waypoint w : waypoints) {
			List<Waypoint.Link> links = new ArrayList<Waypoint.Link>();
			for (Waypoint.LinkDescriptor ld : w.getLinkDescriptors()) {
				for (Waypoint w1 : waypoints) {
					StringTokenizer st = new StringTokenizer(w1.getName());
					// Only the first whitespace-separated token of a waypoint name is matched. A
					// name with no tokens would throw here. Unresolved names are silently dropped.
					if (st.nextToken().equals(ld.waypointName)) {
						links.add(new Waypoint.Link(w1, ld.weight));
						break;
					}
				}
			}
			w.setLinks(links);
		}
	}

	public void setIsWashingHands(boolean washingHands, boolean isGolden) {
		this.washingHands = washingHands;
		this.isGolden = isGolden;
	}

	public boolean isPlayerWashingHands() {
		return washingHands;
	}

	public boolean isInLevelTransition() {
		return levelTransition;
	}

	public boolean isVictoryAchieved() {
		return victory;
	}

	public void winGame() {
		victory = true;
	}

	public Player getPlayer() {
		return player;
	}

	public boolean isPlayerUsingGolden() {
		return isGolden;
	}
}
