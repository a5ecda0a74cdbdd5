package app.core;

/**
 * A named store of settings over libGDX's preferences; puts return this so a flush can follow.
 */
public class Preferences {
    private final com.badlogic.gdx.Preferences prefs;

    public Preferences(com.badlogic.gdx.Preferences prefs) {
        this.prefs = prefs;
    }

    public int getInt(String key, int defValue) {
        return prefs.getInteger(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public Preferences putInt(String key, int value) {
        prefs.putInteger(key, value);
        return this;
    }

    public Preferences putBoolean(String key, boolean value) {
        prefs.putBoolean(key, value);
        return this;
    }

    public Preferences putString(String key, String value) {
        prefs.putString(key, value);
        return this;
    }

    public void flush() {
        prefs.flush();
    }
}
