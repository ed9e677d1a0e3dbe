/*
 * Runs one enemy's AI through a state machine keyed by EnemyState, with one inner state object for
 * each key. Each tick, update counts down the shared interactionCooldown, enters idling if no
 * state is set yet, and hands control to the current state object. The states read and write the
 * outer fields: detection radii, cooldown and facing. They move the entity through the shared
 * helpers move, moveAlongPath and findPath, and they switch each other and nearby enemies into new
 * states. Rendering picks an animation from the current state and mirrors it by the facing
 * direction.
 */
package game.entities;

import game.engine.BaseEntity;
import game.engine.BoundingBox;
import game.engine.loader.EntityDescriptor;
import game.engine.state.AbstractState;
import game.engine.state.StateMachine;
import game.world.GameWorld;
import game.world.MapGameWorld;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import org.newdawn.slick.Animation;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.geom.Vector2f;

/**
 * Non-player character that patrols between waypoints and chases the player.
 */
public class Enemy extends Character {
	
	/** Dictates in which of the two directions the enemy looks. */
	private static enum Direction {
		/**
		 * The scale is passed to Graphics.scale as the horizontal factor, so left (-1) mirrors the
		 * sprite and right (1) draws it unchanged.
		 */
		left(-1.0f), right(1.0f);
		public final float scale;
		private Direction(float scale) { this.scale = scale; }
	}
	
	/** These enumeration values name the actual states that can be entered in the state machine. */
	private static enum EnemyState {
		/**
		 * Each value is a key of the state machine and of the switch statements in render and
		 * debugRender.
		 */
		idling, detecting, pursuing, interacting, returning, lost, knockback
	}
	
	/** The main AI states without knockback; not used by the state machine. */
	private static enum StateType {
		idling, detecting, pursuing, interacting, returning, lost
	}
	
	/** Simple state interface; the state machine uses the engine's states. */
	private static interface State {
		void update(int dt, GameWorld world);
	}
	
	/** State machine driving the AI. */
	private StateMachine<EnemyState, game.engine.state.State> state;
	
	/** Time left before this entity re-engages in detection behaviour. */
	private int interactionCooldown;
	
	/** This value determines the distances for visible range detection and loss detection. */
	private float detectRadiusOuter, detectRadiusInner;
	
	/** If true, this entity recognizes the player and alerts others nearby. */
	private boolean canRecognizePlayer;
	
	/** Direction in which the character renders. */
	private Direction direction = Direction.left;
	
	/** Distance within which other enemies are alerted. */
	private static final float NOTIFY_DISTANCE = 250;
	
	/**
	 * The state objects read their tuning values from properties in their own constructors, so
	 * they can only be built after super has run.
	 */
	public Enemy(EntityDescriptor descriptor) {
		super(descriptor);
		enableCustomRendering();
		
		// set defaults
		interactionCooldown = 0;
		
		// initialize state machine
		state = new StateMachine<EnemyState, game.engine.state.State>(EnemyState.class);
		state.put(EnemyState.idling, new IdleState());
		state.put(EnemyState.detecting, new DetectingState());
		state.put(EnemyState.pursuing, new PursuingState());
		state.put(EnemyState.interacting, new InteractingState());
		state.put(EnemyState.returning, new ReturningState());
		state.put(EnemyState.lost, new LostState());
		state.put(EnemyState.knockback, new KnockbackState());
		
		// read properties
		detectRadiusInner = properties.getFloat("detect_radius_inner", 250.0f);
		// The two radii form a band: an enemy starts noticing the player inside the inner radius
		// (default 250) and gives up only beyond the outer radius (default 500), so a player
		// between them keeps an alerted enemy alerted without waking an idle one.
		detectRadiusOuter = properties.getFloat("detect_radius_outer", 500.0f);
		// When this is false, idling can still detect a player in hazmat mode, but the speech
		// bubble and the alerting of other enemies are skipped.
		canRecognizePlayer = properties.getBoolean("detect_player", true);
	}
	
