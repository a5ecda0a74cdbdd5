package app.graphics;

public class Texture extends com.badlogic.gdx.graphics.Texture {

    public Texture(com.badlogic.gdx.graphics.Pixmap pixmap) {
        super(pixmap);
    }
}
