/*
 * Loads real level maps into an LDGameWorld and steps it in 20 ms frames to check walking and wall
 * sliding, germ build-up while shaking hands, enemy pursuit and knock-back, toilets, level
 * progression and weighted enemy spawning. load builds a fresh world from TestGame's config and
 * loader and removes the map's own enemies, so each test adds only the enemies it needs through
 * addEnemy. run then steps that world. Held keys live in TestGame.keys and outlast a test, so
 * releaseKeys lets go of the arrows after each one.
 */
package game.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import game.GameConfig;
import game.LudumDareGame;
import game.LudumDareGameState;
import game.LudumDareGameplayState;
import game.TestGame;
import game.entities.Enemy;
import game.entities.Player;
import game.entities.SpeechBubble;
import game.entities.Waypoint;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.newdawn.slick.Input;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.state.StateBasedGame;

/**
 * Plays the shipped levels. On the first one the player starts at (64,56), a toilet's entry takes
 * the player at (450,40) and the golden toilet's at (870,510).
 */
public class LevelTest
{
	private GameConfig config;
	private LDGameWorld world;
	private Player player;
	
	private void load(String level) throws Exception
	{
		config = TestGame.level(level);
		world = new LDGameWorld(TestGame.loader(), config, TestGame.get());
		player = world.getPlayer();
		// Enemies placed by the map are removed so that chases, spawns and germ counts depend only
		// on the enemies a test adds itself.
		for (Enemy enemy : world.getEntities().get(Enemy.class))
		{
			world.getEntities().remove(enemy);
		}
	}
	
	private void run(int frames) throws Exception
	{
		for (int i = 0; i < frames; i++)
		{
			// Each update passes 20 ms, so 50 frames are one second of game time.
			world.update(20, TestGame.get());
		}
	}
	
	@After
	public void releaseKeys()
	{
		for (int key : new int[] { Input.KEY_UP, Input.KEY_RIGHT })
		{
			TestGame.keys.hold(key, false);
		}
	}
	
	@Test
	public void thePlayerWalksAndSlidesAlongWalls() throws Exception
	{
		load("level1.tmx");
		assertEquals(new Vector2f(64, 56), player.getPos());
		TestGame.keys.hold(Input.KEY_UP, true);
		run(25);
		// The collision box starts 28 px below the position; the wall ends at y = 32.
		assertEquals(4f, player.getPos().y, 4f);
		assertEquals(64f, player.getPos().x, 0f);
		TestGame.keys.hold(Input.KEY_RIGHT, true);
		run(25);
		// Another 25 frames (half a second) moves the player from x = 64 to about 164 while y
		// stays pinned against the wall.
		assertEquals(164f, player.getPos().x, 1f);
		assertEquals(4f, player.getPos().y, 4f);
	}
	
	@Test
	public void germsRiseWhileShakingAndAFullBarEndsTheGame() throws Exception
	{
		load("level1.tmx");
		Enemy enemy = (Enemy) TestGame.loader().create("enemy1");
		player.onStartInteracting(world, enemy);
		assertTrue(player.isShakingHands());
		TestGame.keys.hold(Input.KEY_RIGHT, true);
		// 50 frames make one second, so the germ level reaches 0.1 and the held right key moves
		// nothing.
		run(50);
		// 0.1 per second, and no walking meanwhile.
		assertEquals(0.1f, player.getGermLevel(), 0.01f);
		assertEquals(64f, player.getPos().x, 0f);
		assertFalse(world.getGameOver());
		
		player.setGermLevel(0.99f);
		// From 0.99, a fifth of a second would add about 0.02, yet the exact 1 shows the level is
		// capped there.
		run(10);
		assertEquals(1f, player.getGermLevel(), 0f);
		assertTrue(world.getGameOver());
	}
	
	/** Places an enemy walking between the first two waypoints. */
	private Enemy addEnemy(String name, float x, float y)
	{
		List<Waypoint> waypoints = world.getEntities().get(Waypoint.class);
		Enemy enemy = (Enemy) world.getLoader().create(name);
		enemy.setPos(x, y);
		enemy.setWaypoints(waypoints.get(0), waypoints.get(1), world.getRandom());
		world.getEntities().add(enemy);
		return enemy;
	}
	
	@Test
	public void anEnemySpotsThePlayerAndChasesItAroundAWall() throws Exception
	{
		load("level1.tmx");
		// The wall block of tiles (8..11, 5..8) stands between them.
		player.setPos(200, 200);
		Enemy enemy = addEnemy("enemy1", 400, 200);
		boolean alerted = false;
		// The loop stops once the enemy catches the player, or after 300 frames (six seconds).
		// Every frame it records whether a speech bubble appeared and checks that the enemy's
		// centre never enters the open rectangle covered by the wall.
		for (int i = 0; i < 300 && !player.isShakingHands(); i++)
		{
			run(1);
			alerted |= world.getEntities().getOne(SpeechBubble.class) != null;
			Vector2f c = enemy.getCenter();
			assertFalse(c.toString(), c.x > 257 && c.x < 383 && c.y > 161 && c.y < 287);
		}
		assertTrue(alerted);
		assertTrue(player.isShakingHands());
	}
	
