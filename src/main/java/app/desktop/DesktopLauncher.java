package app.desktop;

import app.board.PuzzleGame;
import app.core.GameApp;
import app.core.Platform;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in a portrait desktop window.
 */
public class DesktopLauncher implements Platform {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(540, 960);
        new Lwjgl3Application(new DesktopLauncher().game(), config);
    }

    /** The game, with this launcher as the platform it runs on. */
    public PuzzleGame game() {
        GameApp.platform = this;
        return new PuzzleGame();
    }

    // The window keeps its portrait size, so there is no orientation to change on the desktop.
    @Override
    public void setOrientation(int orientation) {
    }

    @Override
    public Preferences getPreferences(String name) {
        return Gdx.app.getPreferences(name);
    }
}
