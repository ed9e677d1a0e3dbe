package game.engine.path;

/**
 * A step from one tile to a neighbouring one; y grows downwards, so north is y - 1.
 */
public enum Direction {
	/**
	 * Only the four axis steps exist; no diagonal moves.
	 */
	N(0, -1), E(1, 0), S(0, 1), W(-1, 0);

	public final int x;
	public final int y;

	private Direction(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
