/*
 * Draws and drives the pre-login screen as a three-state machine held in the static loginState:
 * the login form, a world list and an account-not-found panel. handleInput recomputes the centre
 * point and canvas offset on every call. It then turns the current click and the queued keys into
 * field edits, focus changes, world choices, stored-profile actions and login attempts. draw
 * clears the active target (software buffer or OpenGL), paints the panel for the current state and
 * presents it. The form caches its sprites on first draw, and handleInput acts on the form only
 * once usernameBox and passwordBox are set, so a form draw must come before its clicks take
 * effect.
 */
package unnamed;

import com.midavik.desktop.LoginFieldStyle;
import com.midavik.security.PasswordWire;
import com.velvitro.launcher.ClientStartupReady;
import com.solvonex.client.Client;
import com.solvonex.client.LoginText;
import com.solvonex.client.ServerAddresses;

import org.lwjgl.opengl.GL11;

public final class LoginScreen {

	/**
	 * Static, so the current panel is kept across LoginScreen instances; any value other than
	 * LOGIN or WORLD_SELECT is drawn as the account-not-found panel.
	 */
	public static LoginState loginState = LoginState.LOGIN;

	/**
	 * Flipped by the list toggle; both the profile select and remove click checks run only while
	 * it is true.
	 */
	public static boolean profileListOpen;

	/**
	 * While true, picking a stored profile writes its slot number (1 to 3) under
	 * "remember_profile"; switching it off writes 0.
	 */
	public static boolean rememberProfile;

	private String messageLine1 = "0";

	private String messageLine2 = "0";

	private String messageLine3 = "0";

	/**
	 * The form's sprites start null and are looked up the first time drawLoginForm runs;
	 * handleInput hit-tests with these same objects.
	 */
	private Sprite usernameBox;

	private Sprite usernameBoxHover;

	private Sprite passwordBox;

	private Sprite passwordBoxHover;

	private Sprite loginButton;

	private Sprite loginButtonHover;

	private Sprite worldSelectButton;

	private Sprite worldSelectButtonHover;

	private Sprite profileListToggle;

	private Sprite profileSlotSprite;

	private Sprite profileRow;

	private Sprite profileRemoveButtons;

	private Sprite profileRemoveButtonsHover;

	private Sprite rememberToggle;

	private Sprite rememberToggleHover;

	private Sprite profileSelectButtons;

	private Sprite profileSelectButtonsHover;

	private Sprite rememberCheckbox;

	private Sprite rememberCheckboxHover;

	/**
	 * Top-left corner {x, y} of the animate-background toggle, shared by the draw and the click
	 * test so both use the same box.
	 */
	private final int[] animateBgOrigin = {
		10,
		480};

	private Sprite animateBgBox;

	private Sprite animateBgBoxHover;

	private final Client client;

	/**
	 * Panel centre, set to (382, 251) on every handleInput call; until the first call both are 0.
	 */
	private int originX;

	private int originY;

	/**
	 * Mouse position relative to the panel centre, e.g. a click at (400, 300) gives (18, 49),
	 * which falls inside the Existing User box (-56..95, 32..61).
	 */
	private int mouseX;

	private int mouseY;

	/**
	 * Shift that centres the 765-pixel-wide screen in the canvas, e.g. a canvas 1005 wide gives
	 * (1005 - 765) / 2 = 120; only the software path uses it.
	 */
	private int offsetX;

	public
	LoginScreen(final Client gameClient) {
		client = gameClient;
		// Seeds the two status lines that the form draws near its top.
		client.loginMessage1 = "Welcome to Stonevale!";
		client.loginMessage2 = "Please enter your username and password.";
	}

	public
	void draw() {
		// Binds the software buffer as the drawing target when it exists.
		if (client.loginScreenBuffer != null) {
			client.loginScreenBuffer.initDrawingArea();
		}
		if (!RenderEngine.openGl) {
			GraphicsFrame.clear();
		} else {
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		}
		// Exactly one panel is painted per frame, chosen from the current loginState.
		if (loginState == LoginState.LOGIN) {
			drawLoginForm();
		} else if (loginState == LoginState.WORLD_SELECT) {
			drawWorldSelect();
		} else {
			drawAccountNotFound();
		}

		// Software frames are copied onto the window graphics at offsetX, and only when both
		// buffer and graphics exist; OpenGL frames are presented instead.
		if (!RenderEngine.openGl) {
			if (client.loginScreenBuffer != null && client.graphics != null) {
				client.loginScreenBuffer.drawGraphics(client.graphics, offsetX, 0);
			}
		} else
			RenderEngine.getInstance().present(null, 1.0);

		// Called after every frame, whichever panel was painted.
		ClientStartupReady.painted();
	}

