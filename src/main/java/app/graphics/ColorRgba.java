package app.graphics;

import com.badlogic.gdx.graphics.Color;

public class ColorRgba extends Color {

    public ColorRgba(float r, float g, float b, float a) {
        super(r, g, b, a);
    }
}
