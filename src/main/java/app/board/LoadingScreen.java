package app.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

/**
 * Loading screen that loads all game textures across multiple frames.
 * Shows a start button once loading completes and opens the game screen when it is tapped.
 */
public class LoadingScreen implements Screen, InputProcessor {

	/** Parent owner used to set loaded textures. */
	private final PuzzleGame app;

	/** Batch for drawing the loader UI. */
	private final SpriteBatch batch;

	// Bottom button regions shown while loading and once loading has finished
	private TextureRegion idleButton;
	private TextureRegion pressedButton;

	// Layout rectangles of the loader elements
	private Rect leftPanel;
	private Rect rightPanel;
	private Rect bottomPanel;

	/** Whether every asset has finished loading. */
	private boolean started;

	/** Current loading step counter. */
	private int step;

	// Regions drawn into the top, middle and bottom layout rectangles
	private TextureRegion leftButton;
	private TextureRegion rightButton;
	private TextureRegion closeButton;

	/** UI layout dimensions. */
	private final BoardLayout config;

	/** Sprite sheet texture for the loader artwork. */
	private Texture loaderTexture;

	/** Guard flag preventing reentrant asset loading. */
	private boolean loading;

	/** Whether layout and button regions have been resolved. */
	private boolean layoutReady;

	/** Baked loader layout texture handed to the game screen after loading. */
	private Texture staticTexture;

	/** Whether a tap on the bottom panel opens the game screen. */
	private boolean menuShown;

	/** Creates the load screen with the owner handler and its layout. */
	public LoadingScreen(PuzzleGame app) {
		this.app = app;
		this.config = app.layout;
		batch = new SpriteBatch(64);
		batch.enableBlending();
		Gdx.gl.glClearColor(0.188F, 0.188F, 0.188F, 1F);
	}

	/** Captures the loader layout into a reusable static texture. */
	private void bakeStatic() {
		FrameBuffer target = new FrameBuffer(Pixmap.Format.RGB565, config.screenWidth, config.screenHeight, false);

		target.begin();
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Draw all layout elements into an off-screen texture.
		batch.begin();
		batch.draw(leftButton, leftPanel.x, leftPanel.y, leftPanel.width, leftPanel.height);
		batch.draw(rightButton, rightPanel.x, rightPanel.y, rightPanel.width, rightPanel.height);
		batch.draw(closeButton, bottomPanel.x, bottomPanel.y, bottomPanel.width, bottomPanel.height);
		batch.end();

		Pixmap pixmap = Pixmap.createFromFrameBuffer(0, 0, config.screenWidth, config.screenHeight);

		target.end();

		target.dispose();

		this.staticTexture = new Texture(pixmap);
		pixmap.dispose();
	}

