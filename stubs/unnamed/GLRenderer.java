// Stand-in for the game engine's OpenGL renderer (plain bodies: the stand-in draws in software mode only).
package unnamed;

import com.solvonex.client.Client;

public final class GLRenderer {
    public static boolean lwjglMode;
    private static final GLRenderer renderer = new GLRenderer();

    public static GLRenderer getRenderer() {
        return renderer;
    }

    public void attachClient(Client client) {
    }

    public void pollEvents(GameApplet applet) {
    }
}
