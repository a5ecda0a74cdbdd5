package app.board;

/**
 * Single board cell with flip state and a flash animation triggered by selection.
 * Tracks position, dimensions, alpha fade timer, and assigned texture frames.
 */
public class Cell {

	/** Left edge X coordinate of this cell. */
	public final int x;

	/** Bottom edge Y coordinate of this cell. */
	public final int y;

	/** Cell width. */
	public final int width;

	/** Cell height. */
	public final int height;

	/** Identifier reported when this cell is selected. */
	public final int id;

	/** Index of this cell within its grid. */
	public final int slot;

	/** Number of animation frames. */
	private final int duration;

	/** Texture frame to show when flipped. */
	public final int frontFrame;

	/** Texture frame to show when not flipped. */
	public final int backFrame;

	/** Reciprocal of duration for alpha conversion. */
	private final float invDuration;

	/** Remaining animation ticks. */
	private int timer;

	/** Current overlay alpha (0 to 1). */
	public float alpha = 1.0F;

	/** Whether the flash animation is playing. */
	public boolean active;

	/** Whether the cell shows its front frame. */
	public boolean flipped;

	/** Creates a cell at the given position with texture frame assignments. */
	public Cell(int x, int y, int width, int height, int slot, int id, int frontFrame, int backFrame, int duration) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.slot = slot;
		this.id = id;
		this.frontFrame = frontFrame;
		this.backFrame = backFrame;
		this.duration = duration;
		this.invDuration = 1F / duration;
	}

	/** Advances the flash animation by one tick, fading alpha until done. */
	public void tick() {
		if (timer > 0) {
			timer--;
			// Alpha fades linearly with the remaining ticks; with duration 10, the first tick
			// leaves timer 9 and alpha 0.9, and the last tick reaches 0.
			alpha = invDuration * timer;
		} else {
			// The tick after the timer reaches zero ends the flash and restores full alpha.
			active = false;
			alpha = 1F;
			timer = 0;
		}
	}

	/** Returns true if the point (px, py) is inside this cell. */
	public boolean contains(int px, int py) {
		// Comparisons are strict, so points on the border are outside. Square.contains includes
		// its edges.
		return this.x < px
			&& this.x + this.width > px
			&& this.y < py
			&& this.y + this.height > py;
	}

	/** Activates the flash animation. */
	public void start() {
		this.active = true;
		// Restarting always rewinds to the full duration, even mid-flash.
		this.timer = this.duration;
		this.alpha = 1F;
	}

}