	private
	void drawWorldSelect() {
		// Three world buttons sit 22 pixels apart (y 150, 172, 194) and line up with the click
		// bands in handleInput: origin y 251 minus 102 is 149.
		WidgetLookup.getSprite(414).drawSprite(0, 0);

		WidgetLookup.getSprite(438).drawButton(57, 150, WidgetLookup.getSprite(416));
		WidgetLookup.getSprite(440).drawButton(57, 172, WidgetLookup.getSprite(418));
		WidgetLookup.getSprite(442).drawButton(57, 194, WidgetLookup.getSprite(420));

		client.boldFont.drawText(messageLine1, 229, 166, 16777215, 0);
		client.boldFont.drawText(messageLine2, 229, 188, 16777215, 0);
		client.boldFont.drawText(messageLine3, 229, 210, 16777215, 0);
	}

	private
	void drawAccountNotFound() {
		client.resetLoginArea();
		// Centres the panel sprite on the origin by subtracting half its width and height.
		WidgetLookup.getSprite(1061).drawSprite(originX - WidgetLookup.getSprite(1061).width / 2, originY - WidgetLookup.getSprite(1061).height / 2);
		// Both buttons use the same sprite pair; their click boxes in handleInput are
		// origin-relative, e.g. Existing User spans y 251 + 32 = 283 to 312.
		WidgetLookup.getSprite(1062).drawButton(325, 224, WidgetLookup.getSprite(1063));
		WidgetLookup.getSprite(1062).drawButton(325, 282, WidgetLookup.getSprite(1063));
		client.boldFont.drawWrappedText("The account you tried to log in with <br> does not exist. You can create a <br> new account for free using the <br> create account button.", 262, 110, 280, 100, 16777215, 0, 256, 1, 1, 16);
		Client.smallFont.drawWrappedText("Create new account at <col=ffff00> www.stonevale.example/register", 253, 295, 300, 100, 16777215, 0, 256, 1, 1, 0);
		client.boldFont.drawWrappedText("Create Account", 262, 189, 280, 100, 16777215, 0, 256, 1, 1, 16);
		client.boldFont.drawWrappedText("Existing User", 262, 247, 280, 100, 16777215, 0, 256, 1, 1, 16);
	}

