package game.engine.path;

import java.util.HashSet;
import java.util.Set;

/**
 * A corner shared by the triangles of the path finding mesh.
 */
public class Vertex {

	public final float x;
	public final float y;

	/**
	 * The triangles that use this vertex.
	 */
	public final Set<Triangle> owners = new HashSet<Triangle>();

	/**
	 * The vertices joined to this one by a triangle edge.
	 */
	public final Set<Vertex> links = new HashSet<Vertex>();

	public Vertex(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * @return <code>true</code> if the vertex lies exactly at the given position.
	 */
	public boolean equals(float x, float y) {
		// Exact float comparison with no tolerance. This does not override equals(Object), so the
		// HashSets of vertices compare by identity.
		return this.x == x && this.y == y;
	}
}
