package app.util;

import com.badlogic.gdx.utils.IntArray;

public class IntBag extends IntArray {

    public IntBag(boolean ordered, int capacity) {
        super(ordered, capacity);
    }
}
