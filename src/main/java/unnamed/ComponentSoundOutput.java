/*
 * Sound output that forwards its state, reset, level and release calls to one static
 * SoundController, which every constructor call replaces and initialises with the given component
 * before the buffer is set up.
 */
package unnamed;

import java.awt.Component;

public final class ComponentSoundOutput extends SoundOutput {

    private static SoundController controller = null;

    @Override
    public final int getState() {
        return controller.getValue(32403);
    }

    @Override
    public final void reset() {
        controller.resetValue(102);
    }

    @Override
    public final void setLevel(int i) throws Exception {
        controller.setValue(26853, i);
    }

    @Override
    public final void release() {
        controller.releaseValue(SoundOutput.DEFAULT_FLAG);
    }

    /**
     * After this call, every override throws NullPointerException until a new instance is
     * constructed.
     */
    public static void clearController() {
        ComponentSoundOutput.controller = null;
    }

    public ComponentSoundOutput(Component component) throws Exception {
        super(22050);

        ComponentSoundOutput.controller = new SoundController();

        ComponentSoundOutput.controller.init(component);
        initBuffer(16384);

    }

}
