package game.engine.path;

import java.util.Comparator;

/**
 * A node of a graph that is traversed by the A Star algorithm.
 */
class Node {

	/**
	 * Parent node.
	 */
	public Node parent;

	/**
	 * Edge instance this node points to.
	 */
	public final Edge e;

	/**
	 * G value, or the cost to get from the start point to this point.
	 */
	public float g;

	/**
	 * H value, or the estimated cost from this point to the target.
	 */
	public float h;

	/**
	 * Initializes the node and sets the costs to zero.
	 * 
	 * @param parent parent.
	 * @param e edge this node represents.
	 */
	public Node(Node parent, Edge e) {
		this.parent = parent;
		this.e = e;

		g = 0;
		h = 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Node) {
			Node n = (Node) obj;
			// Equality and hash depend only on the edge, so nodes for one edge reached by
			// different routes count as one in the open and closed lists.
			return n.e.equals(e);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Edge does not override hashCode, so this is identity-based, matching the identity
		// comparison of edges.
		return e.hashCode();
	}

	/**
	 * Compares two nodes by looking at their F value (F = G + H).
	 */
	public static class Comp implements Comparator<Node> {

		@Override
		public int compare(Node o1, Node o2) {
			float a = o1.g + o1.h;
			float b = o2.g + o2.h;
			if (a < b)
				return -1;
			else if (a > b)
				return 1;
			else
				return 0;
		}
	}
}
