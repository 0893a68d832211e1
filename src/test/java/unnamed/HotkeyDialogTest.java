/*
 * Tests HotkeyDialog's key bindings, held in HotkeyButton objects and saved through
 * PreferenceStore. The main method runs as a separate headless program that prints button 1's key
 * code and rebinds it to F12. Two runs in a row therefore show the change being kept, and a third
 * run asks ProductionBootstrap for the cache path, where preferences.dat must exist. The
 * in-process test sends key presses through the buttons' own key listeners. It checks the binding
 * rules, the saved keys read by a fresh createButtons, and the stored values after resetBindings.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HotkeyDialogTest {
    /** The dialog started on its own: prints F2's key, then binds it to F12. */
    public static void main(String[] args) {
        HotkeyDialog.createButtons();
        HotkeyButton button = (HotkeyButton) HotkeyDialog.buttons.get(1);
        // Prints the raw key code: VK_F2 is 113 and VK_F12 is 123, the two values the test
        // expects.
        System.out.println(button.keyCode);
        button.init();
        press(button, KeyEvent.VK_F12);
    }

    private static String run(Path home, String main, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), main));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).start();
        // The output is stripped of its trailing newline before comparison, and a non-zero exit
        // fails with the output shown.
        String output = new String(process.getInputStream().readAllBytes()).strip();
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    @Test void theDialogOnItsOwnKeepsItsKeysInTheGamesDataFolder(@TempDir Path home) throws Exception {
        // Both runs share one temp home, so the second run sees the binding saved by the first.
        assertEquals("113", run(home, HotkeyDialogTest.class.getName()));
        assertEquals("123", run(home, HotkeyDialogTest.class.getName()), "a change is kept for the next start");
        Path data = Path.of(run(home, "com.velvitro.launcher.ProductionBootstrap", "--cache-path"));
        assertTrue(Files.isRegularFile(data.resolve("preferences.dat")), "the game's data folder holds the keys");
    }
    private static void press(HotkeyButton button, int keyCode) {
        // The button is put into capturing mode before each of its listeners receives a
        // KEY_PRESSED event carrying the key code.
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
        // After F1 goes to button 1, button 0 shows None, so a key cannot stay bound to two
        // buttons.
        assertEquals("None", buttons.get(0).toString(), "a key bound twice leaves the other button");
        // A letter key is not accepted, and button 2 stays at None.
        press(buttons.get(2), KeyEvent.VK_A);
        assertEquals("None", buttons.get(2).toString());
        // Button 13 accepts Escape, unlike the letter key refused for button 2.
        press(buttons.get(13), KeyEvent.VK_ESCAPE);
        assertEquals(KeyEvent.VK_ESCAPE, buttons.get(13).keyCode);

        // Recreating the buttons reloads the saved keys, so button 1 comes back as F1.
        HotkeyDialog.createButtons();
        assertEquals(KeyEvent.VK_F1, ((HotkeyButton) HotkeyDialog.buttons.get(1)).keyCode, "the game reads the saved keys");
        HotkeyDialog.resetBindings();
        assertEquals(KeyEvent.VK_F1, PreferenceStore.get("881"));
        assertEquals(-1, PreferenceStore.get("994"));
    }
}
