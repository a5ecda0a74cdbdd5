package app.core;

import com.badlogic.gdx.InputProcessor;

public interface InputListener extends InputProcessor {
}
