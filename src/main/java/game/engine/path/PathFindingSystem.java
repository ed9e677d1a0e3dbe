package game.engine.path;

import game.engine.BoundingBox;
import game.map.GameMap;
import game.map.MapPosition;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.geom.Line;
import org.newdawn.slick.geom.Vector2f;
import org.poly2tri.Poly2Tri;
import org.poly2tri.geometry.polygon.Polygon;
import org.poly2tri.geometry.polygon.PolygonPoint;
import org.poly2tri.triangulation.TriangulationPoint;
import org.poly2tri.triangulation.delaunay.DelaunayTriangle;

/**
 * Utility class which will calculate the shortest path between two points on the map.
 */
public class PathFindingSystem {

	/**
	 * Level of detail of outer border: the max distance a traced point may lie from the simplified border.
	 */
	private static final float REDUCE_POINTS_EPSILON = 16.0f;

	/**
	 * Max distance between points.
	 */
	private static final float MAX_POINT_DISTANCE = 256.0f;

	/**
	 * The map that this path finding system is initialized to use.
	 */
	private GameMap map;

	/**
	 * An array of all triangles, which are the individual nodes of the A Star algorithm. All triangles are pieced
	 * together by their vertices.
	 */
	private Triangle[] triangles;

	/**
	 * Constructor.
	 * 
	 * @param map map that we will navigate inside.
	 */
	public PathFindingSystem(GameMap map) {
		this.map = map;
	}

	/**
	 * Initialize the path finding system. This will find the outer borders of the blocking shapes and break them up
	 * into points. Then triangulate those shapes.
	 */
	public void initialize() {
		boolean[][] blockMap = new boolean[map.getWidth()][map.getHeight()];
		for (int x = 0; x < map.getWidth(); x++) {
			for (int y = 0; y < map.getHeight(); y++)
				blockMap[x][y] = map.isTileBlocked(x, y);
		}

		ArrayList<Vector2f[]> paths = new ArrayList<Vector2f[]>();

		MapPosition pos;
		while ((pos = findBlockedEdgeTile(blockMap)) != null) {
			ArrayList<Direction> dirPath = tracePath(blockMap, pos);
			Vector2f[] points = generatePoints(pos, dirPath);
			// The end index is exclusive; the path is closed, so the first point also ends the
			// simplification range.
			points = reducePoints(points, 0, points.length, REDUCE_POINTS_EPSILON);
			points = subdividePoints(points);
			paths.add(points);
			// Clears the traced shape so the next search finds a different one; the loop ends once
			// no blocked edge tile remains.
			floodFill(blockMap, pos);
		}

		triangles = triangulate(paths);
	}

	/**
	 * Triangulates the border paths and links the resulting triangles through shared vertices and edges.
	 * 
	 * @param paths border paths, the first being the outer border and the rest holes.
	 * @return linked triangles.
	 */
	private Triangle[] triangulate(ArrayList<Vector2f[]> paths) {
		List<DelaunayTriangle> externalTriangles = triangulateExternal(paths);

		ArrayList<Vertex> vertices = new ArrayList<Vertex>();
		ArrayList<Edge> edges = new ArrayList<Edge>();
		Triangle[] triangles = new Triangle[externalTriangles.size()];

		int triangleCount = 0;
		for (DelaunayTriangle externalTriangle : externalTriangles) {
			Triangle triangle = new Triangle();
			triangles[triangleCount] = triangle;
			triangleCount++;

			int triangleVertexCount = 0;
			for (TriangulationPoint p : externalTriangle.points) {
				Vertex v = null;
				for (Vertex existing : vertices) {
					// Vertices are merged by exact float coordinate match so shared corners become
					// one Vertex instance.
					if (existing.equals(p.getXf(), p.getYf()))
						v = existing;
				}
				if (v == null) {
					v = new Vertex(p.getXf(), p.getYf());
					vertices.add(v);
				}
				triangle.vertices[triangleVertexCount] = v;
				v.owners.add(triangle);
				triangleVertexCount++;
			}

			triangle.vertices[0].links.add(triangle.vertices[1]);
			triangle.vertices[1].links.add(triangle.vertices[0]);
			triangle.vertices[1].links.add(triangle.vertices[2]);
			triangle.vertices[2].links.add(triangle.vertices[1]);
			triangle.vertices[2].links.add(triangle.vertices[0]);
			triangle.vertices[0].links.add(triangle.vertices[2]);

			// Reusing an existing Edge is what gives it two owners, linking neighbouring triangles
			// for the path search.
			for (Edge e : edges) {
				if (e.equals(triangle.vertices[0], triangle.vertices[1]))
					triangle.edges[0] = e;
				else if (e.equals(triangle.vertices[1], triangle.vertices[2]))
					triangle.edges[1] = e;
				else if (e.equals(triangle.vertices[2], triangle.vertices[0]))
					triangle.edges[2] = e;
			}
			for (int i = 0; i < 3; i++) {
				if (triangle.edges[i] == null) {
					// Edge i joins vertex i and i+1, wrapping so edge 2 joins vertex 2 and vertex
					// 0.
					triangle.edges[i] = new Edge(triangle.vertices[i], triangle.vertices[(i + 1) % 3]);
					edges.add(triangle.edges[i]);
				}
				triangle.edges[i].owners.add(triangle);
			}
		}

		return triangles;
	}

