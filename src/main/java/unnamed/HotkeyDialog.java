/*
 * Undecorated dialog for editing hotkeys, drawn over a sprite background. It builds the shared
 * static list of HotkeyButtons from stored preferences and lays them out with their icons in
 * columns. It also adds a close button, a reset-to-defaults button and a checkbox for the
 * escape-close option. Every change goes through saveBindings, which stores each keyCode in
 * PreferenceStore under the button's imageId and also stores escapeClose. HotkeyButton reads and
 * writes the same static list, so createButtons must run before any button handles a key.
 */
package unnamed;

import com.solvonex.client.Client;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public final class HotkeyDialog extends JDialog {

    /**
     * Loaded once when the class is first used. After that only the checkbox handler changes it.
     */
    public static boolean escapeClose = (Boolean)PreferenceStore.get("escapeClose", false);
    /**
     * True only when launched through main, with no client window. In that case the constructor
     * initialises the sprites itself instead of notifying the client shell.
     */
    private static boolean standalone = false;
    /**
     * Replaced by createButtons each time a dialog is constructed, and null until then.
     * saveBindings and resetBindings therefore need a dialog to have been built.
     */
    public static LinkedList<HotkeyButton> buttons;

    public static void main(String[] args) {
        standalone = true;
        new HotkeyDialog(null).setVisible(true);
    }

    public static void saveBindings() {
        for (HotkeyButton button : buttons) {
            // The key is the imageId as a string, which matches the keys that createButtons reads
            // back.
            PreferenceStore.put(button.imageId + "", button.keyCode);
        }
        PreferenceStore.put("escapeClose", escapeClose);
    }

    public static void resetBindings() {
        for (HotkeyButton button : buttons) {
            button.reset();
        }
        saveBindings();
    }


    public void reposition() {
        // In fixed mode the dialog sits at a constant offset from the client's content area.
        // Otherwise it is placed relative to the centre of the client area.
        setLocation(
                Client.clientShell.window.getX() + (Client.isFixedMode() ? 17 : (Client.clientWidth / 2 - 356)),
                Client.clientShell.getContentY() + (Client.isFixedMode() ? 15 : (Client.clientHeight / 2 - 267)));
    }

    public static void createButtons() {
        // Each entry starts from its stored key and falls back to its default. The first ten
        // default to F1 to F10, and the last four start unbound at -1.
        buttons = new LinkedList<>() {{
            add(new HotkeyButton((Integer) PreferenceStore.get("881", KeyEvent.VK_F1), KeyEvent.VK_F1, 881, 3));
            add(new HotkeyButton((Integer) PreferenceStore.get("898", KeyEvent.VK_F2), KeyEvent.VK_F2, 898, 4));
            add(new HotkeyButton((Integer) PreferenceStore.get("896", KeyEvent.VK_F3), KeyEvent.VK_F3, 896, 5));
            add(new HotkeyButton((Integer) PreferenceStore.get("906", KeyEvent.VK_F4), KeyEvent.VK_F4, 906, 6));
            add(new HotkeyButton((Integer) PreferenceStore.get("878", KeyEvent.VK_F5), KeyEvent.VK_F5, 878,
                    0));
            add(new HotkeyButton((Integer) PreferenceStore.get("908", KeyEvent.VK_F6), KeyEvent.VK_F6, 908, 1));
            add(new HotkeyButton((Integer) PreferenceStore.get("883", KeyEvent.VK_F7), KeyEvent.VK_F7, 883, 7));
            add(new HotkeyButton((Integer) PreferenceStore.get("876", KeyEvent.VK_F8), KeyEvent.VK_F8, 876, 8));
            add(new HotkeyButton((Integer) PreferenceStore.get("900", KeyEvent.VK_F9), KeyEvent.VK_F9, 900, 2));
            add(new HotkeyButton((Integer) PreferenceStore.get("904", KeyEvent.VK_F10), KeyEvent.VK_F10, 904, 11));
            add(new HotkeyButton((Integer) PreferenceStore.get("891", -1), -1, 891, 9));
            add(new HotkeyButton((Integer) PreferenceStore.get("990", -1), -1, 990, 15));
            add(new HotkeyButton((Integer) PreferenceStore.get("992", -1), -1, 992, 16));
            add(new HotkeyButton((Integer) PreferenceStore.get("994", -1), -1, 994, 17));
        }};
    }

    public HotkeyDialog(Frame parent) {
        super(parent);
        setLocationRelativeTo(parent);
        if(standalone) {
            SpriteLoader.init();
        } else {
            Client.clientShell.onDialogOpened();
        }
        // Rebuilding the list here reloads the stored bindings every time a dialog is created.
        createButtons();
        setType(Type.UTILITY);
        setUndecorated(true);
        setResizable(false);
        setSize(502, 300);

        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        setContentPane(new JLabel(new ImageIcon(SpriteLoader.get(880).getImage())));
        // A null layout lets every child be placed with the absolute setBounds coordinates below.
        getContentPane().setLayout(null);

        final JButton closeButton = new JButton();
        closeButton.setFocusPainted(false);
        closeButton.setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
        closeButton.setContentAreaFilled(false);
        closeButton.setIcon(new ImageIcon(SpriteLoader.get(996).getImage()));

        closeButton.setBounds(474, 7, 21, 21);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        dispose();
                    }
                });
            }
        });
        getContentPane().add(closeButton);

        // Icons and buttons move 44 px down per row. Each button's y is 12 px below its icon's, so
        // the 20 px button sits beside the 43 px icon.
        int imageX = 10, imageY = 35, labelX = 54, labelY = imageY + 12, i = 0;
        for (Iterator<HotkeyButton> it = buttons.iterator(); it.hasNext();) {
            HotkeyButton button = it.next();
            JLabel buttonLabel = new JLabel(new ImageIcon(SpriteLoader.get(button.imageId).getImage()));
            // init runs after createButtons, so each button's text shows its loaded key.
            button.init();

            // After five rows a new column starts 160 px to the right. With 14 buttons this gives
            // columns of 5, 5 and 4, at icon x 10, 170 and 330.
            if (i == 5) {
                imageX += 160;
                imageY = 35;
                labelX += 160;
                labelY = imageY + 12;
                i = 0;
            }

            buttonLabel.setBounds(imageX, imageY, 44, 43);
            getContentPane().add(buttonLabel);
            button.setBounds(labelX, labelY, 100, 20);
            getContentPane().add(button);
            imageY += 44;
            labelY += 44;
            i++;
        }

        final JButton defaultButton = new JButton(new ImageIcon(SpriteLoader.get(902).getImage()));
        defaultButton.setFocusPainted(false);
        defaultButton.setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
        defaultButton.setContentAreaFilled(false);
        defaultButton.setPressedIcon(new ImageIcon(SpriteLoader.get(903).getImage()));
        defaultButton.setBounds(335, 255, 150, 30);
        defaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        resetBindings();
                    }
                });
            }
        });
        getContentPane().add(defaultButton);

        final JCheckBox escapeCheckbox = new JCheckBox("   Esc closes current interface", new ImageIcon(SpriteLoader.get(980).getImage()));
        escapeCheckbox.setFocusPainted(false);
        escapeCheckbox.setSelected(escapeClose);
        escapeCheckbox.setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
        escapeCheckbox.setContentAreaFilled(false);
        escapeCheckbox.setForeground(new Color(255, 138, 31));
        escapeCheckbox.setSelectedIcon(new ImageIcon(SpriteLoader.get(981).getImage()));
        escapeCheckbox.setBounds(15, 260, 300, 30);
        escapeCheckbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The static flag is flipped, not read from the checkbox, and is then
                        // saved together with every key binding.
                        escapeClose = !escapeClose;
                        saveBindings();
                    }
                });
            }
        });
        getContentPane().add(escapeCheckbox);

    }

}
