package app.board;

import app.palette.ColorScheme;
import com.badlogic.gdx.graphics.Texture;

public class BoardTextureFactory {
    public static Texture[] create(BoardLayout layout, ColorScheme scheme) {
        int index = scheme.getIndex();
        Texture[] textures = new Texture[2];
        // Index 0 is the background scaled to an iconSize square, and index 1 is the board that
        // BoardRenderer draws from the scheme's light and dark field images.
        textures[0] = TextureLoader.loadTexture("bkg/" + index + "_bkg.png", layout.iconSize, layout.iconSize, true, true, false);
        Texture light = TextureLoader.loadTexture("field/tx_" + index + "_light.png", layout.tileQuad, layout.tileQuad, true, true, false);
        Texture dark = TextureLoader.loadTexture("field/tx_" + index + "_dark.png", layout.tileQuad, layout.tileQuad, true, true, false);
        textures[1] = new BoardRenderer(layout).render (scheme, light, dark);
        return textures;
    }
}