	/**
	 * Inserts extra points along the closed path so no two consecutive points are too far apart.
	 * 
	 * @param points closed path.
	 * @return subdivided path.
	 */
	private Vector2f[] subdividePoints(Vector2f[] points) {
		ArrayList<Vector2f> ret = new ArrayList<Vector2f>();

		Vector2f from = points[0];
		for (int i = 1; i <= points.length; i++) {
			ret.add(from);
			Vector2f to = points[i % points.length];

			float distance = from.distance(to);
			if (distance > MAX_POINT_DISTANCE) {
				// Rounded up: e.g. a distance of 600 gives count 3, so two points are added and
				// segments are 200 long.
				int count = (int) Math.ceil(distance / MAX_POINT_DISTANCE);
				float dx = (to.x - from.x) / count;
				float dy = (to.y - from.y) / count;
				for (int n = 1; n < count; n++) {
					Vector2f point = new Vector2f(from.x + n * dx, from.y + n * dy);
					ret.add(point);
				}
			}

			from = to;
		}

		return ret.toArray(new Vector2f[0]);
	}

	/**
	 * Triangulates the area inside the first path, using all other paths as holes.
	 * 
	 * @param paths border paths.
	 * @return triangles.
	 */
	private List<DelaunayTriangle> triangulateExternal(ArrayList<Vector2f[]> paths) {
		ArrayList<Polygon> polygons = new ArrayList<Polygon>();

		for (Vector2f[] path : paths) {
			PolygonPoint[] points = new PolygonPoint[path.length];
			for (int i = 0; i < path.length; i++)
				points[i] = new PolygonPoint(path[i].x, path[i].y);
			polygons.add(new Polygon(points));
		}

		// The first path becomes the outer polygon; every later path is added as a hole. With no
		// paths this throws.
		Polygon basePolygon = polygons.remove(0);
		for (Polygon hole : polygons)
			basePolygon.addHole(hole);
		Poly2Tri.triangulate(basePolygon);
		return basePolygon.getTriangles();
	}

	/**
	 * Trace along the shape's edge, generating points along the way.
	 * 
	 * @param pos starting position.
	 * @param dirPath directions the path takes.
	 * @return points.
	 */
	private Vector2f[] generatePoints(MapPosition pos, ArrayList<Direction> dirPath) {
		BoundingBox tile = map.getTileBounds();

		// Points lie on tile corners; the bottom-right corner of the start tile is the first
		// point.
		Vector2f point = new Vector2f((pos.x + 1) * tile.getWidth(), (pos.y + 1) * tile.getHeight());
		Vector2f[] points = new Vector2f[dirPath.size()];
		points[0] = new Vector2f(point);

		// One point per direction except the last, since the last step returns to the start.
		for (int i = 1; i <= dirPath.size() - 1; i++) {
			Direction d = dirPath.get(i - 1);
			point.x += d.x * tile.getWidth();
			point.y += d.y * tile.getHeight();
			points[i] = new Vector2f(point);
		}

		return points;
	}