	private
	void drawLoginForm() {
		client.resetLoginArea();
		// Background is centred on the origin in the same way as the other panels.
		WidgetLookup.getSprite(997).drawSprite(originX - WidgetLookup.getSprite(997).width / 2, originY - WidgetLookup.getSprite(997).height / 2);
		if (usernameBox == null) {
			usernameBox = WidgetLookup.getSprite(998);
		}
		if (usernameBoxHover == null) {
			usernameBoxHover = WidgetLookup.getSprite(999);
		}
		// Both field boxes are drawn at originX - 104, and their text is inset 30 pixels to
		// originX - 74.
		usernameBoxHover.drawButton(originX - 104, originY - 115, usernameBox);
		// The focused field shows a blinking caret.
		client.regularFont.drawText(NumberParser.format(client.username) + (((client.loginFocus == 0 ? 1 : 0) & (Client.loopCycle % 40 < 20 ? 1 : 0)) != 0 ? "|" : ""),
			originX - 74, originY - 97, 16777215, 0);
		if (passwordBox == null) {
			passwordBox = WidgetLookup.getSprite(998);
		}
		if (passwordBoxHover == null) {
			passwordBoxHover = WidgetLookup.getSprite(999);
		}
		passwordBoxHover.drawButton(originX - 104, originY - 65, passwordBox);
		// The caret shows only when focus is 1 and loopCycle mod 40 is below 20, e.g. cycle 57
		// gives 17 so it shows, while cycle 65 gives 25 so it hides.
		client.regularFont.drawText(
			PasswordWire.mask(client.password) + (((client.loginFocus == 1 ? 1 : 0) & (Client.loopCycle % 40 < 20 ? 1 : 0)) != 0 ? "|" : ""), originX - 74,
			originY - 45, 16777215, 0);
		if (worldSelectButton == null) {
			loginButton = WidgetLookup.getSprite(127);
		}
		if (worldSelectButton == null) {
			loginButtonHover = WidgetLookup.getSprite(128);
		}
		// Buttons use fixed screen coordinates rather than origin-relative ones; handleInput
		// passes the same points to isClicked.
		loginButtonHover.drawButton(279, 248, loginButton);
		if (worldSelectButton == null) {
			worldSelectButton = WidgetLookup.getSprite(129);
		}
		if (worldSelectButtonHover == null) {
			worldSelectButtonHover = WidgetLookup.getSprite(129);
		}
		worldSelectButtonHover.drawButton(279, 301, worldSelectButton);
		if (profileListToggle == null) {
			profileListToggle = WidgetLookup.getSprite(1000);
		}
		if (profileSlotSprite == null) {
			profileSlotSprite = WidgetLookup.getSprite(446);
		}
		if (profileRow == null) {
			profileRow = WidgetLookup.getSprite(1001);
		}
		if (profileSelectButtons == null) {
			profileSelectButtons = WidgetLookup.getSprite(1002);
		}
		if (profileSelectButtonsHover == null) {
			profileSelectButtonsHover = WidgetLookup.getSprite(448);
		}
		if (profileRemoveButtons == null) {
			profileRemoveButtons = WidgetLookup.getSprite(300);
		}
		if (profileRemoveButtonsHover == null) {
			profileRemoveButtonsHover = WidgetLookup.getSprite(301);
		}
		// The profile list is anchored at (280, 353), the same point handleInput uses for the
		// toggle click.
		profileRow.drawProfileList(280, 353, profileListToggle, profileSlotSprite, profileSelectButtons, profileSelectButtonsHover,
			profileRemoveButtons, profileRemoveButtonsHover);
		if (rememberCheckbox == null) {
			rememberCheckbox = WidgetLookup.getSprite(450);
		}
		if (rememberCheckboxHover == null) {
			rememberCheckboxHover = WidgetLookup.getSprite(452);
		}
		rememberCheckboxHover.drawButton(278, 218, rememberCheckbox);
		if (rememberToggle == null) {
			rememberToggle = WidgetLookup.getSprite(521);
		}
		if (rememberToggleHover == null) {
			rememberToggleHover = WidgetLookup.getSprite(523);
		}
		// The remember toggle is drawn over the checkbox at (278, 218), showing the
		// rememberProfile state.
		rememberToggle.drawToggle(278, 218, rememberToggleHover, rememberProfile);
		if (animateBgBox == null) {
			animateBgBox = WidgetLookup.getSprite(521);
		}
		if (animateBgBoxHover == null) {
			animateBgBoxHover = WidgetLookup.getSprite(523);
		}
		animateBgBox.drawToggle(animateBgOrigin[0], animateBgOrigin[1], animateBgBoxHover, Client.animateBackground);
		int bgColor = 0xf0f0f0; // 15790320
		// The hover box spans 155 pixels across and, downward, the hover sprite's width;
		// handleInput repeats this test for clicks. On hover the label turns 0xFFFFFF, and while
		// the option is off sprite 519 is drawn over the box.
		if (client.mouseX >= animateBgOrigin[0] && client.mouseY >= animateBgOrigin[1] && client.mouseX <= animateBgOrigin[0] + 155 && client.mouseY < animateBgOrigin[1] + animateBgBoxHover.width) {
			bgColor = 0xFFFFFF; // 16777215
			if (!Client.animateBackground) {
				WidgetLookup.getSprite(519).drawSprite(animateBgOrigin[0], animateBgOrigin[1]);
			}
		}
		client.boldFont.drawText("Animate Background", animateBgOrigin[0] + 21, animateBgOrigin[1] + 13, bgColor, 0);
		// The world number is shown 1-based: worldIndex 2 prints "Current World: 3".
		client.regularFont.drawCentered("Current World: " + (Client.worldIndex + 1) + (Client.serverOnline ? "" : "    OFFLINE"), 400, 340, 16777215, 0);
		// At origin y 251, loginMessage1 lands at y 86, just above loginMessage2 at y 100.
		Client.smallFont.drawCentered(client.loginMessage2, originX + 21, originY - 151, 16711680, 0);
		Client.smallFont.drawCentered(client.loginMessage1, originX + 15, originY - 165, 16711680, 0);
		LoginFieldStyle.fields(originX, originY);
	}

