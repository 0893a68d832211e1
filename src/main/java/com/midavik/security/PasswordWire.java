package com.midavik.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

/** Sends short printable passwords as they are and hashes all others into the "lp2$" format. */
public final class PasswordWire {
    private PasswordWire() {}

    public static String encode(String password) {
        boolean simple = password.length() <= 20;
        for (int i = 0; simple && i < password.length(); i++) {
            char c = password.charAt(i);
            simple = c >= 32 && c <= 126;
        }
        if (simple) return password;
        try {
            var digest = MessageDigest.getInstance("SHA-256");
            digest.update("VelviTro password v1\u0000".getBytes(StandardCharsets.UTF_8));
            return "lp2$" + Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new AssertionError(e);
        }
    }

    /** Asterisks matching the password length, capped at 20. */
    public static String mask(String rawPassword) {
        var out = new char[Math.min(20, rawPassword.length())];
        Arrays.fill(out, '*');
        return new String(out);
    }
}