	/** Performs the loading work scheduled for the current step; each call advances the step. */
	private void loadStep() {
		if (loading)
			return;

		loading = true;
		// Step advances on every call, but work happens only on even steps 2 through 26. Frames in
		// between just draw the layout. The order matters: 4 carves regions from the texture
		// loaded at 2, 6 bakes those regions, and 22 reads the bottom tiles set at 10.
		switch (step++) {
			case 2:
				loaderTexture = TextureLoader.loadTexture("loader/loader.png", config.unitX8, config.unitX8, true, false, false);
				break;
			case 4:
				// Compute panel layout positions from the screen dimensions.
				leftPanel = new Rect((config.screenWidth - config.unitX8) >> 1,
						config.screenHeight - ((config.screenHeight - config.unitX13) / 4) - config.unitX2,
						config.unitX8,
						config.unitX2);
				// The right panel is placed unitX5 below the left panel, and the bottom panel is
				// unitX3 below that.
				rightPanel = new Rect((config.screenWidth - config.unitX4) >> 1,
						leftPanel.y - config.unitX5,
						config.unitX4,
						config.unitX4);
				bottomPanel = new Rect(rightPanel.x, rightPanel.y - config.unitX3, config.unitX4, config.unitX2);

				// Carve per-button regions from the loader sprite sheet.
				leftButton = new TextureRegion(loaderTexture, 0, 0, config.unitX8, config.unitX2);
				rightButton = new TextureRegion(loaderTexture, 0, config.unitX4, config.unitX4, config.unitX4);
				idleButton = new TextureRegion(loaderTexture, 0, config.unitX2, config.unitX4, config.unitX2);
				pressedButton = new TextureRegion(loaderTexture, config.unitX4, config.unitX2, config.unitX4, config.unitX2);
				closeButton = new TextureRegion(loaderTexture, config.unitX4, config.unitX4, config.unitX4, config.unitX2);

				layoutReady = true;
				break;
			case 6:
				// Bake the loader layout into a texture.
				bakeStatic();
				break;
			case 8:
				app.setTopTiles(TextureLoader.loadTextureGrid("btn/buttons_set.png", config.tileEight, config.tileQuad, config.tileDouble, config.tileDouble, false, false, false));
				break;
			case 10:
				app.setBottomTiles(TextureLoader.loadTextureGrid("blk/block_set.png", config.tileQuad, config.tileQuad, config.tileSize, config.tileSize, true, false, true));
				break;
			case 12:
				app.setDigitTexture(TextureLoader.loadTexture("num/score_numbers_set.png", config.unit * 10, config.unit, false, false, false));
				app.setFontTexture(TextureLoader.loadTexture("num/field_score_set.png", config.sheetLayout.width, config.sheetLayout.height, false, false, true));
				break;
			case 14:
				app.setTileTextures(new Texture[] {
					TextureLoader.loadTexture("panels/0_numbers_left.png", config.tileDouble, config.tileDouble, false, false, false),
					TextureLoader.loadTexture("panels/1_combo.png", config.tileTriple, config.tileTriple, false, false, false),
					TextureLoader.loadTexture("panels/2_panel_8x8.png", config.tileNine, config.tileNine, false, false, false),
					TextureLoader.loadTexture("panels/3_panel_8x5.png", config.tileNine, config.tileFive, false, false, false),
					TextureLoader.loadTexture("panels/4_cursor_off.png", config.stripHeight, config.stripHeight, true, false, false),
					TextureLoader.loadTexture("panels/5_cursor_on.png", config.stripHeight, config.stripHeight, true, false, false),
					TextureLoader.loadTexture("panels/6_panel_8x7.png", config.tileNine, config.tileSeven, false, false, false) });
				break;
			case 16:
				app.setLineTextures(new Texture[] {
					TextureLoader.loadTexture("labels/0_combo.png", config.tileTriple, config.tileTriple >> 2, false, false, true),
					TextureLoader.loadTexture("labels/1_start_new_game.png", config.tileSpanFive, config.stripWidth, false, false, false),
					TextureLoader.loadTexture("labels/2_set_game_theme.png", config.tileSpanFive, config.stripWidth, false, false, false),
					TextureLoader.loadTexture("labels/3_no_more_moves.png", config.tileSpanFive, config.stripWidth, false, false, false),
					TextureLoader.loadTexture("labels/4_record.png", config.tileSeven, config.tileSize, false, false, false),
					TextureLoader.loadTexture("labels/5_score.png", config.tileSeven, config.tileSize, false, false, false) });
				break;
			case 18:
				app.setCornerTextures(new Texture[] {
					TextureLoader.loadTexture("dbtn/0_new_game.png", config.tileQuad, config.tileDouble, false, false, false),
					TextureLoader.loadTexture("dbtn/1_yes.png", config.tileDouble, config.tileDouble, false, false, false),
					TextureLoader.loadTexture("dbtn/2_no.png", config.tileDouble, config.tileDouble, false, false, false),
					TextureLoader.loadTexture("dbtn/3_close.png", config.tileDouble, config.tileDouble, false, false, false) });
				app.setStarTexture(TextureLoader.loadTexture("utils/1_slot_bkg.png", config.iconSize, config.iconSize, false, false, false));
				break;
			case 20:
				// The theme index comes from the saved preference, defaulting to 0.
				app.setBoardTextures(BoardTextureFactory.create(config, app.getSchemeRegistry().getScheme(app.getPrefs().getInteger("OPT_THEME", 0))));
				break;
			case 22:
				app.setDigitTextures(new FrameTextureBuilder(config).buildFrames(app.getSchemeRegistry().getSchemes(), app.getBottomTiles()));
				break;
			case 24:
				app.setSounds(new Sound[] {
					// Load the five sound effect clips.
					Gdx.audio.newSound(Gdx.files.internal("sound/button_click.ogg")),
					Gdx.audio.newSound(Gdx.files.internal("sound/place.ogg")),
					Gdx.audio.newSound(Gdx.files.internal("sound/error.ogg")),
					Gdx.audio.newSound(Gdx.files.internal("sound/line.ogg")),
					Gdx.audio.newSound(Gdx.files.internal("sound/over.ogg"))
				});
				break;
			case 26:
				finishLoading();
				// Setting started stops further load steps and switches the bottom button to the
				// pressed region.
				started = true;
				break;
		}
		loading = false;
	}

	/** Registers this screen for input and enables the start tap. */
	private void finishLoading() {
		// Input is registered only after loading, so earlier touches never reach this screen.
		Gdx.input.setInputProcessor(this);
		this.menuShown = true;
	}

	/** Draws the loader layout each frame and advances the asset loading step machine one step per call. */
	@Override
	public void render(float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Draw the loader layout once it is ready.
		if (layoutReady) {
			batch.begin();
			batch.draw(leftButton, leftPanel.x, leftPanel.y, leftPanel.width, leftPanel.height);
			batch.draw(rightButton, rightPanel.x, rightPanel.y, rightPanel.width, rightPanel.height);
			batch.draw(started ? pressedButton : idleButton, bottomPanel.x, bottomPanel.y, bottomPanel.width, bottomPanel.height);
			batch.end();
		}

		// Advance the staged asset loading machine.
		if (!started)
			loadStep();
	}

	/** Opens the game screen when the bottom panel is tapped after loading finishes. */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		if (menuShown) {
			// Touch y is flipped against screen height before testing against the layout
			// rectangles.
			if (bottomPanel.contains(x, config.screenHeight - y)) {
				// Clearing menuShown first keeps a second tap from opening another game screen.
				this.menuShown = false;
				// dispose releases the batch and loader atlas but not staticTexture, which passes
				// to the game screen.
				dispose();
				app.setScreen(new GameScreen(app, staticTexture));

				return true;
			}
		}
		return false;
	}

	/** Releases the batch and the loader atlas. */
	@Override
	public void dispose() {
		batch.dispose();
		// Regions carved from this texture become unusable after this. loaderTexture is set at
		// step 2, before the tap path can run.
		loaderTexture.dispose();
	}

	@Override
	public void show() {}

	@Override
	public void hide() {}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public void resize(int w, int h) {}

	@Override
	public boolean scrolled(float x, float y) {
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

}
