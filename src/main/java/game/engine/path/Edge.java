package game.engine.path;

import game.engine.util.MathUtil;

import java.util.HashSet;
import java.util.Set;

import org.newdawn.slick.geom.Vector2f;

/**
 * A triangle is made up of 3 vertices and 3 edges. This represents one of the 3 edges of a triangle.
 */
public class Edge {

	/**
	 * Starting point.
	 */
	public final Vertex start;

	/**
	 * Ending point.
	 */
	public final Vertex end;

	/**
	 * A reference to all triangles that use this edge.
	 */
	public final Set<Triangle> owners;

	/**
	 * Initializes the edge with the given starting and ending vertices.
	 * 
	 * @param start starting point.
	 * @param end ending point.
	 */
	public Edge(Vertex start, Vertex end) {
		owners = new HashSet<Triangle>();

		this.start = start;
		this.end = end;
	}

	/**
	 * Determines if the edge is equal to another edge.
	 * 
	 * @param e edge to check.
	 * @return <code>true</code> if equal, <code>false</code> otherwise.
	 */
	public boolean equals(Edge e) {
		// Compares vertices by identity in either direction, so triangles must share Vertex
		// instances for edges to match.
		return (start == e.start && end == e.end) || (start == e.end && end == e.start);
	}

	/**
	 * Determines if the edge is equal to another edge provided by two vertices.
	 * 
	 * @param start a vertex.
	 * @param end another vertex.
	 * @return <code>true</code> if equal, <code>false</code> otherwise.
	 */
	public boolean equals(Vertex start, Vertex end) {
		return (start == this.start && end == this.end) || (start == this.end && end == this.start);
	}

	/**
	 * Calculates the distance of a point from the center of the edge.
	 * 
	 * @param v point to check.
	 * @return distance from point to the edge's center.
	 */
	public float distance(Vector2f v) {
		return distance(v.x, v.y);
	}

	/**
	 * Calculates the distance between two edges, specifically the center points of each edge.
	 * 
	 * @param e another edge.
	 * @return distance.
	 */
	public float distance(Edge e) {
		return distance(e.midX(), e.midY());
	}

	/**
	 * Calculates the distance between the center of this edge and a point.
	 * 
	 * @param x x position.
	 * @param y y position.
	 * @return distance.
	 */
	public float distance(float x, float y) {
		float dx = x - midX();
		float dy = y - midY();
		// All distances are between edge midpoints, never the closest point on the edge.
		return MathUtil.sqrtf(dx * dx + dy * dy);
	}

	/**
	 * @return center x position of the edge.
	 */
	public float midX() {
		return (start.x + end.x) / 2.0f;
	}

	/**
	 * @return center y position of the edge.
	 */
	public float midY() {
		return (start.y + end.y) / 2.0f;
	}

	/**
	 * Return an x position along the edge based on a static coefficient.
	 * 
	 * @param t linear interpolation coefficient, where 1 returns the starting x position and 0 returns the ending x
	 * 		position.
	 * @return x position.
	 */
	public float getX(float t) {
		// Note the reversed convention: t = 1 gives start, t = 0 gives end, and t = 0.5 the
		// midpoint.
		return t * start.x + (1 - t) * end.x;
	}

	/**
	 * Return a y position along the edge based on a static coefficient.
	 * 
	 * @param t linear interpolation coefficient, where 1 returns the starting y position and 0 returns the ending y
	 * 		position.
	 * @return y position.
	 */
	public float getY(float t) {
		return t * start.y + (1 - t) * end.y;
	}
}
