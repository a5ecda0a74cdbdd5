package app.graphics;

import com.badlogic.gdx.graphics.OrthographicCamera;

public class OrthoCamera extends OrthographicCamera {

    public OrthoCamera() {
    }

    public OrthoCamera(float viewportWidth, float viewportHeight) {
        super(viewportWidth, viewportHeight);
    }
}
