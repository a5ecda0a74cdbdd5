package app.core;

public interface Screen extends com.badlogic.gdx.Screen {
}
