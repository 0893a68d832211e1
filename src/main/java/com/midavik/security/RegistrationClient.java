/*
 * Validates an account name and password, sends one registration request over the verified service
 * socket, and returns the service's single status byte, which must be 0 to 4.
 */
package com.midavik.security;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Creates accounts through the verified service socket. */
public final class RegistrationClient {
    public static int create(String name, char[] rawPassword) throws IOException {
        if (name == null || !name.matches("[a-z0-9]{1,12}") || rawPassword.length < 4) {
            throw new IllegalArgumentException("Use 1-12 lowercase letters/digits and a password of at least 4 characters");
        }
        // The encoded password is either at most 20 printable characters or "lp2$" plus 43 Base64
        // characters (47 in total). Both fit the one-byte length and US-ASCII.
        String password = PasswordWire.encode(new String(rawPassword));
        try (var socket = VerifiedSocket.open()) {
            socket.setSoTimeout(12_000);
            var payload = new ByteArrayOutputStream();
            payload.write(name.length()); payload.write(name.getBytes(StandardCharsets.US_ASCII));
            payload.write(password.length());
            payload.write(password.getBytes(StandardCharsets.US_ASCII));
            var out = new DataOutputStream(socket.getOutputStream());
            // The frame is command 15, a big-endian two-byte payload length, then the payload.
            // Name "bob" with password "abcd" gives a 9-byte payload.
            out.writeByte(15); out.writeShort(payload.size());
            out.write(payload.toByteArray()); out.flush();
            // Returns -1 at end of stream, which is rejected below.
            int value = socket.getInputStream().read();
            if (value < 0 || value > 4) throw new IOException("Registration service returned no valid response");
            return value;
        }
    }
}
