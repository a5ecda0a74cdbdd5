package app.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.ScreenUtils;

/**
 * Score display panel.
 * Compiles a background panel and colored score digits into cached textures.
 */
public class ScoreView {

	/** Background panel texture. */
	private final Texture current;

	/** Sprite sheet of score digit glyphs. */
	private final Texture digits;

	/** Panel width. */
	private final int width;

	/** Panel height. */
	private final int height;

	/** Single digit glyph width from config. */
	private final int digitWidth;

	/** Single digit glyph height from config. */
	private final int digitHeight;

	/** Sprite sheet X offsets for each digit 0-9. */
	private final int[] digitFrames;

	/** Current score value. */
	private int score;

	/** Whether the digit texture needs re-rendering. */
	private boolean dirty;

	/** Orthographic projection matrix for bake-to-texture rendering. */
	private final Matrix4 projection;

	/** Tint color applied when baking colored digits. */
	private final Color background;

	/** Creates a score view with background and digit sprite sheets from config. */
	public ScoreView(Texture panel, Texture digits, BoardLayout config) {
		this.current = panel;
		this.digits = digits;
		this.width = panel.getWidth();
		this.height = panel.getHeight();
		this.digitWidth = config.sheetLayout.sourceWidth;
		this.digitHeight = config.sheetLayout.sourceHeight;
		this.digitFrames = config.sheetLayout.glyphOffsets;

		OrthographicCamera viewport = new OrthographicCamera();
		viewport.setToOrtho(false, this.width, this.height);
		viewport.update();
		this.projection = viewport.combined;
		this.background = new Color(0.85F, 0F, 0F, 1F);
	}

	/** Converts a non-negative integer to an array of its decimal digits. */
	private static int[] toDigits(int n) {
		// The score must be non-negative. A '-' character maps to -1 and would index outside
		// digitFrames.
		char[] chars = Integer.toString(n).toCharArray();
		int[] arr = new int[chars.length];

		for (int i = 0; i < arr.length; i++)
			arr[i] = Character.getNumericValue(chars[i]);

		return arr;
	}

	/** Bakes the current score row into a texture and clears the dirty flag. */
	public Texture renderScore() {
		int[] points = toDigits(score);

		// Compute horizontal centering for the digits.
		int x = this.width - points.length * this.digitWidth >> 1;

		// Render score to an RGBA texture.
		FrameBuffer buffer = new FrameBuffer(Pixmap.Format.RGBA8888, this.width, this.height, false);
		SpriteBatch batch = new SpriteBatch(16);
		batch.setProjectionMatrix(projection);
		buffer.begin();
		// Clearing to transparent keeps uncovered areas of the RGBA texture see-through.
		ScreenUtils.clear(0F, 0F, 0F, 0F);
		batch.begin();

		// Draw background panel frame.
		batch.draw(this.current, 0F, 0F, width, height);

		// Draw each digit centered vertically.
		batch.setColor(background);
		for (int i = 0, n = points.length; i < n; i++)
			batch.draw(this.digits,
					x + i * this.digitWidth,
					(this.height >> 1) - (this.digitHeight >> 1),
					this.digitFrames[points[i]],
					0,
					this.digitWidth,
					this.digitHeight);

		batch.end();
		batch.dispose();
		// Capture must precede buffer.end to read from the off-screen target.
		Pixmap image = Pixmap.createFromFrameBuffer(0, 0, this.width, this.height);
		buffer.end();
		buffer.dispose();

		Texture tex = new Texture(image);
		image.dispose();
		tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Every call returns a new texture.
		this.dirty = false;
		return tex;
	}

	/** Renders the background panel into a new texture. */
	public Texture renderBackground() {
		// RGB888 has no alpha channel, so the transparent clear is lost here, unlike in
		// renderScore.
		FrameBuffer buffer = new FrameBuffer(Pixmap.Format.RGB888, this.width, this.height, false);
		SpriteBatch sr = new SpriteBatch();
		sr.setProjectionMatrix(projection);
		buffer.begin();
		ScreenUtils.clear(0F, 0F, 0F, 0F);
		sr.begin();
		sr.draw(this.current, 0F, 0F, width, height);
		sr.end();
		sr.dispose();
		Pixmap image = Pixmap.createFromFrameBuffer(0, 0, this.width, this.height);
		buffer.end();
		buffer.dispose();
		Texture tex = new Texture(image);
		image.dispose();
		return tex;
	}

	/** Returns whether the score texture needs re-rendering. */
	public boolean isDirty() {
		return this.dirty;
	}

	/** Updates the score value and marks the digit texture for re-render. */
	public void setScore(int i) {
		this.score = i;
		// The dirty flag is set even when the score is unchanged.
		this.dirty = true;
	}

}
