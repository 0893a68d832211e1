/*
 * Runs the game client's login path end to end against two stubs: AccountService for registration
 * and social sign-in, and GameServer for the game connection. After registering an account, the
 * first test calls Client.login with a wrong password, an unknown name and the right credentials.
 * It checks LoginScreen.loginState and Client.loggedIn after each call, then completes a social
 * sign-in whose token reaches the game through a thread calling SocialLoginClient.pump. The second
 * test checks that SpriteFont keeps a tag pair whole when splitting a line and turns the tag's
 * value into the underline colour.
 */
package com.solvonex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.midavik.security.RegistrationClient;
import com.midavik.security.SocialLoginClient;
import com.velvitro.stub.AccountService;
import com.velvitro.stub.GameServer;

import java.awt.GraphicsEnvironment;
import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.FontArchive;
import unnamed.LoginScreen;
import unnamed.LoginState;
import unnamed.SpriteFont;

class GameLoginTest {
    @Test void loginRepliesReachTheLoginScreen() throws Exception {
        // The client needs a display, so the test is skipped in a headless environment.
        assumeFalse(GraphicsEnvironment.isHeadless());
        if (Client.instance != null) Client.instance.loopState = -3; // a game left running by another test stops
        Client client = new Client();
        LoginScreen screen = new LoginScreen(client);
        try (var service = new AccountService(0, List.of("google"), 120_000); var game = new GameServer(0)) {
            System.setProperty("velvitro.service", "127.0.0.1:" + service.port());
            // The password contains a non-ASCII character, and the later login must match it.
            assertEquals(0, RegistrationClient.create("gamer", "a much longer password £".toCharArray()));
            Client.serverHost = "127.0.0.1";
            Client.serverPort = game.port();

            // A wrong password leaves the state at LOGIN, while an unknown name moves it to
            // ACCOUNT_NOT_FOUND.
            client.login("gamer", "wrong", false);
            assertFalse(Client.loggedIn);
            assertEquals(LoginState.LOGIN, LoginScreen.loginState);
            client.login("nobody", "secret", false);
            assertEquals(LoginState.ACCOUNT_NOT_FOUND, LoginScreen.loginState);
            // A click is simulated by setting the mouse fields before a single handleInput call,
            // then clearing clickButton so the click is not seen again.
            client.mouseX = 382;
            client.mouseY = 251 + 40;
            client.clickButton = 1;
            screen.handleInput(); // the account-not-found screen's back button
            client.clickButton = 0;
            assertEquals(LoginState.LOGIN, LoginScreen.loginState);
            client.login("gamer", "a much longer password £", false);
            assertTrue(Client.loggedIn);
            client.logout();
            assertFalse(Client.loggedIn);

            // Social sign-in hands the one-time token to the game thread, which logs in with it.
            String verifier = SocialLoginClient.verifier();
            String flow = SocialLoginClient.browser(SocialLoginClient.begin("google", verifier)).getFragment().substring(5);
            service.approve("gamer", flow);
            String[] login = SocialLoginClient.poll(flow, verifier);
            Client.instance = client;
            // The thread keeps calling pump until the login completes or it is interrupted, while
            // loginGame runs on the test thread.
            Thread gameThread = new Thread(() -> {
                while (!Client.loggedIn && !Thread.interrupted()) SocialLoginClient.pump();
            });
            gameThread.start();
            SocialLoginClient.loginGame(login[0], login[1]);
            gameThread.interrupt();
            assertTrue(Client.loggedIn);
            // After a token login, the client's password field is left empty.
            assertEquals("", client.password);
            client.logout();
        } finally {
            System.clearProperty("velvitro.service");
        }
    }

    @Test void wrappedTextKeepsItsUnderlineTags() {
        if (Client.instance != null) Client.instance.loopState = -3; // a game left running by another test stops
        SpriteFont font = new SpriteFont(false, "small", new FontArchive("small:0:11"));
        String[] lines = new String[1];
        // With a single output slot, the tagged text must come back as one line with both tags
        // intact.
        font.splitLines("<currentY=255>Create Account</currentY>", null, lines);
        assertEquals("<currentY=255>Create Account</currentY>", lines[0]);
        // The numeric value inside the tag becomes the static underline colour, 255 here.
        font.applyTag("currentY=255");
        assertEquals(255, SpriteFont.underlineColor);
    }
}
