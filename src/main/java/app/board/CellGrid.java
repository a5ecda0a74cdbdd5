package app.board;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Renders and manages a strip of board cells.
 * Handles flip state, hit testing, and flash animations.
 */
public class CellGrid {

	/** Total number of cells in the grid. */
	public final int count;

	/** Left edge X coordinate. */
	public final int x;

	/** Bottom edge Y coordinate. */
	public final int y;

	/** Grid width. */
	public final int width;

	/** Height of a single cell. */
	public final int height;

	/** All cells in this grid. */
	private final Cell[] cells;

	/** Texture frames for rendering, indexed by [layer][frame]. */
	private final TextureRegion[][] frames;

	/** ID of the last selected cell. */
	private int selected;

	/** Creates a cell grid from the given cells and texture regions. */
	public CellGrid(Cell[] cells, TextureRegion[][] frames) {
		this.cells = cells;
		this.frames = frames;
		this.count = cells.length;
		this.x = cells[0].x;
		this.y = cells[0].y;
		// The width runs from the first cell's left edge to the last cell's right edge, so cells
		// must be ordered left to right. For example, a first x of 0 and a last cell at x 80 with
		// width 20 give 100. At least one cell is required.
		this.width = cells[this.count - 1].x + cells[this.count - 1].width - cells[0].x;
		this.height = cells[0].height;
	}

	/** Selects the cell at the given slot. Returns false if it is currently animating. */
	private boolean select(int slot) {
		// A cell that is still flashing ignores the tap, and the selected id stays unchanged.
		if (cells[slot].active) return false;
		cells[slot].start();
		selected = cells[slot].id;
		return true;
	}

	/** Advances the flash animations for all cells. */
	public void update() {
		for (Cell cell : cells) {
			if (cell.active)
				cell.tick();
		}
	}

	/** Selects the cell under the point (x, y). Returns false if no cell was selected. */
	public boolean hitTest(int x, int y) {
		// This strip-bounds check skips the per-cell scan for points outside. It uses only the
		// first cell's y and height, so all cells are assumed to share one row.
		if (this.x < x
			&& this.x + this.width > x
			&& this.y < y
			&& this.y + this.height > y) {
			for (Cell cell : cells) {
				// The first matching cell wins. Its slot must equal its index in cells, because
				// select indexes by slot.
				if (cell.contains(x, y))
					return select(cell.slot);
			}
		}
		return false;
	}

	/** Draws all cells and their current texture frames. */
	public void draw(SpriteBatch batch) {
		for (Cell cell : cells) {
			// Layer 0 is the base frame. Layer 1 is overlaid with the fading alpha only while the
			// cell flashes.
			batch.draw(frames[0][cell.flipped ? cell.frontFrame : cell.backFrame], cell.x, cell.y, cell.width, cell.height);
			if (cell.active) {
				batch.setColor(1F, 1F, 1F, cell.alpha);
				batch.draw(frames[1][cell.flipped ? cell.frontFrame : cell.backFrame], cell.x, cell.y, cell.width, cell.height);
				// Reset the tint to opaque white so later draws are not faded.
				batch.setColor(1F, 1F, 1F, 1F);
			}
		}
	}

	/** Returns the ID of the last selected cell. */
	public int getSelected() {
		return selected;
	}

	/** Sets whether the cell at the given slot shows its front frame. */
	public void setFlipped(int slot, boolean flipped) {
		this.cells[slot].flipped = flipped;
	}

}