	@Test
	public void smashingSpaceKnocksTheEnemiesBack() throws Exception
	{
		load("level1.tmx");
		Enemy enemy = addEnemy("enemy1", 100, 56);
		for (int i = 0; i < 300 && !player.isShakingHands(); i++)
		{
			run(1);
		}
		assertTrue(player.isShakingHands());
		// The player must still be shaking before each of the six presses, so only the sixth frees
		// it.
		for (int press = 0; press < 6; press++)
		{
			assertTrue(player.isShakingHands());
			TestGame.keys.press(Input.KEY_SPACE);
			run(1);
		}
		assertFalse(player.isShakingHands());
		float distance = enemy.getPos().distance(player.getPos());
		// Within 10 frames (0.2 s) the enemy must get more than 50 px further from the player.
		run(10);
		assertTrue(enemy.getPos().distance(player.getPos()) > distance + 50);
	}
	
	@Test
	public void onlyHazmatModeDrawsTheEnemiesThatIgnoreThePlayer() throws Exception
	{
		load("level1.tmx");
		addEnemy("enemy2", 100, 56);
		// In three seconds, this enemy in level 1 does not reach a handshake.
		run(150);
		assertFalse(player.isShakingHands());
		
		load("level2.tmx");
		assertTrue(player.isHazmatMode());
		addEnemy("enemy2", player.getPos().x + 40, player.getPos().y);
		run(150);
		assertTrue(player.isShakingHands());
	}
	
	@Test
	public void aToiletSendsToTheHandWashOnce() throws Exception
	{
		load("level1.tmx");
		player.setPos(450, 40);
		run(1);
		assertTrue(world.isPlayerWashingHands());
		assertFalse(world.isPlayerUsingGolden());
		// With the flag cleared, five more frames on the same entry must not start another wash.
		world.setIsWashingHands(false, false);
		run(5);
		assertFalse(world.isPlayerWashingHands());
	}
	
	@Test
	public void theGoldenToiletLeadsToTheNextLevelThenToVictory() throws Exception
	{
		load("level1.tmx");
		player.setPos(870, 510);
		run(1);
		assertTrue(world.isPlayerWashingHands());
		assertTrue(world.isPlayerUsingGolden());
		assertTrue(world.isInLevelTransition());
		// The golden toilet moves the shared config on to the next level.
		assertEquals("level2.tmx", config.level);
		assertFalse(world.isVictoryAchieved());
		world.setIsWashingHands(false, false);
		run(5);
		assertFalse(world.isPlayerWashingHands());
		
		// A fresh world is loaded for level 2 rather than following the transition.
		load("level2.tmx");
		player.setPos(870, 318);
		run(1);
		assertTrue(world.isPlayerUsingGolden());
		assertTrue(world.isVictoryAchieved());
		assertFalse(world.isInLevelTransition());
	}
	
	@Test
	public void inTheGameTheGoldenToiletsLeadToTheNextLevelAndToVictory() throws Exception
	{
		TestGame container = TestGame.get();
		StateBasedGame game = container.game();
		LudumDareGameplayState gameplay = container.play();
		try
		{
			gameplay.getPlayer().setPos(870, 510);
			// stepUntil gives up after 200 steps. Hazmat mode shows that level 2 is now running.
			assertTrue(container.stepUntil(() -> gameplay.getPlayer().isHazmatMode(), 200));
			gameplay.getPlayer().setPos(870, 318);
			assertTrue(container.stepUntil(() -> game.getCurrentStateID() == LudumDareGameState.victory.ordinal(), 200));
		}
		finally
		{
			// The golden toilet changes the static game config, so the level is set back for the
			// tests that follow.
			LudumDareGame.config.level = "level1.tmx";
		}
	}
	
	@Test
	public void enemiesSpawnAlongTheLinkedWaypointsByChance() throws Exception
	{
		load("level1.tmx");
		Waypoint wp2 = null;
		for (Waypoint w : world.getEntities().get(Waypoint.class))
		{
			assertFalse(w.getName(), w.getLinks().isEmpty());
			if (w.getName().startsWith("wp2 "))
			{
				wp2 = w;
			}
		}
		assertNotNull(wp2);
		assertEquals(2, wp2.getLinks().size());
		// Two links with weights adding up to 3.
		assertEquals(3f, wp2.getTotalLinkWeight(), 0f);
		
		// After 40 calls, more than 200 enemies must exist, so each call spawns several.
		for (int i = 0; i < 40; i++)
		{
			world.spawnEnemiesAlongWaypointPaths();
		}
		int first = 0, all = 0;
		for (Enemy enemy : world.getEntities().get(Enemy.class))
		{
			all++;
			first += enemy.getName().equals("enemy1") ? 1 : 0;
		}
		// Chances of 3 and 1.
		assertTrue(all > 200);
		// With chances of 3 and 1, enemy1 should make up 3 of every 4 spawns, 0.75, within 0.08.
		assertEquals(0.75f, first / (float) all, 0.08f);
	}
}
