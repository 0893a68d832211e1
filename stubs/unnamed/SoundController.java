// Stands in for the game engine's sound device controller class.
package unnamed;

import java.awt.Component;

public final class SoundController {
    public void init(Component component) {
    }

    public int getValue(int key) {
        return 0;
    }

    public void setValue(int key, int value) {
    }

    public void resetValue(int key) {
    }

    public void releaseValue(int key) {
    }
}