	public
	void handleInput() {
		// Canvas size is copied from the frame on every call, so offsetX follows window resizes.
		Client.canvasWidth = Client.frameWidth;
		Client.canvasHeight = Client.frameHeight;
		offsetX = (Client.canvasWidth - 765) / 2;
		originX = 382;
		originY = 251;
		mouseX = client.mouseX - originX;
		mouseY = client.mouseY - originY;
		// Each state reads only clickButton 1 and ignores every other value.
		if (loginState == LoginState.ACCOUNT_NOT_FOUND) {
			if (client.clickButton == 1) {
				// Boxes are origin-relative: Existing User returns to the form, while the box
				// above it opens the registration page.
				if (mouseX >= -56 && mouseX <= 95 && mouseY >= 32 && mouseY <= 61) {
					loginState = LoginState.LOGIN;
				} else if (mouseX >= -56 && mouseX <= 95 && mouseY >= -25 && mouseY <= 3) {
					client.openUrl("www.stonevale.example/register");
				}
			}
		} else if (loginState == LoginState.WORLD_SELECT) {
			if (client.clickButton == 1) {
				// The close box sits at the top right, absolute x 687..712 and y 57..77.
				if (mouseX >= 305 && mouseY >= -194 && mouseX <= 330 && mouseY <= -174) {
					loginState = LoginState.LOGIN;
				} else if (mouseX >= -325 && mouseY >= -102 && mouseX <= 325 && mouseY <= -80) {
					// Each row sets host, port and worldIndex (0, 1 or 2) and then returns to the
					// form; world 0 uses the fixed port 43599.
					Client.serverHost = ServerAddresses.gameHost;
					Client.serverPort = 43599;
					Client.worldIndex = 0;
					loginState = LoginState.LOGIN;
				} else if (mouseX >= -325 && mouseY >= -80 && mouseX <= 325 && mouseY <= -60) {
					Client.serverHost = "europe1.stonevale.example";
					Client.serverPort = ServerAddresses.europePort;
					Client.worldIndex = 1;
					loginState = LoginState.LOGIN;
				} else if (mouseX >= -325 && mouseY >= -58 && mouseX <= 325 && mouseY <= -35) {
					Client.serverHost = "pvp1.stonevale.example";
					Client.serverPort = ServerAddresses.pvpPort;
					Client.worldIndex = 2;
					loginState = LoginState.LOGIN;
				}
			}
		} else if (usernameBox != null && passwordBox != null) {
			if (client.clickButton == 1) {
				// The two field checks are independent, so overlapping hits would leave focus on
				// the password field.
				if (usernameBox.isClicked(originX - 104, originY - 115)) {
					client.loginFocus = 0;
				}
				if (passwordBox.isClicked(originX - 104, originY - 65)) {
					client.loginFocus = 1;
				}
				if (worldSelectButton.isClicked(279, 301)) {
					loginState = LoginState.WORLD_SELECT;
				}
				if (loginButton.isClicked(279, 248)) {
					client.loginMessage1 = "";
					client.loginMessage2 = "<col=ffff00>Connecting to server...";
					// After a successful login the method returns, skipping the remaining click
					// and key handling for this call.
					client.login(client.username, client.password, false);
					if (Client.loggedIn) {
						return;
					}
				}
				if (profileListToggle.isClicked(280, 353)) {
					profileListOpen = !profileListOpen;
				}
				// Slot buttons are 76 pixels apart (x 303, 379, 455); a slot with an empty stored
				// name is skipped. An exception is printed and swallowed, and any later slots are
				// not checked.
				if (profileSelectButtons != null && profileListOpen) {
					try {
						// Dynamic regions for user slots.
						if (profileSelectButtons.isClicked(303, 385) && ProfileStore.firstStoredName.length() != 0) {
							client.username = NameEncoder.decrypt(ProfileStore.firstStoredName);
							client.password = NameEncoder.decrypt(ProfileStore.firstSecret);
							if (LoginScreen.rememberProfile) {
								PreferenceStore.put("remember_profile", 1);
							}
						}
						if (profileSelectButtons.isClicked(379, 385) && ProfileStore.secondStoredName.length() != 0) {
							client.username = NameEncoder.decrypt(ProfileStore.secondStoredName);
							client.password = NameEncoder.decrypt(ProfileStore.secondSecret);
							if (LoginScreen.rememberProfile) {
								PreferenceStore.put("remember_profile", 2);
							}
						}
						if (profileSelectButtons.isClicked(455, 385) && ProfileStore.thirdStoredName.length() != 0) {
							client.username = NameEncoder.decrypt(ProfileStore.thirdStoredName);
							client.password = NameEncoder.decrypt(ProfileStore.thirdSecret);
							if (LoginScreen.rememberProfile) {
								PreferenceStore.put("remember_profile", 3);
							}
						}
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
				// Remove buttons follow the same 76-pixel spacing at x 350, 426 and 502.
				if (profileRemoveButtons != null && profileListOpen) {
					if (profileRemoveButtons.isClicked(350, 375))
						ProfileStore.removeProfile(1);
					if (profileRemoveButtons.isClicked(426, 375))
						ProfileStore.removeProfile(2);
					if (profileRemoveButtons.isClicked(502, 375))
						ProfileStore.removeProfile(3);
				}
				if (rememberCheckbox.isClicked(278, 218)) {
					LoginScreen.rememberProfile = !LoginScreen.rememberProfile;
					// Switching the option off clears the stored slot to 0; switching it on writes
					// nothing until a profile is picked.
					if (!LoginScreen.rememberProfile) {
						PreferenceStore.put("remember_profile", 0);
					}
				}
				// Same hit box as in drawLoginForm; the new value is saved right away under
				// "animate_bg".
				if (client.mouseX >= animateBgOrigin[0] && client.mouseY >= animateBgOrigin[1] && client.mouseX <= animateBgOrigin[0] + 155 && client.mouseY < animateBgOrigin[1] + animateBgBoxHover.width) {
					Client.animateBackground = !Client.animateBackground;
					PreferenceStore.put("animate_bg", Client.animateBackground);
				}
			}

			// Drains every queued key this call, stopping when pollKey returns -1.
			while (true) {
				final int key = client.pollKey();
				if (key == -1) {
					break;
				}
				// Only characters from this set may be typed into the fields.
				boolean valid = false;
				// A linear scan over the allowed characters; control keys such as 8, 9, 10 and 13
				// are not in the set, so they are never appended as text.
				for (int i = 0; i < "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"£$%^&*()-_=+[{]};:\'@#~,<.>/?\\| ".length(); i++) {
					if (key == "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"£$%^&*()-_=+[{]};:\'@#~,<.>/?\\| ".charAt(i)) {
						valid = true;
						break;
					}
				}
				if (client.loginFocus == 0) {
					// Key 8 drops the last character, while 9, 10 and 13 move focus to the
					// password field.
					if (key == 8 && !client.username.isEmpty()) {
						client.username = client.username.substring(0, client.username.length() - 1);
					}
					if (key == 9 || key == 10 || key == 13) {
						client.loginFocus = 1;
					}
					// The username is capped at 12 characters, so a 13th valid key is dropped.
					if (valid && client.username.length() < 12) {
						client.username += (char) key;
					}
				} else if (client.loginFocus == 1) {
					if (key == 8 && !client.password.isEmpty()) {
						client.password = client.password.substring(0, client.password.length() - 1);
					}
					if (key == 9 || key == 10 || key == 13) {
						// Pressing 9, 10 or 13 starts a login only when both fields are non-empty;
						// otherwise focus goes back to the username field.
						if (!client.password.isEmpty() && !client.username.isEmpty()) {
							client.loginMessage1 = "";
							client.loginMessage2 = "<col=ffff00>Connecting to server...";
							client.login(client.username, client.password, false);
						} else {
							client.loginFocus = 0;
						}
					}
					if (valid && client.password.length() < Integer.MAX_VALUE) {
						client.password += (char) key;
					}
				}
			}
		}
	}

	public
	void loadMessages() {
		// Replaces the "0" placeholders shown on the world list; it must run before that panel
		// shows real text.
		messageLine1 = LoginText.getLine(1);
		messageLine2 = LoginText.getLine(2);
		messageLine3 = LoginText.getLine(3);
	}
}
