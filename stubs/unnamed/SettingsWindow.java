// Stand-in for the game engine's settings window: its Hotkeys entry opens the hotkey dialog.
package unnamed;

import com.solvonex.client.Client;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;

public final class SettingsWindow extends JFrame {
    public SettingsWindow() {
        super("Settings");
        setSize(320, 240);
        setLocationRelativeTo(null);
        setLayout(new FlowLayout());
        JButton hotkeys = new JButton("Hotkeys");
        hotkeys.addActionListener(event -> new HotkeyDialog(Client.instance.frame).setVisible(true));
        add(hotkeys);
    }
}
