package app.glutils;

import com.badlogic.gdx.graphics.Pixmap;

public class FrameBuffer extends com.badlogic.gdx.graphics.glutils.FrameBuffer {

    public FrameBuffer(Pixmap.Format format, int width, int height, boolean hasDepth) {
        super(format, width, height, hasDepth);
    }
}
