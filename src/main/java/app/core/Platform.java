package app.core;

import com.badlogic.gdx.Preferences;

/**
 * What the device that runs the game provides.
 */
public interface Platform {

    void setOrientation(int orientation);

    Preferences getPreferences(String name);
}
