package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;
import game.world.MapGameWorld;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Input;
import org.newdawn.slick.geom.Vector2f;

/**
 * The player: walks with the arrow keys or WASD, gathers germs while enemies shake its hand and
 * breaks free by smashing Space.
 */
public class Player extends Character {
	
	private final float speed;
	/** Germ level gained per second of hand shaking. */
	private final float germRate;
	/** Space presses needed to break free. */
	private final int smashCount;
	private final boolean hazmatMode;
	
	/** The enemies currently shaking the player's hand. */
	private final Set<Enemy> shakingEnemies = new LinkedHashSet<Enemy>();
	private int smashes;
	private float germLevel;
	private GermBar germBar;
	
	public Player(EntityDescriptor descriptor) {
		super(descriptor);
		speed = properties.getFloat("speed", 200.0f);
		germRate = properties.getFloat("germ_rate", 0.1f);
		smashCount = properties.getInt("smash_count", 6);
		hazmatMode = properties.getBoolean("hazmat", false);
		setAnimationState("idle");
	}
	
	@Override
	public void update(int dt, GameWorld world, GameContainer container) {
		super.update(dt, world, container);
		Input input = container.getInput();
		
		if (isShakingHands()) {
			// The rate is per second and dt is in ms: at 0.1 and 20 ms, each frame adds 0.002, so
			// 10 s of shaking takes the level from 0 to 1.
			setGermLevel(germLevel + germRate * dt / 1000.0f);
			// smashes counts up only on a Space press, because && short-circuits. With the default
			// of 6, the sixth press breaks free.
			if (input.isKeyPressed(Input.KEY_SPACE) && ++smashes >= smashCount) {
				// Each knocked back enemy stops interacting, which removes it from the set.
				for (Enemy enemy : new ArrayList<Enemy>(shakingEnemies))
					enemy.knockBack(world);
				// Knocking back the last enemy already resets this through onStopInteracting; this
				// line covers enemies that are still in the set.
				smashes = 0;
			}
			setAnimationState("shake");
		} else {
			// speed is in pixels per second: 200 at 20 ms gives 4 px per frame. Opposite keys held
			// together cancel out.
			float step = speed * dt / 1000.0f;
			float dx = 0, dy = 0;
			if (input.isKeyDown(Input.KEY_LEFT) || input.isKeyDown(Input.KEY_A))
				dx -= step;
			if (input.isKeyDown(Input.KEY_RIGHT) || input.isKeyDown(Input.KEY_D))
				dx += step;
			if (input.isKeyDown(Input.KEY_UP) || input.isKeyDown(Input.KEY_W))
				dy -= step;
			if (input.isKeyDown(Input.KEY_DOWN) || input.isKeyDown(Input.KEY_S))
				dy += step;
			// Each axis is tried on its own, so the player slides along walls.
			boolean moved = tryMove((MapGameWorld) world, dx, 0);
			// |= rather than || so the y move is still tried after a successful x move.
			moved |= tryMove((MapGameWorld) world, 0, dy);
			setAnimationState(moved ? "walk" : "idle");
		}
		
		// setGermLevel clamps to 1, so this holds once the level is full. It is checked on every
		// frame, whether walking or shaking.
		if (germLevel >= 1.0f)
			world.triggerGameOver();
	}
	
	private boolean tryMove(MapGameWorld world, float dx, float dy) {
		// A zero move counts as not moved, which is what gives the idle animation when no key is
		// held.
		if (dx == 0 && dy == 0)
			return false;
		Vector2f next = new Vector2f(getPos().x + dx, getPos().y + dy);
		// The whole collision box is tested at the new position. On a hit the position is left
		// unchanged.
		if (world.collisionCheck(next, getCollisionBox()))
			return false;
		setPos(next);
		return true;
	}
	
	public void onStartInteracting(GameWorld world, Enemy enemy) {
		shakingEnemies.add(enemy);
	}
	
	public void onStopInteracting(GameWorld world, Enemy enemy) {
		shakingEnemies.remove(enemy);
		// The count is kept while other enemies still shake, and cleared only when the last one
		// lets go.
		if (shakingEnemies.isEmpty())
			smashes = 0;
	}
	
	public boolean isShakingHands() {
		return !shakingEnemies.isEmpty();
	}
	
	public boolean isHazmatMode() {
		return hazmatMode;
	}
	
	/** Returns the germ level, a fraction from 0 to 1. */
	public float getGermLevel() {
		return germLevel;
	}
	
	public void setGermLevel(float germLevel) {
		// Clamped to the range 0 to 1; for example, 1.2 is stored as 1.
		this.germLevel = Math.max(0.0f, Math.min(1.0f, germLevel));
		// The bar is optional until setGermBar is called.
		if (germBar != null)
			germBar.setGermLevel(this.germLevel);
	}
	
	public void setGermBar(GermBar germBar) {
		this.germBar = germBar;
		// Brings a newly attached bar up to the current level. The germBar argument must not be
		// null.
		germBar.setGermLevel(germLevel);
	}
}
