/*
 * A libGDX Game that holds the layout, preferences, textures and sounds shared across screens.
 * create builds BoardLayout from the screen size, sets the platform orientation, opens the
 * preferences and hands control to LoadingScreen. Setters store assets that screens read back
 * through the matching getters. dispose releases the current screen and then each stored asset.
 */
package app.board;

import app.core.GameApp;
import app.palette.SchemeRegistry;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class PuzzleGame extends Game {

	private Preferences prefs;
	
	/**
	 * Built in create from the screen width and height.
	 */
	public BoardLayout layout;
	
	/**
	 * Region grids; dispose frees only the texture behind region [0][0] of each.
	 */
	private TextureRegion[][] topTiles;
	private TextureRegion[][] bottomTiles;
	
	private Texture fontTexture;
	private Texture digitTexture;
	private Texture boardTexture;
	private Texture backgroundTexture;
	private Texture[] tileTextures;
	private Texture[] lineTextures;
	private Texture[] cornerTextures;
	private Texture starTexture;
	private Texture[] digitTextures;
	private Sound[] sounds;

	private final SchemeRegistry schemeRegistry = new SchemeRegistry();

	public void setCornerTextures(Texture[] cornerTextures) {
		this.cornerTextures = cornerTextures;
	}

	public void setLineTextures(Texture[] lineTextures) {
		this.lineTextures = lineTextures;
	}

	public void setFontTexture(Texture fontTexture) {
		this.fontTexture = fontTexture;
	}

	public void setTileTextures(Texture[] tileTextures) {
		this.tileTextures = tileTextures;
	}

	public void setDigitTexture(Texture digitTexture) {
		this.digitTexture = digitTexture;
	}

	public void setStarTexture(Texture starTexture) {
		this.starTexture = starTexture;
	}

	public void setDigitTextures(Texture[] digitTextures) {
		this.digitTextures = digitTextures;
	}
	
	/**
	 * Releases the current screen and all textures and sounds held here.
	 */
	@Override
	public void dispose() {
		// Screen first, then each asset, skipping null fields and null array entries; an exception
		// from any dispose call is swallowed and ends the sequence, leaving later assets
		// undisposed.
		try {
			if (getScreen() != null)
				getScreen().dispose();
			// Disposing the texture under region [0][0] frees the texture that every region cut
			// from it refers to.
			if (topTiles != null)
				topTiles[0][0].getTexture().dispose();
			if (bottomTiles != null)
				bottomTiles[0][0].getTexture().dispose();
			if (starTexture != null)
				starTexture.dispose();
			if (fontTexture != null)
				fontTexture.dispose();
			if (digitTexture != null)
				digitTexture.dispose();
			if (boardTexture != null)
				boardTexture.dispose();
			if (backgroundTexture != null)
				backgroundTexture.dispose();
			if (tileTextures != null) {
				for (Texture tileTexture : tileTextures) {
					if (tileTexture != null) tileTexture.dispose();
				}
			}
			if (lineTextures != null) {
				for (Texture lineTexture : lineTextures) {
					if (lineTexture != null) lineTexture.dispose();
				}
			}
			if (cornerTextures != null) {
				for (Texture cornerTexture : cornerTextures) {
					if (cornerTexture != null) cornerTexture.dispose();
				}
			}
			if (digitTextures != null) {
				for (Texture digitTexture : digitTextures) {
					if (digitTexture != null) digitTexture.dispose();
				}
			}
			if (sounds != null) {
				for (Sound sound : sounds) {
					if (sound != null) sound.dispose();
				}
			}
		} catch (Exception ignored) {}
	}
	
	@Override
	public void create() {
		// Layout and prefs are set before setScreen, which calls show on the new screen, so both
		// are ready when LoadingScreen starts.
		layout = new BoardLayout(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		GameApp.platform.setOrientation(2);
		prefs = GameApp.platform.getPreferences("com.goapps.blockpuzzlesudoku.prefs");
		setScreen(new LoadingScreen(this));
	}
	
	@Override
	public void pause() {
		super.pause();
	}
	
	//- get/set
	
	public Preferences getPrefs() {
		return prefs;
	}

	public Sound[] getSounds() {
		return sounds;
	}

	public SchemeRegistry getSchemeRegistry() {
		return schemeRegistry;
	}

	public Texture getBackgroundTexture() {
		return backgroundTexture;
	}

	public TextureRegion[][] getBottomTiles() {
		return bottomTiles;
	}

	public TextureRegion[][] getTopTiles() {
		return topTiles;
	}

	public Texture[] getCornerTextures() {
		return cornerTextures;
	}

	public Texture getBoardTexture() {
		return boardTexture;
	}

	public Texture[] getLineTextures() {
		return lineTextures;
	}

	public Texture getFontTexture() {
		return fontTexture;
	}

	public Texture[] getTileTextures() {
		return tileTextures;
	}

	public Texture getDigitTexture() {
		return digitTexture;
	}

	public Texture getStarTexture() {
		return starTexture;
	}

	public Texture[] getDigitTextures() {
		return digitTextures;
	}

	public void setSounds(Sound[] sounds) {
		this.sounds = sounds;
	}

	public void setBottomTiles(TextureRegion[][] bottomTiles) {
		this.bottomTiles = bottomTiles;
	}

	public void setTopTiles(TextureRegion[][] topTiles) {
		this.topTiles = topTiles;
	}

	/**
	 * Index 0 becomes the background texture and index 1 the board texture. The array needs at least
	 * two entries and is not kept itself.
	 */
	public void setBoardTextures(Texture[] boardTextures) {
		this.backgroundTexture = boardTextures[0];
		this.boardTexture = boardTextures[1];
	}
}
