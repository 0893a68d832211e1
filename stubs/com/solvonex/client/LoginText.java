// Stand-in for the game engine's world list text on the login screen's world select.
package com.solvonex.client;

public final class LoginText {
    public static String getLine(int line) {
        return "World " + line;
    }
}
