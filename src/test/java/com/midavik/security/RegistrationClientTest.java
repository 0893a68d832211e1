/*
 * Exercises RegistrationClient.create against a local AccountService stub. The system property
 * velvitro.service points the client at the stub's host and port. Each test sets that property
 * before calling create, and the @AfterEach hook clears it so later tests do not inherit the
 * address. The test expects create to return 0 on success, to throw IllegalArgumentException for a
 * rejected name, and to throw IOException when nothing is listening.
 */
package com.midavik.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvitro.stub.AccountService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RegistrationClientTest {
    @AfterEach void clearService() {
        System.clearProperty("velvitro.service");
    }

    @Test void createsAccounts() throws Exception {
        // Port 0 lets the stub pick a free port, which is read back through service.port() to
        // build the address.
        try (var service = new AccountService(0, List.of(), 120_000)) {
            System.setProperty("velvitro.service", "127.0.0.1:" + service.port());
            assertEquals(0, RegistrationClient.create("alice", "secret".toCharArray()));
            // "Alice!" has an uppercase letter and a '!', so it breaks the lowercase
            // letters/digits rule quoted in the expected message.
            var error = assertThrows(IllegalArgumentException.class,
                    () -> RegistrationClient.create("Alice!", "secret".toCharArray()));
            assertEquals("Use 1-12 lowercase letters/digits and a password of at least 4 characters", error.getMessage());
            String longPassword = "correct horse battery staple";
            assertEquals(0, RegistrationClient.create("bob", longPassword.toCharArray()));
            // A long password passes registration, and PasswordWire.encode of that same password
            // starts with the lp2$ prefix.
            assertTrue(PasswordWire.encode(longPassword).startsWith("lp2$"));
        }
    }

    @Test void unreachableServiceIsAnIOException() throws Exception {
        int port;
        // Binding a loopback socket to port 0 and closing it at once gives a port with no
        // listener, so the client's connection attempt fails with an IOException.
        try (var closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { port = closed.getLocalPort(); }
        System.setProperty("velvitro.service", "127.0.0.1:" + port);
        assertThrows(IOException.class, () -> RegistrationClient.create("carol", "secret".toCharArray()));
    }
}
