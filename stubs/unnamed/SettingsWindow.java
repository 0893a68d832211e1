// Stand-in for the game engine's settings window (plain body).
package unnamed;

import javax.swing.JFrame;

public final class SettingsWindow extends JFrame {
    public SettingsWindow() {
        super("Settings");
        setSize(320, 240);
        setLocationRelativeTo(null);
    }
}
