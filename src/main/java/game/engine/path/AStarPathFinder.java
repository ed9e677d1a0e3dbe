package game.engine.path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;

import org.newdawn.slick.geom.Vector2f;

/**
 * An implementation of the A Star algorithm, using a graph of triangles instead of vertices. Instead of directly
 * finding the path between vertices, the final edge positions between each triangle is calculated.
 */
public class AStarPathFinder {

	/**
	 * List of all triangles in the graph.
	 */
	private Triangle[] nodes;

	/**
	 * Initializes the path finder with a given triangle graph.
	 * 
	 * @param nodes triangle graph.
	 */
	public AStarPathFinder(Triangle[] nodes) {
		this.nodes = nodes;
	}

	/**
	 * Searches for the shortest path to a given location starting from a different location.
	 * 
	 * @param from starting position.
	 * @param to ending position.
	 * @return path points ending at the target, or <code>null</code> if no path was found.
	 */
	public Vector2f[] findPath(Vector2f from, Vector2f to) {
		Triangle origin = null;
		Triangle target = null;
		// No break: if a point lies on a shared edge, the last matching triangle in the array
		// wins.
		for (Triangle t : nodes) {
			if (t.inside(from))
				origin = t;
			if (t.inside(to))
				target = t;
		}

		// We couldn't find where we're starting.
		if (origin == null)
			return null;

		// If we can't find where we are going.
		if (target == null)
			return null;

		// If we're already in the correct position.
		if (origin == target)
			return new Vector2f[] { new Vector2f(to) };

		HashSet<Node> closedList = new HashSet<Node>();
		LinkedList<Node> openList = new LinkedList<Node>();

		// Populate the open list, all edges that are lead us out of the
		// starting triangle.
		for (int i = 0; i < origin.edges.length; i++) {
			Edge edge = origin.edges[i];
			Node node = new Node(null, edge);
			// Start costs are measured from the actual points, not from edge midpoints, so the
			// first edges are ranked by real distance.
			node.g = edge.distance(from);
			node.h = edge.distance(to);
			openList.add(node);
		}

		Node node = null;
		while (!openList.isEmpty()) {
			// Find the triangle with the lowest F value.
			Collections.sort(openList, new Node.Comp());
			node = openList.removeFirst();

			// Closing the node.
			closedList.add(node);

			// If we've found the target triangle, we're done.
			if (node.e.owners.contains(target))
				break;

			// Expanding the node.
			for (Triangle linkedTriangle : node.e.owners) {
				// The owners include the triangle just left, so edges leading back are generated
				// too; the closed list filters those already expanded.
				for (Edge linked : linkedTriangle.edges) {
					Node neighborNode = new Node(node, linked);
					// G accumulates midpoint-to-midpoint distances, so it approximates the walked
					// length, not the final smoothed length.
					neighborNode.g = node.g + node.e.distance(neighborNode.e);
					neighborNode.h = neighborNode.e.distance(to);

					// Node equality is by edge, so a closed edge is never reopened even if a
					// cheaper route to it appears later.
					if (!closedList.contains(neighborNode)) {
						boolean found = false;
						for (Node n : openList) {
							// This node is already on the open list.
							if (n.equals(neighborNode)) {
								// It's G cost was measured from a different location,
								// so set it to the shorter distance if we can reduce
								// it.
								if (neighborNode.g < n.g) {
									n.g = neighborNode.g;
									// The open node takes the new parent so the walk back follows
									// the cheaper route.
									n.parent = neighborNode.parent;
								}
								found = true;
								break;
							}
						}
						if (!found)
							openList.add(neighborNode);
					}
				}
			}
		}

		// node is the last removed node; if the open list emptied without reaching the target,
		// this test fails and null is returned.
		if (node.e.owners.contains(target)) {
			// Walk back through the parents to build the list of crossed edges.
			ArrayList<Edge> path = new ArrayList<Edge>();
			while (node != null) {
				path.add(node.e);
				node = node.parent;
			}
			Collections.reverse(path);
			float[] edgePositions = optimizeEdgePositions(path, from, to);

			ArrayList<Vector2f> ret = new ArrayList<Vector2f>();
			for (int i = 0; i < edgePositions.length; i++) {
				Vector2f pos = new Vector2f();
				pos.x = path.get(i).getX(edgePositions[i]);
				pos.y = path.get(i).getY(edgePositions[i]);
				ret.add(pos);
			}
			// The exact target point is appended after the edge crossings, so the array always
			// ends at to.
			ret.add(to);

			return ret.toArray(new Vector2f[0]);
		} else {
			// Fuck, we couldn't find the path.
			return null;
		}
	}

	/**
	 * Repeatedly finds the lines between subsequent key points and calculates the new edge positions based on where those
	 * lines intersect with the edge.
	 * 
	 * @param path path found using the A Star algorithm.
	 * @param from starting location.
	 * @param to ending location.
	 * @return edge positions.
	 */
	private float[] optimizeEdgePositions(ArrayList<Edge> path, Vector2f from, Vector2f to) {
		float[] ret = new float[path.size()];

		// Set all positions to default values (middle of the edges).
		for (int i = 0; i < ret.length; i++)
			ret[i] = 0.5f;

		Vector2f max = new Vector2f();
		Vector2f min = new Vector2f();
		Vector2f previous = new Vector2f();
		Vector2f next = new Vector2f();
		Vector2f current = new Vector2f();
		Vector2f deltaEdge = new Vector2f();
		Vector2f deltaLine = new Vector2f();
		Vector2f delta = new Vector2f();

		// Repeat this process 5 times.
		for (int n = 0; n < 5; n++) {
			current.set(from);
			// next starts as the first edge's current position; the loop shifts it into current
			// before computing each edge.
			next.set(path.get(0).getX(ret[0]), path.get(0).getY(ret[0]));

			for (int i = 0; i < ret.length; i++) {
				// Shift the positions over, use the old positions to find the current edge position.
				previous.set(current);
				current.set(next);

				// Find the next position.
				if (i == ret.length - 1)
					next.set(to);
				else
					next.set(path.get(i + 1).getX(ret[i + 1]), path.get(i + 1).getY(ret[i + 1]));
				// Find the min and max points on the current edge.
				max.set(path.get(i).getX(1.0f), path.get(i).getY(1.0f));
				min.set(path.get(i).getX(0.0f), path.get(i).getY(0.0f));

				// Now, find the intersection of the two lines.
				deltaLine.set(next);
				deltaLine.sub(previous);
				deltaEdge.set(max);
				deltaEdge.sub(min);
				delta.set(previous);
				delta.sub(min);

				// Not the most straightforward way to do that, but it works and I don't have to remember linear
				// algebra.
				float cross1 = delta.x * deltaLine.y - delta.y * deltaLine.x;
				float cross2 = deltaEdge.x * deltaLine.y - deltaEdge.y * deltaLine.x;
				// Solves previous + s·deltaLine = min + t·deltaEdge for t. t measures from min
				// (getX(0), the end vertex), so 1 means the start vertex. It is clamped to 0..1 to keep
				// the point on the edge; parallel lines (cross2 = 0) keep the previous value.
				if (cross2 != 0)
					ret[i] = Math.max(0, Math.min(1, cross1 / cross2));

				// We use the actual edge position, not the new ideal one for the line. This helps get to the correct
				// edge.
				current.set(path.get(i).getX(ret[i]), path.get(i).getY(ret[i]));
			}
		}

		return ret;
	}
}
