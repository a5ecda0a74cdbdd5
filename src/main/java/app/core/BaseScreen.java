package app.core;

import com.badlogic.gdx.Game;

public abstract class BaseScreen extends Game {
}