	@Override
	public void update(int dt, GameWorld world, GameContainer container) {
		super.update(dt, world, container);
		
		// This runs in every state and can go below zero; all checks treat any value <= 0 as
		// expired.
		interactionCooldown -= dt;
		
		// On the first tick the machine has no current state, so it starts in idling before the
		// update below.
		if (state.is(null))
			state.transition(world, EnemyState.idling);
		state.updateCurrentState(dt, world, container);
	}
	
	/**
	 * Without player interaction, the Enemy walks between waypoints on the map.
	 */
	private class IdleState extends AbstractState {
		private Waypoint previousWaypoint;
		private Waypoint nextWaypoint;
		private final float walkSpeed;
		/**
		 * Filled by setWaypoints with the next waypoint's centre plus a random jitter, minus the
		 * collision-box offset, so it is a target for getPos rather than for the collision centre.
		 */
		private final Vector2f targetWaypointPosition = new Vector2f();
		
		public IdleState() {
			this.walkSpeed = properties.getFloat("walk_speed", 100.0f);
		}
		
		@Override
		public void update(int dt, GameWorld world, GameContainer container) {
			// promenade path
			float distance = dt * walkSpeed / 1000.0f;
			// move returns the part of the step left after reaching the target; that rest is spent
			// toward a newly picked random waypoint, so a long frame can pass several waypoints.
			// For example, with walkSpeed 100 and dt 20 the step is 2 units.
			while (distance > 0.0f) {
				distance = move(distance, targetWaypointPosition);
				if (distance > 0.0f) {
					Waypoint next = nextWaypoint.pickRandomWaypoint(world.getRandom());
					setWaypoints(nextWaypoint, next, world.getRandom());
				}
			}
			
			// analyse player distance & state transition
			Player player = world.getEntities().getOne(Player.class);
			// Detection needs an expired cooldown, so an enemy that has just interacted ignores
			// the player until interactionCooldown runs out.
			if (player != null && interactionCooldown <= 0 && (canRecognizePlayer || player.isHazmatMode())) {
				float distSquared = getSquaredDistanceTo(player);
				// Squared distances are compared, so the radius is squared too and no square root
				// is taken.
				if (distSquared < detectRadiusInner * detectRadiusInner)
					state.transition(world, EnemyState.detecting);
			}
		}
	}
	
	/**
	 * Player is somewhere in field of vision but still pretty far away. Watch
	 * carefully. This state has no real result other than transitions.
	 */
	private class DetectingState extends AbstractState {
		/**
		 * Counts milliseconds spent in this state; enter resets it so each detection starts over.
		 */
		private int detectTime = 0;
		private final int detectDurationPre;
		private final int detectDurationPost;
		
		public DetectingState() {
			this.detectDurationPre = properties.getInt("detect_duration_pre", 500);
			this.detectDurationPost = properties.getInt("detect_duration_post", 500);
		}
		
		@Override
		public void enter(GameWorld world) {
			detectTime = 0;
		}
		
