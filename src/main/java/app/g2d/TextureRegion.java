package app.g2d;

import com.badlogic.gdx.graphics.Texture;

public class TextureRegion extends com.badlogic.gdx.graphics.g2d.TextureRegion {

    public TextureRegion(Texture texture, int x, int y, int width, int height) {
        super(texture, x, y, width, height);
    }

    /**
     * Cuts the texture into whole tiles, indexed [row][column] from the top left.
     */
    public static TextureRegion[][] split(Texture texture, int tileWidth, int tileHeight) {
        TextureRegion[][] tiles = new TextureRegion[texture.getHeight() / tileHeight][texture.getWidth() / tileWidth];
        for (int row = 0; row < tiles.length; row++)
            for (int col = 0; col < tiles[row].length; col++)
                tiles[row][col] = new TextureRegion(texture, col * tileWidth, row * tileHeight, tileWidth, tileHeight);
        return tiles;
    }
}