	/**
	 * Implements the Ramer-Douglas-Peucker algorithm to reduce the number of points.
	 * 
	 * @param points trace points.
	 * @param from starting position.
	 * @param to ending position.
	 * @param epsilon max distance.
	 * @return new set of points.
	 */
	private Vector2f[] reducePoints(Vector2f[] points, int from, int to, float epsilon) {
		float maxDistanceSquared = 0f;
		int maxIndex = from;

		// Line from the first to the last point of the range; interior points are measured against
		// it.
		Line line = new Line(points[from], points[to - 1]);
		for (int i = from + 1; i < to - 1; i++) {
			float distanceSquared = line.distanceSquared(points[i]);
			if (distanceSquared > maxDistanceSquared) {
				maxDistanceSquared = distanceSquared;
				maxIndex = i;
			}
		}

		if (maxDistanceSquared > epsilon * epsilon) {
			Vector2f[] firstSection = reducePoints(points, from, maxIndex + 1, epsilon);
			// Both halves include maxIndex so it can be shared; the join below drops its
			// duplicate.
			Vector2f[] secondSection = reducePoints(points, maxIndex, to, epsilon);

			// Join together (without repeating the midpoint)
			Vector2f[] ret = new Vector2f[firstSection.length + secondSection.length - 1];
			for (int i = 0; i < firstSection.length; i++)
				ret[i] = firstSection[i];
			for (int i = 1; i < secondSection.length; i++)
				ret[firstSection.length + i - 1] = secondSection[i];

			return ret;
		} else {
			return new Vector2f[] { points[from], points[to - 1] };
		}
	}

	/**
	 * Walks around the border of a blocking shape until it returns to the starting position.
	 * 
	 * @param blockMap a map showing what tiles are blocked and not blocked.
	 * @param start starting position on the border.
	 * @return directions taken along the border.
	 */
	private ArrayList<Direction> tracePath(boolean[][] blockMap, MapPosition start) {
		// The 2x2 block pattern with (x,y) at top-left: bit 1 is (x,y), 2 is (x+1,y), 4 is
		// (x,y+1), 8 is (x+1,y+1).
		int type = evaluate(blockMap, start.x, start.y);

		switch (type) {
			case 0:
				throw new IllegalArgumentException("Starting position not connected to any blocking tile.");
			case 15:
				throw new IllegalArgumentException("Starting position is inside blocking area.");
			default:
				break;
		}

		ArrayList<Direction> directions = new ArrayList<Direction>();

		int x = start.x;
		int y = start.y;
		Direction prev = null;
		do {
			Direction dir;
			switch (evaluate(blockMap, x, y)) {
				case 0:
					throw new IllegalStateException("We somehow lost the path.");
				case 1:
					dir = Direction.N;
					break;
				case 2:
					dir = Direction.E;
					break;
				case 3:
					dir = Direction.E;
					break;
				case 4:
					dir = Direction.W;
					break;
				case 5:
					dir = Direction.N;
					break;
				case 6:
					// Diagonal patterns 6 and 9 are ambiguous; the previous direction chooses
					// which side to continue along, so the trace stays on the tiles it started on
					// (at the start, 9 goes north, along the start tile).
					dir = (prev == Direction.N) ? Direction.W : Direction.E;
					break;
				case 7:
					dir = Direction.E;
					break;
				case 8:
					dir = Direction.S;
					break;
				case 9:
					dir = (prev == Direction.W) ? Direction.S : Direction.N;
					break;
				case 10:
					dir = Direction.S;
					break;
				case 11:
					dir = Direction.S;
					break;
				case 12:
					dir = Direction.W;
					break;
				case 13:
					dir = Direction.N;
					break;
				case 14:
					dir = Direction.W;
					break;
				case 15:
					throw new IllegalStateException("We somehow ended up inside the blocking area.");
				default:
					throw new IllegalStateException("Unknown tile configuration.");
			}
			directions.add(dir);

			x += dir.x;
			y += dir.y;
			prev = dir;
		} while (x != start.x || y != start.y);

		return directions;
	}