		@Override
		public void update(int dt, GameWorld world, GameContainer container) {
			Player player = world.getEntities().getOne(Player.class);
			if (player == null)
				return;
			
			float distSquared = getSquaredDistanceTo(player);
			// An active cooldown also aborts detection, including for enemies pushed into this
			// state by another enemy's alert.
			if (distSquared > detectRadiusOuter * detectRadiusOuter || interactionCooldown > 0) {
				// oops, not anymore... lost sight of player.
				state.transition(world, EnemyState.idling);
			} else {
				// continue suspecting...
				
				// first broadcast message to nearby friends
				if (detectTime <= detectDurationPre && detectTime + dt > detectDurationPre && canRecognizePlayer) {
					// yell alert
					SpeechBubble bubble = (SpeechBubble) world.getLoader().create("speech_bubble");
					bubble.positionAbove(Enemy.this);
					world.getEntities().add(bubble);
					
					// call in help
					for (Enemy e : world.getEntities().get(Enemy.class)) {
						// Only other enemies within NOTIFY_DISTANCE of this one's position are
						// alerted; the test uses squared distance between positions, not bounds
						// centres.
						if (e != Enemy.this && e.getPos().distanceSquared(getPos()) <= NOTIFY_DISTANCE * NOTIFY_DISTANCE) {
							// Enemies that are already past idling keep their state, so an alert
							// never pulls a pursuing enemy back into detecting.
							if (!e.state.is(EnemyState.idling))
								continue;
							e.state.transition(world, EnemyState.detecting);
						}
					}
				}
				
				// detectTime is advanced only after the alert test, so that test sees both the old
				// and the new value and fires once, on the tick that crosses detectDurationPre:
				// with pre 500, old 490 and dt 16 gives 490 <= 500 and 506 > 500. With the
				// defaults, pursuit starts once more than 1000 ms have passed.
				detectTime += dt;
				
				// Now actually hunt the player.
				if (detectTime > detectDurationPre + detectDurationPost)
					state.transition(world, EnemyState.pursuing);
			}
		}
	}
	
	/**
	 * Player is close. Chase the player along paths computed by the
	 * pathfinding system, recalculating them from time to time.
	 */
	private class PursuingState extends AbstractState {
		/**
		 * A path lives a random 200 to 599 ms before it is recomputed, because nextInt excludes
		 * its bound.
		 */
		private static final int PATH_LIFE_MIN = 200;
		private static final int PATH_LIFE_MAX = 600;
		/**
		 * The gap between repeated alerts is a random 500 to 1499 ms.
		 */
		private static final int BROADCAST_COOLDOWN_MAX = 1500;
		private static final int BROADCAST_COOLDOWN_MIN = 500;
		private final float interactDistance;
		private final float runSpeed;
		// The current path; the time left until it is recalculated is kept as a lifetime.
		private Vector2f[] path;
		/**
		 * nextPathIndex is the index of the next path point to reach; once it equals path.length
		 * the path is used up.
		 */
		private int nextPathIndex, pathLifeTime, broadcastCooldown;
		
		public PursuingState() {
			this.interactDistance = properties.getFloat("interact_distance", 50.0f);
			this.runSpeed = properties.getFloat("run_speed", 350.0f);
			this.path = null;
			this.nextPathIndex = 0;
			this.pathLifeTime = 0;
			this.broadcastCooldown = 0;
		}
		
		@Override
		public void enter(GameWorld world) {
			path = null;
			nextPathIndex = 0;
			pathLifeTime = 0;
			// Clearing the path forces a fresh search on the first update, and the random first
			// cooldown delays the first alert.
			broadcastCooldown = getRandomCooldown(world);
		}
		
