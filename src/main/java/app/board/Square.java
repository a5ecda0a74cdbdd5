package app.board;

import app.geometry.Point;

/**
 * Axis-aligned square hit area.
 */
public class Square {

	/** Left edge X coordinate. */
	public final int x;

	/** Bottom edge Y coordinate. */
	public final int y;

	/** Square side length. */
	public final int size;

	/** Creates a square hit area at (x,y) with the given size. */
	public Square(int x, int y, int size) {
		// Edges are inclusive, so a point exactly on x + size or y + size counts as inside.
		this.x = x;
		this.y = y;
		this.size = size;
	}

	/** Returns true if point (px,py) lies within this square (inclusive). */
	public boolean contains(int px, int py) {
		return this.x <= px && this.x + this.size >= px
			&& this.y <= py && this.y + this.size >= py;
	}

	/** Returns the center point of this square. */
	public Point center() {
		// Halving with a shift rounds down for a non-negative size; size 5 puts the center 2 units
		// in from each edge.
		return new Point(this.x + (this.size >> 1), this.y + (this.size >> 1));
	}

}
