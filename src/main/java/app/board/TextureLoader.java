/*
 * Loads images from the internal assets, rescaled to a requested pixel size, either as one texture
 * or as a grid of equal regions. The caller owns each texture made and must dispose it.
 */
package app.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class TextureLoader {
    // Loads an image and rescales it to w x h before turning it into a texture.
    public static Texture loadTexture(String file, int w, int h, boolean rgb, boolean repeat, boolean filter) {
        // rgb picks a format with no alpha channel; otherwise alpha is kept.
        Pixmap.Format format = rgb ? Pixmap.Format.RGB888 : Pixmap.Format.RGBA8888;
        Pixmap pixmap = new Pixmap(Gdx.files.internal(file));
        Pixmap tempPixmap = new Pixmap(w, h, format);
        // BiLinear filtering makes drawPixmap blend pixels as it scales the whole source image
        // onto w by h.
        tempPixmap.setFilter(Pixmap.Filter.BiLinear);
        pixmap.setFilter(Pixmap.Filter.BiLinear);
        tempPixmap.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0, w, h);
        pixmap.dispose();
        Texture texture = new Texture(tempPixmap);
        tempPixmap.dispose();
        if (repeat) {
            texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        }
        if (filter) {
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        return texture;
    }

    /**
     * Splits the rescaled texture into tileW by tileH regions, as rows of columns, all sharing one
     * texture.
     */
    public static TextureRegion[][] loadTextureGrid(String file, int w, int h, int tileW, int tileH, boolean rgb, boolean repeat, boolean filter) {
        return TextureRegion.split(loadTexture(file, w, h, rgb, repeat, filter), tileW, tileH);
    }
}