		@Override
		public void update(int dt, GameWorld world, GameContainer container) {
			// Both timers run down before the player check, so they keep counting even while no
			// player exists.
			pathLifeTime -= dt;
			broadcastCooldown -= dt;
			
			Player player = world.getEntities().getOne(Player.class);
			if (player == null)
				return;
			
			// Calculate new path.
			if (path == null || pathLifeTime <= 0 || nextPathIndex == path.length) {
				// A new path is searched when there is none, when it has expired, or when all its
				// points are reached; the target is the centre of the player's collision box.
				Vector2f target = new Vector2f();
				target.x = player.getCollisionBox().getCenterX(player.getPos());
				target.y = player.getCollisionBox().getCenterY(player.getPos());
				// This local shadows the field; only a successful search replaces the field, so on
				// failure the old path is kept and the expired lifetime makes the search run again
				// next tick.
				Vector2f[] path = Enemy.this.findPath((MapGameWorld) world, target);
				if (path != null) {
					// valid path found
					nextPathIndex = 0;
					// Sets a random lifetime of 200 to 599 ms: nextInt(400) + 200.
					pathLifeTime = world.getRandom().nextInt(PATH_LIFE_MAX - PATH_LIFE_MIN) + PATH_LIFE_MIN;
					this.path = path;
				}
			}
			
			// determine player distance & state transition
			float distSquared = getSquaredDistanceTo(player);
			// The checks run in order: close enough to interact wins, then beyond the outer radius
			// means giving up, and only in between does the enemy move. Any distance below
			// interactDistance (default 50) starts an interaction even if no path exists.
			if (distSquared < interactDistance * interactDistance) {
				// Interact with player.
				state.transition(world, EnemyState.interacting);
			} else if (distSquared > detectRadiusOuter * detectRadiusOuter) {
				// Just lost player.
				state.transition(world, EnemyState.returning);
			} else if (path != null && nextPathIndex < path.length) {
				// Traverse path.
				float distance = dt * runSpeed / 1000.0f;
				// With runSpeed 350 and dt 20 the enemy covers 7 units this tick.
				nextPathIndex = moveAlongPath(distance, path, nextPathIndex);
				
				// Broadcast alert.
				if (broadcastCooldown <= 0 && canRecognizePlayer) {
					// Alerts are sent only on ticks where the enemy actually moves along a path.
					for (Enemy e : world.getEntities().get(Enemy.class)) {
						if (e != Enemy.this && e.getPos().distanceSquared(getPos()) <= NOTIFY_DISTANCE * NOTIFY_DISTANCE) {
							if (!e.state.is(EnemyState.idling))
								continue;
							e.state.transition(world, EnemyState.detecting);
						}
					}
					SpeechBubble bubble = (SpeechBubble) world.getLoader().create("speech_bubble");
					bubble.positionAbove(Enemy.this);
					world.getEntities().add(bubble);
					broadcastCooldown = getRandomCooldown(world);
				}
			}
		}
		
		/**
		 * Returns 500 + nextInt(1000), a value from 500 to 1499.
		 */
		private int getRandomCooldown(GameWorld world) {
			return world.getRandom().nextInt(BROADCAST_COOLDOWN_MAX - BROADCAST_COOLDOWN_MIN) + BROADCAST_COOLDOWN_MIN;
		}
	}
	
	/** Path back to duties. */
	private class ReturningState extends AbstractState {
		private final float walkSpeed;
		private Vector2f[] path;
		private int nextPathIndex;
		
		public ReturningState() {
			this.walkSpeed = properties.getFloat("walk_speed", 100.0f);
			this.path = null;
			this.nextPathIndex = 0;
		}
		
		@Override
		public void enter(GameWorld world) {
			// Heads back to the waypoint the idle walk was aiming at; if no path reaches it, up to
			// five of the nearest waypoints are tried, and if none work the enemy is switched to
			// lost at once from within enter.
			IdleState idleState = (IdleState) state.getStateObject(EnemyState.idling);
			path = findPath((MapGameWorld) world, idleState.nextWaypoint.getCenter());
			nextPathIndex = 0;
			if (path == null)
				findFallbackWaypoint(world);
			
			// no waypoint found, can't return properly => consider lost
			if (path == null)
				state.transition(world, EnemyState.lost);
		}
		
		@Override
		public void update(int dt, GameWorld world, GameContainer container) {
			// traverse path
			if (nextPathIndex < path.length) {
				// When every path point has been reached the else branch below returns to idling;
				// reacquiring the player here needs only the inner radius and an expired cooldown.
				float distance = dt * walkSpeed / 1000.0f;
				nextPathIndex = moveAlongPath(distance, path, nextPathIndex);
				
				// possibly gain sight of the player again
				Player player = world.getEntities().getOne(Player.class);
				if (player != null) {
					float distSquared = getSquaredDistanceTo(player);
					if (distSquared < detectRadiusInner * detectRadiusInner && interactionCooldown <= 0)
						state.transition(world, EnemyState.pursuing);
				}
			} else {
				state.transition(world, EnemyState.idling);
			}
		}
		
