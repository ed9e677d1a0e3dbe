package game.engine.path;

import org.newdawn.slick.geom.Vector2f;

/**
 * A triangle representing a segment of the map that we take as a node of the A Star algorithm node graph.
 */
public class Triangle {

	/**
	 * Vertices. The order doesn't matter.
	 */
	public final Vertex[] vertices;

	/**
	 * Edges, where edge i joins vertex i and vertex i + 1.
	 */
	public final Edge[] edges;

	/**
	 * Constructor.
	 */
	public Triangle() {
		vertices = new Vertex[3];
		edges = new Edge[3];
	}

	private float sign(Vector2f p, Vertex a, Vertex b) {
		// Sign of the cross product giving which side of line ab the point lies on.
		return (p.x - b.x) * (a.y - b.y) - (a.x - b.x) * (p.y - b.y);
	}

	/**
	 * Check whether a point is inside the triangle.
	 * 
	 * @param p point.
	 * @return <code>true</code> if it's in the triangle, <code>false</code> otherwise.
	 */
	public boolean inside(Vector2f p) {
		float s1 = sign(p, vertices[0], vertices[1]);
		float s2 = sign(p, vertices[1], vertices[2]);
		float s3 = sign(p, vertices[2], vertices[0]);

		// Inside unless the point lies strictly on opposite sides of two edges, so points on an
		// edge (a sign of zero) count as inside; works with either winding order.
		boolean negative = s1 < 0.0f || s2 < 0.0f || s3 < 0.0f;
		boolean positive = s1 > 0.0f || s2 > 0.0f || s3 > 0.0f;
		return !(negative && positive);
	}
}
