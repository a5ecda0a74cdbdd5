package app.audio;

import com.badlogic.gdx.files.FileHandle;

public class Audio {
    private final com.badlogic.gdx.Audio audio;

    public Audio(com.badlogic.gdx.Audio audio) {
        this.audio = audio;
    }

    public Sound newSound(FileHandle file) {
        return new Sound(audio.newSound(file));
    }
}