		/**
		 * This method is called when it is discovered that there's
		 * no path to the selected waypoint.
		 * The method doesn't guarantee that there actually is a path from this
		 * location to one of the nearest waypoints and therefore the method still
		 * might fail completely.
		 */
		private void findFallbackWaypoint(GameWorld world) {
			// wp is one scratch vector reused by every comparison; mp is this entity's
			// collision-box centre, which every waypoint is measured against.
			final Vector2f wp = new Vector2f(), mp = new Vector2f();
			BoundingBox collisionBox = getCollisionBox();
			mp.x = collisionBox.getCenterX(getPos());
			mp.y = collisionBox.getCenterY(getPos());
			// The waypoint list is copied, so sorting it leaves the world's entity collection in
			// its order.
			ArrayList<Waypoint> waypoints = new ArrayList<Waypoint>(world.getEntities().get(Waypoint.class));
			Collections.sort(waypoints, new Comparator<Waypoint>() {
				@Override
				public int compare(Waypoint o1, Waypoint o2) {
					o1.getCenter(wp);
					final float a = mp.distanceSquared(wp);
					o2.getCenter(wp);
					final float b = mp.distanceSquared(wp);
					// Orders waypoints by squared distance, nearest first.
					if (a < b) return -1;
					if (a > b) return 1;
					return 0;
				}
			});
			// At most five waypoints are tried; if none gives a path, path ends as null and the
			// caller moves on to lost.
			for (int i = 0; i < Math.min(5, waypoints.size()); ++i) {
				Waypoint w = waypoints.get(i);
				path = findPath((MapGameWorld) world, w.getCenter());
				nextPathIndex = 0;
				if (path != null) {
					// Using the same waypoint as both ends makes the idle walk resume from this
					// waypoint once the return path is done.
					setWaypoints(w, w, world.getRandom());
					break;
				}
			}
		}
	}
	
	/**
	 * Waits lostDuration (default 1000 ms), then resumes pursuit once the player comes inside the
	 * inner radius; its own update leaves only to pursuing.
	 */
	private class LostState extends AbstractState {
		private final int lostDuration;
		private int lostWarmup;
		
		public LostState() {
			this.lostDuration = properties.getInt("lost_duration", 1000);
			this.lostWarmup = 0;
		}
		
		@Override
		public void enter(GameWorld world) {
			lostWarmup = 0;
		}
		
		@Override
		public void update(int dt, GameWorld world, GameContainer container) {
			// Warm-up time builds up even on ticks without a player, so an absent player does not
			// delay the lost timer.
			lostWarmup += dt;
			Player player = world.getEntities().getOne(Player.class);
			if (player == null)
				return;
			if (lostWarmup > lostDuration) {
				float distSquared = getSquaredDistanceTo(player);
				if (distSquared < detectRadiusInner * detectRadiusInner)
					state.transition(world, EnemyState.pursuing);
			}
		}
	}
	
	/**
	 * enter and leave tell the player that an interaction with this enemy has started or stopped.
	 */
	private class InteractingState extends AbstractState {
		private final int interactDuration;
		private final int interactCooldown;
		private int interactionTime;
		
		public InteractingState() {
			this.interactDuration = properties.getInt("interact_duration", 2000);
			this.interactCooldown = properties.getInt("interact_cooldown", 10000);
			this.interactionTime = 0;
		}
		
		@Override
		public void enter(GameWorld world) {
			interactionTime = 0;
			Player player = world.getEntities().getOne(Player.class);
			if (player != null)
				player.onStartInteracting(world, Enemy.this);
		}
		
		@Override
		public void leave(GameWorld world) {
			Player player = world.getEntities().getOne(Player.class);
			if (player != null)
				player.onStopInteracting(world, Enemy.this);
		}
		
