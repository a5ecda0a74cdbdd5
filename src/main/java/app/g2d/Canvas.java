package app.g2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Canvas extends SpriteBatch {

    public Canvas() {
    }

    public Canvas(int size) {
        super(size);
    }
}
