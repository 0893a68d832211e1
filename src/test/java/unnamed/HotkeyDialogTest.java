package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import org.junit.jupiter.api.Test;

class HotkeyDialogTest {
    private static void press(HotkeyButton button, int keyCode) {
        button.capturing = true;
        for (KeyListener listener : button.getKeyListeners()) {
            listener.keyPressed(new KeyEvent(button, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
        }
    }

    @Test void bindingsFollowTheKeyRulesAndAreKeptForTheGame() {
        HotkeyDialog.createButtons();
        List<HotkeyButton> buttons = HotkeyDialog.buttons;
        buttons.forEach(HotkeyButton::init);
        press(buttons.get(1), KeyEvent.VK_F1);
        assertEquals("F1", buttons.get(1).toString());
        assertEquals("None", buttons.get(0).toString(), "a key bound twice leaves the other button");
        press(buttons.get(2), KeyEvent.VK_A);
        assertEquals("None", buttons.get(2).toString());
        press(buttons.get(13), KeyEvent.VK_ESCAPE);
        assertEquals(KeyEvent.VK_ESCAPE, buttons.get(13).keyCode);

        HotkeyDialog.createButtons();
        assertEquals(KeyEvent.VK_F1, ((HotkeyButton) HotkeyDialog.buttons.get(1)).keyCode, "the game reads the saved keys");
        HotkeyDialog.resetBindings();
        assertEquals(KeyEvent.VK_F1, PreferenceStore.get("881"));
        assertEquals(-1, PreferenceStore.get("994"));
    }
}