		@Override
		public void update(int dt, GameWorld world, GameContainer container) {
			interactionTime += dt;
			// After interactDuration (default 2000 ms) the enemy returns and sets
			// interactionCooldown (default 10000 ms). That cooldown blocks detection and
			// reacquiring, and it makes knockback end in returning rather than pursuing.
			if (interactionTime > interactDuration) {
				state.transition(world, EnemyState.returning);
				interactionCooldown = interactCooldown;
			}
		}
	}
	
	/**
	 * Pushes the enemy straight away from the player at 500 units/s for 200 ms (about 100 units;
	 * dt 16 moves 8), holds it still until 700 ms have passed, then resumes pursuing, or returning
	 * while a cooldown is active.
	 */
	private class KnockbackState extends AbstractState {
		private static final float KNOCKBACK_DISTANCE = 100.0f;
		private static final float KNOCKBACK_SPEED = 500.0f;
		private static final int KNOCKBACK_DURATION = 200;
		private static final int KNOCKOUT_DURATION = 500;
		private final Vector2f direction = new Vector2f();
		private int time = 0;
		
		public KnockbackState() {}
		
		@Override
		public void enter(GameWorld world) {
			time = 0;
			Player player = world.getEntities().getOne(Player.class);
			if (player == null) {
				// Without a player there is nothing to push away from, so the state is left at
				// once.
				state.transition(world, interactionCooldown <= 0 ? EnemyState.pursuing : EnemyState.returning);
			} else {
				// Direction is the unit vector from the player's position to this enemy's.
				direction.set(getPos());
				direction.sub(player.getPos());
				direction.normalise();
			}
		}
		
		@Override
		public void update(int dt, GameWorld world, GameContainer container) {
			time += dt;
			if (time < KNOCKBACK_DURATION)
				translate(direction.x * KNOCKBACK_SPEED * dt / 1000.0f, direction.y * KNOCKBACK_SPEED * dt / 1000.0f);
			if (time >= KNOCKBACK_DURATION + KNOCKOUT_DURATION)
				state.transition(world, interactionCooldown <= 0 ? EnemyState.pursuing : EnemyState.returning);
		}
	}
	
	/**
	 * Measures between the centres of both entities' bounds (getBounds, not the collision box) and
	 * returns the squared distance, which callers compare against squared radii.
	 */
	private float getSquaredDistanceTo(BaseEntity entity) {
		Vector2f p = getPos();
		BoundingBox b = getBounds();
		float dx = b.getCenterX(p);
		float dy = b.getCenterY(p);
		
		p = entity.getPos();
		b = entity.getBounds();
		dx -= b.getCenterX(p);
		dy -= b.getCenterY(p);
		return dx * dx + dy * dy;
	}
	
	/**
	 * Move an amount of distance (scalar) to the target (coordinates). If the
	 * target is closer than the distance, the remaining distance is returned.
	 */
	private float move(float distance, Vector2f towards) {
		// temp is position minus target; its length is the distance left. If the step is shorter,
		// temp is scaled down to the step and nothing is returned. Otherwise the full gap is moved
		// and the rest is returned. Example: position (10,0), target (0,0), step 4 gives temp
		// (4,0), a move to (6,0) and a return of 0; step 15 moves to (0,0) and returns 5. A step
		// that exactly equals the gap also returns 0.
		Vector2f temp = new Vector2f();
		Vector2f pos = getPos();
		temp.set(pos);
		temp.sub(towards);
		final float remainingDistance = temp.length();
		if (remainingDistance > distance) {
			temp.scale(distance / remainingDistance);
			distance = 0.0f;
		} else {
			distance -= remainingDistance;
		}
		translate(-temp.x, -temp.y);
		// A positive temp.x means the target lies to the left, so the enemy faces left; any other
		// movement, including none, faces right.
		if (temp.x > 0.0f)
			direction = Direction.left;
		else
			direction = Direction.right;
		return distance;
	}
	
