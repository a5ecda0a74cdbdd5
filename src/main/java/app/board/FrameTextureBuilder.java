/*
 * Bakes one opaque square cell texture, two tiles wide, for each of the first three colour
 * schemes. buildFrames sets up a shared camera, offscreen buffer, sprite batch and a white brush
 * texture. It then calls drawFrame once per scheme, passing that scheme's light and dark field
 * images and its first corner region. drawFrame paints into the buffer, copies the pixels into a
 * new texture and frees the two images. The shared objects are released after the third call, and
 * the caller owns the returned textures.
 */
package app.board;

import app.palette.ColorScheme;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

public class FrameTextureBuilder {
    private final BoardLayout layout;

    public FrameTextureBuilder(BoardLayout layout) {
        this.layout = layout;
    }

    // Draws a 2x2 checkered cell with its grid lines and corner overlay, then copies it into a texture.
    private Texture drawFrame(FrameBuffer frameBuffer, SpriteBatch spriteRenderer, ColorScheme palette, Texture lineTexture, TextureRegion cornerRegions, Texture lightbkg, Texture darkbkg) {
        frameBuffer.begin();
        spriteRenderer.begin();
        // Resets the tint so the field images are drawn in their own colours.
        spriteRenderer.setColor(1f, 1f, 1f, 1f);
        // The light image covers the whole 2x2 area at 1:1 from its first texels. The dark copies
        // then fill the top-left and bottom-right tiles, which makes the checker.
        spriteRenderer.draw(lightbkg, 0f, 0f, 0, 0, layout.tileDouble, layout.tileDouble);
        spriteRenderer.draw(darkbkg, 0f, layout.tileSize, 0, 0, layout.tileSize, layout.tileSize);
        spriteRenderer.draw(darkbkg, layout.tileSize, 0f, 0, 0, layout.tileSize, layout.tileSize);
        // Draws 2-pixel lines in the slot 0 colour along the left, middle and right, then along
        // the bottom, middle and top.
        spriteRenderer.setColor(palette.getSlot0());
        spriteRenderer.draw(lineTexture, 0f, 0f, 2.0f, layout.tileDouble);
        spriteRenderer.draw(lineTexture, layout.tileSize - 1f, 0f, 2.0f, layout.tileDouble);
        spriteRenderer.draw(lineTexture, layout.tileDouble - 2f, 0f, 2.0f, layout.tileDouble);
        spriteRenderer.draw(lineTexture, 0f, 0f, layout.tileDouble, 2.0f);
        spriteRenderer.draw(lineTexture, 0f, layout.tileSize, layout.tileDouble - 1f, 2.0f);
        spriteRenderer.draw(lineTexture, 0f, layout.tileDouble - 2f, layout.tileDouble, 2.0f);
        // Draws a 4-pixel cross in the slot 1 colour over the middle lines, centred on tileSize.
        spriteRenderer.setColor(palette.getSlot1());
        spriteRenderer.draw(lineTexture, layout.tileSize - 2f, 0f, 4.0f, layout.tileDouble);
        spriteRenderer.draw(lineTexture, 0f, layout.tileSize - 2f, layout.tileDouble, 4.0f);
        spriteRenderer.setColor(1f, 1f, 1f, 1f);
        // Draws the corner region untinted in the bottom-left tile, on top of the lines.
        spriteRenderer.draw(cornerRegions, 0f, 0f, layout.tileSize, layout.tileSize);
        // Ending the batch flushes its draws into the buffer. createFromFrameBuffer must then run
        // before frameBuffer.end() unbinds it.
        spriteRenderer.end();
        Pixmap tex = Pixmap.createFromFrameBuffer(0, 0, layout.tileDouble, layout.tileDouble);
        frameBuffer.end();
        Texture frameTexture = new Texture(tex);
        tex.dispose();
        // This method frees the two field images, so each call needs freshly loaded ones. The line
        // texture and corner region are left to the caller.
        lightbkg.dispose();
        darkbkg.dispose();
        return frameTexture;
    }

    public Texture[] buildFrames(ColorScheme[] palettes, TextureRegion[][] cornerRegions) {
        OrthographicCamera projection2d = new OrthographicCamera();
        // The camera spans exactly tileDouble units, matching the buffer's pixel size. drawFrame
        // coordinates are therefore pixels, with the origin at the bottom left.
        projection2d.setToOrtho (false, layout.tileDouble, layout.tileDouble);
        projection2d.update();
        // One buffer is reused for all three frames; each drawFrame repaints the whole area,
        // starting with the light image.
        FrameBuffer frameBuffer = new FrameBuffer (Pixmap.Format.RGB888, layout.tileDouble, layout.tileDouble, false);
        SpriteBatch spriteRenderer2d = new SpriteBatch();
        spriteRenderer2d.setProjectionMatrix(projection2d.combined);
        // A solid white texture, stretched to each rectangle and tinted by the batch colour,
        // serves as the line brush.
        Pixmap pix = new Pixmap(2, 2, Pixmap.Format.RGB888);
        pix.setColor (1f, 1f, 1f, 1f);
        pix.fill();
        Texture white = new Texture(pix);
        pix.dispose();
        Texture[] textures = new Texture[3];
        // Slot i uses palettes[i], cornerRegions[i] and the field images numbered i, so both
        // arrays need at least three entries.
        textures[0] = drawFrame(frameBuffer, spriteRenderer2d, palettes[0], white, cornerRegions[0][0], TextureLoader.loadTexture("field/tx_0_light.png", layout.tileQuad, layout.tileQuad, true, true, false), TextureLoader.loadTexture("field/tx_0_dark.png", layout.tileQuad, layout.tileQuad, true, true, false));
        textures[1] = drawFrame(frameBuffer, spriteRenderer2d, palettes[1], white, cornerRegions[1][0], TextureLoader.loadTexture("field/tx_1_light.png", layout.tileQuad, layout.tileQuad, true, true, false), TextureLoader.loadTexture("field/tx_1_dark.png", layout.tileQuad, layout.tileQuad, true, true, false));
        textures[2] = drawFrame(frameBuffer, spriteRenderer2d, palettes[2], white, cornerRegions[2][0], TextureLoader.loadTexture("field/tx_2_light.png", layout.tileQuad, layout.tileQuad, true, true, false), TextureLoader.loadTexture("field/tx_2_dark.png", layout.tileQuad, layout.tileQuad, true, true, false));
        white.dispose();
        frameBuffer.dispose();
        spriteRenderer2d.dispose();
        return textures;
    }
}
