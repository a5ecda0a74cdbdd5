package app.board;

import app.geometry.Point;
import app.palette.ColorScheme;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;

/**
 * Renders the puzzle board to a baked texture.
 * Draws cross guides, dividers, and block panels at precomputed grid positions.
 */
public class BoardRenderer {

	/** Grid positions for the 9 cell blocks. */
	private final Point[] cells = new Point[9];

	/** Guide positions: even indices are X of vertical guides, odd indices are Y of horizontal guides. */
	private final float[] guides = new float[12];

	/** Divider offsets at every third tile, used on both axes. */
	private final float[] dividers = new float[4];

	/** UI layout dimensions. */
	private final BoardLayout config;

	/** Creates the renderer and precomputes divider and cell positions. */
	public BoardRenderer(BoardLayout config) {
		this.config = config;

		// Compute 3x3 grid cell positions.
		int i = 0;
		// Row 0 is the top row because y drops by tileTriple per row. cells[0] sits at (0,
		// boardSize - tileTriple).
		for (int row = 0; row < 3; ++row) {
			for (int col = 0; col < 3; ++col)
				this.cells[i++] = new Point(col * config.tileTriple, config.boardSize - config.tileTriple - row * config.tileTriple);
		}

		// Compute guide positions, skipping one tile at each block boundary.
		int line = 0;
		int gaps = 0;
		for (int n = 0; n < 12; n += 2) {
			if (line == 2 || line == 4)
				gaps += 1;
			// The -1 centers the 2-unit guide on the tile edge.
			this.guides[n] = config.tileSize + line * config.tileSize + gaps * config.tileSize - 1;
			// Horizontal guides mirror the vertical ones, measured down from the top at
			// boardSize.
			this.guides[1 + n] = config.boardSize - config.tileSize - line * config.tileSize - gaps * config.tileSize - 1;
			++line;
		}

		// Compute divider offsets.
		for (int n = 0; n < 4; ++n)
			this.dividers[n] = n * config.tileTriple;
	}

	/** Renders block images and grid guides to a texture. */
	public Texture render(ColorScheme theme, Texture top, Texture bottom) {

		// Create a 2x2 solid white texture for drawing divider lines.
		Pixmap pixmap = new Pixmap(2, 2, Pixmap.Format.RGB888);
		// The white texture is tinted by setColor, so one texture serves both guide and divider
		// colors.
		pixmap.setColor(1F, 1F, 1F, 1F);
		pixmap.fill();
		Texture white = new Texture(pixmap);
		pixmap.dispose();

		// Configure orthographic projection for board-sized rendering.
		OrthographicCamera projection = new OrthographicCamera();
		// Sizing the projection to the target lets every draw coordinate map one to one onto the
		// baked square.
		projection.setToOrtho(false, config.boardSize, config.boardSize);
		projection.update();
		Matrix4 matrix = projection.combined;

		SpriteBatch sr = new SpriteBatch();
		sr.setProjectionMatrix(matrix);

		FrameBuffer buffer = new FrameBuffer(Pixmap.Format.RGB888, config.boardSize, config.boardSize, false);
		buffer.begin();
		sr.begin();

		// Draw the nine 3x3 blocks, alternating between the two source textures.
		sr.draw(top, this.cells[0].x, this.cells[0].y, 0, 0, config.tileTriple, config.tileTriple);
		sr.draw(top, this.cells[2].x, this.cells[2].y, config.tileSix, 0, config.tileTriple, config.tileTriple);
		sr.draw(top, this.cells[4].x, this.cells[4].y, config.tileTriple, config.tileTriple, config.tileTriple, config.tileTriple);
		sr.draw(top, this.cells[6].x, this.cells[6].y, 0, config.tileSix, config.tileTriple, config.tileTriple);
		sr.draw(top, this.cells[8].x, this.cells[8].y, config.tileSix, config.tileSix, config.tileTriple, config.tileTriple);
		sr.draw(bottom, this.cells[1].x, this.cells[1].y, config.tileTriple, 0, config.tileTriple, config.tileTriple);
		sr.draw(bottom, this.cells[3].x, this.cells[3].y, 0, config.tileTriple, config.tileTriple, config.tileTriple);
		sr.draw(bottom, this.cells[5].x, this.cells[5].y, config.tileSix, config.tileTriple, config.tileTriple, config.tileTriple);
		sr.draw(bottom, this.cells[7].x, this.cells[7].y, config.tileTriple, config.tileSix, config.tileTriple, config.tileTriple);

		// Draw vertical cross guides.
		sr.setColor(theme.getSlot0());
		sr.draw(white, this.guides[0], 0F, 2, config.boardSize);
		sr.draw(white, this.guides[2], 0F, 2, config.boardSize);
		sr.draw(white, this.guides[4], 0F, 2, config.boardSize);
		sr.draw(white, this.guides[6], 0F, 2, config.boardSize);
		sr.draw(white, this.guides[8], 0F, 2, config.boardSize);
		sr.draw(white, this.guides[10], 0F, 2, config.boardSize);

		// Draw horizontal cross guides.
		sr.draw(white, 0F, this.guides[1], config.boardSize, 2);
		sr.draw(white, 0F, this.guides[3], config.boardSize, 2);
		sr.draw(white, 0F, this.guides[5], config.boardSize, 2);
		sr.draw(white, 0F, this.guides[7], config.boardSize, 2);
		sr.draw(white, 0F, this.guides[9], config.boardSize, 2);
		sr.draw(white, 0F, this.guides[11], config.boardSize, 2);

		// Draw vertical grid dividers.
		sr.setColor(theme.getSlot1());
		sr.draw(white, this.dividers[0] - 0F, 0F, 2, config.boardSize);
		// Offsets of 0, 1, 1 and 2 keep each 2-unit divider inside the range 0 to 3 * tileTriple.
		// The outer ones hug the edge and the inner ones straddle the boundary.
		sr.draw(white, this.dividers[1] - 1F, 0F, 2, config.boardSize);
		sr.draw(white, this.dividers[2] - 1F, 0F, 2, config.boardSize);
		sr.draw(white, this.dividers[3] - 2F, 0F, 2, config.boardSize);

		// Draw horizontal grid dividers.
		sr.draw(white, 0F, this.dividers[0] - 0F, config.boardSize, 2);
		sr.draw(white, 0F, this.dividers[1] - 1F, config.boardSize, 2);
		sr.draw(white, 0F, this.dividers[2] - 1F, config.boardSize, 2);
		sr.draw(white, 0F, this.dividers[3] - 2F, config.boardSize, 2);

		sr.end();

		// Capture the rendered frame and store it as a texture.
		Pixmap image = Pixmap.createFromFrameBuffer(0, 0, config.boardSize, config.boardSize);
		buffer.end();
		buffer.dispose();
		sr.dispose();
		Texture tex = new Texture(image);
		image.dispose();

		white.dispose();

		// Release the source textures after baking.
		top.dispose();
		bottom.dispose();

		return tex;
	}

}