	/**
	 * The search starts at the collision-box centre; each returned point is then shifted by the
	 * collision-box offset, so it becomes a position that puts the collision centre on the path.
	 * `to` must be given in centre coordinates.
	 */
	private Vector2f[] findPath(MapGameWorld world, Vector2f to) {
		Vector2f pos = getPos();
		BoundingBox collisionBox = getCollisionBox();
		Vector2f from = new Vector2f(collisionBox.getCenterX(pos), collisionBox.getCenterY(pos));
		Vector2f[] path = world.getPathSystem().findShotestPath(from, to);
		if (path != null) {
			for (Vector2f v : path) {
				v.x -= collisionBox.getCenterX(0.0f, 0.0f);
				v.y -= collisionBox.getCenterY(0.0f, 0.0f);
			}
		}
		return path;
	}
	
	/**
	 * Advances to the next point only when a step reaches the current one with distance to spare.
	 * It returns the updated index, which callers must store back.
	 */
	private int moveAlongPath(float distance, Vector2f[] path, int nextPathIndex) {
		Vector2f next = new Vector2f();
		while (distance > 0.0f && nextPathIndex < path.length) {
			next.set(path[nextPathIndex].x, path[nextPathIndex].y);
			distance = move(distance, next);
			if (distance > 0.0f)
				nextPathIndex += 1;
		}
		return nextPathIndex;
	}
	
	@Override
	public void render(Graphics g, GameWorld world, GameContainer container) {
		super.render(g, world, container);
		final String animationState;
		// Any state without a case here makes rendering throw, so a new EnemyState needs an
		// animation mapping.
		switch (state.getCurrentState()) {
		case idling:
		case pursuing:
		case returning: animationState = "walk"; break;
		case interacting: animationState = "shake"; break;
		case lost:
		case detecting:
		case knockback: animationState = "idle"; break;
		default: throw new RuntimeException("Don't know which animation state to use when " + state.getCurrentState().toString() + ".");
		}
		Animation animation = animations.get(animationState);
		g.pushTransform();
		g.scale(direction.scale, 1.0f);
		// Under the mirror scale the offset puts the flipped sprite back in place: facing left
		// gives 0.5 * (-1 - 1) * width = -width, which the -1 scale maps back to 0 to width;
		// facing right gives 0.
		float x = 0.5f * (direction.scale - 1.0f) * animation.getWidth();
		g.drawAnimation(animation, x, 0);
		g.popTransform();
	}
	
	@Override
	public void debugRender(Graphics g, GameWorld world, GameContainer container) {
		super.debugRender(g, world, container);
		
		// render collider (AABBs)
		Vector2f p = getPos();
		BoundingBox b = getCollisionBox();
		if (b != null) {
			g.setColor(new Color(1.0f, 0.0f, 0.0f, 0.3f));
			g.fillRect(b.getMinX(p), b.getMinY(p), b.getWidth(), b.getHeight());
			g.setColor(Color.red);
			g.drawRect(b.getMinX(p), b.getMinY(p), b.getWidth(), b.getHeight());
		}
		
		// debug-render state
		switch (state.getCurrentState()) {
		case idling: // yes, idling needs debug rendering, for example when patrolling.
		case detecting: debugRenderIdleState(g); break;
		case returning: debugRenderReturningState(g); // falls through to also draw the pursuit path
		case pursuing: debugRenderPursuingState(g); break;
		default: break;
		}
	}
	
	/**
	 * Stored path points are entity positions, so renderPath adds the collision-box offset back to
	 * draw them at the centres.
	 */
	private void debugRenderReturningState(Graphics g) {
		ReturningState returningState = (ReturningState) state.getStateObject(EnemyState.returning);
		Vector2f[] path = returningState.path;
		if (path == null)
			return;
		renderPath(g, path, returningState.nextPathIndex);
	}
	
