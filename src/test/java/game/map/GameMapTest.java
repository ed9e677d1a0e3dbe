package game.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.engine.BoundingBox;
import game.engine.path.PathFindingSystem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.tiled.TiledMap;

/**
 * On the first level: 30x20 tiles of 32 px, a wall border and the wall blocks of tiles (8..11, 5..8)
 * and (18..21, 11..14). The test map corners.tmx: 10x8 tiles, a wall border open at tile (9,3) and
 * the wall tiles (3,2) and (4,3), which touch at a corner.
 */
public class GameMapTest
{
	private static GameMap map;
	private static PathFindingSystem paths;
	private static GameMap corners;
	
	@BeforeClass
	public static void loadLevel() throws Exception
	{
		map = new GameMap(new TiledMap("assets/levels/level1.tmx", false));
		paths = new PathFindingSystem(map);
		paths.initialize();
		corners = new GameMap(new TiledMap("levels/corners.tmx", false));
	}
	
	@Test
	public void wallsAndTheOutsideAreBlocked()
	{
		// A 24x20 box reaches right and down from its position; the checks below bear this out.
		BoundingBox box = new BoundingBox(24, 20);
		// The box spans 40..64 across, clear of the border tile at 0..32; at x 20 it spans 20..44
		// and overlaps the border.
		assertFalse(map.isBlocked(box, new Vector2f(40, 40)));
		assertTrue(map.isBlocked(box, new Vector2f(20, 40)));
		// The box spans 246..270 across, which crosses the wall starting at 256.
		assertTrue(map.isBlocked(box, new Vector2f(8 * 32 - 10, 5 * 32)));
		// The box spans 232..256 and ends exactly at the wall's edge, which does not count as
		// overlap.
		assertFalse(map.isBlocked(box, new Vector2f(8 * 32 - 24, 5 * 32)));
		// Columns outside 0..29 count as blocked.
		assertTrue(map.isTileBlocked(-1, 3));
		assertTrue(map.isTileBlocked(30, 3));
		// y 2000 is below the map's 640 px height.
		assertTrue(map.isBlocked(new Vector2f(100, 2000)));
		// Past the open right edge, the outside blocks as it does on the left and top.
		assertFalse(corners.isBlocked(box, new Vector2f(9 * 32 + 4, 3 * 32 + 6)));
		// At 292 the box spans 292..316, inside tile 9; at 304 it reaches 328, past the map's
		// right edge at 320.
		assertTrue(corners.isBlocked(box, new Vector2f(9 * 32 + 16, 3 * 32 + 6)));
	}
	
	@Test
	public void findsAPathAroundTheWalls()
	{
		// The centre of tile (27,17).
		Vector2f to = new Vector2f(27 * 32 + 16, 17 * 32 + 16);
		Vector2f[] path = paths.findShotestPath(new Vector2f(100, 50), to);
		assertNotNull(path);
		// The path ends at the exact target, not at a tile or mesh point near it.
		assertEquals(to, path[path.length - 1]);
		for (Vector2f point : path)
		{
			assertFalse(point.toString(), map.isBlocked(point));
		}
		
		// Into a wall block there is no path.
		assertNull(paths.findShotestPath(new Vector2f(100, 50), new Vector2f(9 * 32, 6 * 32)));
		
		// Walls that touch only at a corner both stay out of the mesh.
		PathFindingSystem cornerPaths = new PathFindingSystem(corners);
		cornerPaths.initialize();
		Vector2f from = new Vector2f(48, 176);
		// The target is the centre of the border opening at tile (9,3).
		assertNotNull(cornerPaths.findShotestPath(from, new Vector2f(9 * 32 + 16, 3 * 32 + 16)));
		// The centres of the two wall tiles that touch at a corner.
		assertNull(cornerPaths.findShotestPath(from, new Vector2f(3 * 32 + 16, 2 * 32 + 16)));
		assertNull(cornerPaths.findShotestPath(from, new Vector2f(4 * 32 + 16, 3 * 32 + 16)));
	}
	
	@Test
	public void keepsTheSegmentsOfALevel2PathOutOfTheWalls() throws Exception
	{
		GameMap level2 = new GameMap(new TiledMap("assets/levels/level2.tmx", false));
		PathFindingSystem level2Paths = new PathFindingSystem(level2);
		level2Paths.initialize();
		Vector2f from = new Vector2f(48, 528);
		Vector2f[] path = level2Paths.findShotestPath(from, new Vector2f(592, 432));
		assertNotNull(path);
		for (Vector2f to : path)
		{
			// Points are checked for NaN first, since a NaN point would slip past the blocked
			// check.
			assertFalse(to.toString(), Float.isNaN(to.x) || Float.isNaN(to.y));
			for (int i = 0; i <= 50; i++)
			{
				// 51 points along each segment, so the line between path points is checked, not
				// just the points themselves.
				Vector2f point = new Vector2f(to).sub(from).scale(i / 50f).add(from);
				assertFalse(from + " to " + to, level2.isBlocked(point));
			}
			from = to;
		}
	}
	
	@Test
	public void startsFromAPointOnATriangleEdge()
	{
		// The centre of tile (4,3) lies on the mesh edge from (32,64) to (256,160).
		assertNotNull(paths.findShotestPath(new Vector2f(144, 112), new Vector2f(27 * 32, 17 * 32)));
	}
}
