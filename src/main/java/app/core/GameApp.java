package app.core;

import app.audio.Audio;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;

/**
 * The running backend's parts, filled from Gdx by the start before the game is created.
 */
public class GameApp {
    public static Application app;
    public static Graphics display;
    public static Files files;
    public static GL20 gl;
    public static Input input;
    public static Audio audio;
    public static Platform platform;
}
