package app.desktop;

import app.audio.Audio;
import app.board.GameScreen3;
import app.core.GameApp;
import app.core.Platform;
import app.core.Preferences;
import com.badlogic.gdx.Gdx;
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

    /** The game, which fills GameApp from the running backend before it creates itself. */
    public GameScreen3 game() {
        return new GameScreen3() {
            @Override
            public void create() {
                GameApp.app = Gdx.app;
                GameApp.display = Gdx.graphics;
                GameApp.files = Gdx.files;
                GameApp.gl = Gdx.gl;
                GameApp.input = Gdx.input;
                GameApp.audio = new Audio(Gdx.audio);
                GameApp.platform = DesktopLauncher.this;
                super.create();
            }
        };
    }

    // The window keeps its portrait size, so there is no orientation to change on the desktop.
    @Override
    public void setOrientation(int orientation) {
    }

    @Override
    public Preferences getPreferences(String name) {
        return new Preferences(Gdx.app.getPreferences(name));
    }
}