	/**
	 * Get the type of tile at the given position.
	 * 
	 * @param blockMap a map showing what tiles are blocked and not blocked.
	 * @param x tile x coord.
	 * @param y tile y coord.
	 * @return type of tile, from 0 to 15.
	 */
	private int evaluate(boolean[][] blockMap, int x, int y) {
		int ret = 0;
		if (blocked(blockMap, x, y))
			ret |= 1;
		if (blocked(blockMap, x + 1, y))
			ret |= 2;
		if (blocked(blockMap, x, y + 1))
			ret |= 4;
		if (blocked(blockMap, x + 1, y + 1))
			ret |= 8;
		return ret;
	}

	/**
	 * Determine if a position in a map is blocked. Note that all positions outside of the boundaries are considered
	 * blocked.
	 * 
	 * @param blockMap a map showing what tiles are blocked and not blocked.
	 * @param x tile x coord.
	 * @param y tile y coord.
	 * @return <code>true</code> if there's a blocking there, <code>false</code> otherwise.
	 */
	private boolean blocked(boolean[][] blockMap, int x, int y) {
		// Out-of-bounds counts as blocked, so the map border itself forms a traced shape.
		if (x < 0 || x >= blockMap.length)
			return true;
		if (y < 0 || y >= blockMap[0].length)
			return true;
		return blockMap[x][y];
	}

	/**
	 * Clears the blocked tiles connected to the start position, so the shape is not traced again.
	 * 
	 * @param blockMap block map.
	 * @param start a tile of the shape.
	 */
	private void floodFill(boolean[][] blockMap, MapPosition start) {
		LinkedList<MapPosition> queue = new LinkedList<MapPosition>();
		queue.push(start);

		while (!queue.isEmpty()) {
			MapPosition p = queue.pop();
			blockMap[p.x][p.y] = false;

			// Four-way neighbours, as tracePath follows them, so a shape that touches another only at
			// a corner is left to be traced on its own.
			for (int i = p.x - 1; i <= p.x + 1; i++) {
				for (int j = p.y - 1; j <= p.y + 1; j++) {
					if ((i == p.x) == (j == p.y))
						continue;
					if (i < 0 || i >= blockMap.length)
						continue;
					if (j < 0 || j >= blockMap[0].length)
						continue;
					if (blockMap[i][j])
						queue.push(new MapPosition(i, j));
				}
			}
		}
	}

	/**
	 * Find a blocked tile that isn't completely surround by other blocking tiles.
	 * 
	 * @param blockMap block map.
	 * @return position on map.
	 */
	private MapPosition findBlockedEdgeTile(boolean[][] blockMap) {
		for (int x = 0; x < map.getWidth(); x++) {
			for (int y = 0; y < map.getHeight(); y++) {
				// Type 15 means all four tiles in the 2x2 block are blocked, so the tile has no
				// traceable corner here.
				if (blockMap[x][y] && evaluate(blockMap, x, y) != 15)
					return new MapPosition(x, y);
			}
		}
		return null;
	}

	/**
	 * Find the shortest path between two points in the map.
	 * 
	 * @param from starting position.
	 * @param to ending position.
	 * @return shortest path.
	 */
	public Vector2f[] findShotestPath(Vector2f from, Vector2f to) {
		// Returns null until initialize() has run or when no path exists.
		return new AStarPathFinder(triangles).findPath(from, to);
	}

	/**
	 * Draws the outlines and vertices of all triangles.
	 * 
	 * @param g graphics context.
	 */
	public void debugRender(Graphics g) {
		g.setColor(Color.red);
		for (Triangle t : triangles) {
			Vertex[] vertices = t.vertices;

			Vertex from = vertices[0];
			for (int i = 1; i <= vertices.length; i++) {
				Vertex to = vertices[i % vertices.length];
				g.fillOval(to.x - 2, to.y - 2, 4, 4);
				g.drawLine(from.x, from.y, to.x, to.y);
				from = to;
			}
		}
	}
}