	private void debugRenderPursuingState(Graphics g) {
		PursuingState pursuingState = (PursuingState) state.getStateObject(EnemyState.pursuing);
		Vector2f[] path = pursuingState.path;
		if (path == null)
			return;
		renderPath(g, path, pursuingState.nextPathIndex);
	}
	
	/**
	 * Draws from the current collision centre through each point not yet reached, with a dot at
	 * the start of each segment; a used-up path draws nothing.
	 */
	private void renderPath(Graphics g, Vector2f[] path, int nextIndex) {
		BoundingBox collisionBox = getCollisionBox();
		float ox = collisionBox.getCenterX(0.0f, 0.0f);
		float oy = collisionBox.getCenterY(0.0f, 0.0f);
		Vector2f from = new Vector2f();
		Vector2f to = new Vector2f();
		to.set(getPos());
		to.x += ox;
		to.y += oy;
		g.setColor(Color.green);
		for (int i = nextIndex; i < path.length; ++i) {
			from.set(to);
			to.x = path[i].x + ox;
			to.y = path[i].y + oy;
			g.drawLine(from.x, from.y, to.x, to.y);
			g.fillOval(from.x - 2, from.y - 2, 4, 4);
		}
	}
	
	/**
	 * Also used for detecting; previousWaypoint's centre is already a world centre, so only the
	 * target and the current position get the offset added.
	 */
	private void debugRenderIdleState(Graphics g) {
		// Render walker path.
		IdleState idleState = (IdleState) state.getStateObject(EnemyState.idling);
		BoundingBox collisionBox = getCollisionBox();
		float ox = collisionBox.getCenterX(0.0f, 0.0f);
		float oy = collisionBox.getCenterY(0.0f, 0.0f);
		Vector2f from = idleState.previousWaypoint.getCenter();
		Vector2f to = new Vector2f(idleState.targetWaypointPosition);
		Vector2f current = new Vector2f(getPos());
		to.x += ox;
		to.y += oy;
		current.x += ox;
		current.y += oy;
		g.setColor(Color.green);
		g.drawLine(current.x, current.y, to.x, to.y);
		g.fillOval(current.x - 5, current.y - 5, 10, 10);
		g.setColor(Color.orange);
		g.drawLine(from.x, from.y, current.x, current.y);
	}
	
	/**
	 * Stores both waypoints in the idle state and derives the walk target with up to ±25 units of
	 * jitter per axis. Example: waypoint centre (100,200), random 0.5 on both axes and collision
	 * offset (16,32) give (84,168).
	 */
	public void setWaypoints(Waypoint from, Waypoint to, Random random) {
		IdleState walkState = (IdleState) state.getStateObject(EnemyState.idling);
		walkState.previousWaypoint = from;
		walkState.nextWaypoint = to;
		walkState.nextWaypoint.getCenter(walkState.targetWaypointPosition);
		BoundingBox collisionBox = getCollisionBox();
		walkState.targetWaypointPosition.x += random.nextFloat() * 50.0f - 25.0f - collisionBox.getCenterX(0.0f, 0.0f);
		walkState.targetWaypointPosition.y += random.nextFloat() * 50.0f - 25.0f - collisionBox.getCenterY(0.0f, 0.0f);
	}
	
	@Override
	protected void getDebugText(StringBuilder sb) {
		super.getDebugText(sb);
		sb.append("State: " + state.getCurrentState().toString() + "\n");
	}
	
	/**
	 * Has an effect only while interacting, which then goes to returning.
	 */
	public void onStopInteracting(GameWorld world) {
		if (state.is(EnemyState.interacting))
			state.transition(world, EnemyState.returning);
	}
	
	/**
	 * Ignored while idling, so an enemy that has not noticed the player is not pushed back.
	 */
	public void knockBack(GameWorld world) {
		if (!state.is(EnemyState.idling))
			state.transition(world, EnemyState.knockback);
	}
	
}
