package app.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;

public class Pixmap extends com.badlogic.gdx.graphics.Pixmap {

    public Pixmap(FileHandle file) {
        super(file);
    }

    public Pixmap(int width, int height, Format format) {
        super(width, height, format);
    }

    /**
     * Reads the bound frame buffer into a new RGBA8888 pixmap. Rows stay in GL's bottom-up order.
     */
    public static Pixmap getFrameBufferPixmap(int x, int y, int width, int height) {
        Pixmap pixmap = new Pixmap(width, height, Format.RGBA8888);
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
        Gdx.gl.glReadPixels(x, y, width, height, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixmap.getPixels());
        return pixmap;
    }
}
