package app.core;

/**
 * The device the game runs on, set by the start before the game is created.
 */
public class GameApp {
    public static Platform platform;
}
