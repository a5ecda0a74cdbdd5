package app.util;

public class ScreenUtils {

    public static void clear(float r, float g, float b, float a) {
        com.badlogic.gdx.utils.ScreenUtils.clear(r, g, b, a);
    }
}
