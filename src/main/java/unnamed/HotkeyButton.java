/*
 * Swing button that shows and edits one hotkey binding. A click puts it into capture mode, and the
 * next key press becomes its keyCode. Conflicts are resolved against the shared
 * HotkeyDialog.buttons list, and the result is saved through HotkeyDialog.saveBindings. A keyCode
 * of -1 means unbound and is shown as None.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public final class HotkeyButton extends JButton {

	public int keyCode;
	public final int defaultKeyCode;
	public final int imageId;
	public final int slot;
	/**
	 * Set by a click and cleared by a key press or a focus loss. Key presses are ignored while it
	 * is false.
	 */
	public boolean capturing = false;

	public HotkeyButton(int keyCode, int defaultKeyCode, int imageId, int slot) {
		this.keyCode = keyCode;
		this.defaultKeyCode = defaultKeyCode;
		this.imageId = imageId;
		this.slot = slot;
	}

	public void reset() {
		this.keyCode = defaultKeyCode;
		this.setText(this.toString());
	}

	public void init() {
		this.setText(this.toString());
		this.setFocusPainted(false);
		this.setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
		this.setContentAreaFilled(false);
		this.setIcon(new ImageIcon(SpriteLoader.get(988).getImage()));
		this.setSelectedIcon(new ImageIcon(SpriteLoader.get(283).getImage()));
		this.setForeground(new Color(255, 138, 31));
		this.setFont(new Font("Dialog", Font.PLAIN, 11));
		this.setHorizontalTextPosition(SwingConstants.CENTER);
		this.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {				
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						setText("Select a hotkey...");
						capturing = true;
					}
				});
			}
		});
		this.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (!capturing) {
					return;
				}
				// Only F1 to F12 and Escape are accepted. Any other key leaves this button unbound
				// instead of keeping its previous key.
				keyCode = e.getKeyCode();
				if ((e.getKeyCode() >= KeyEvent.VK_F1 && e.getKeyCode() <= KeyEvent.VK_F12) || e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					// Unbind the first other button that already uses this key
					for (HotkeyButton button : HotkeyDialog.buttons) {
						if (button != HotkeyButton.this && button.keyCode == keyCode) {
							// Clearing the other button keeps a key bound to at most one button,
							// as long as the bindings were unique before.
							button.keyCode = -1;
							button.setText(button.toString());
							break;
						}
					}
				} else {
					keyCode = -1;
				}
				HotkeyButton.this.setText(HotkeyButton.this.toString());
				capturing = false;
				HotkeyDialog.saveBindings();
			}
		});
		this.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Losing focus cancels capture and restores the label from the unchanged keyCode.
				HotkeyButton.this.setText(HotkeyButton.this.toString());
				capturing = false;
			}
			
		});
	}

	@Override
	public String toString() {
		return keyCode == -1 ? "None" : KeyEvent.getKeyText(keyCode);
	}

}
