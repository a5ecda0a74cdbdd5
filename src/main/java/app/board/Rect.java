/*
 * Immutable integer rectangle whose contains test is strict, so points on any edge count as
 * outside.
 */
package app.board;

public class Rect {
	
	public final int x, y, width, height;

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public boolean contains(int touchX, int touchY) {
		return x < touchX && x + width > touchX && y < touchY && y + height > touchY;
	}
}
