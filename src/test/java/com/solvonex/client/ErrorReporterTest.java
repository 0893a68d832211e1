/*
 * Verifies that ErrorReporter.reportError sends an HTTP GET to the base address taken from the
 * velvitro.errors property. A loopback ServerSocket accepts one connection on another thread,
 * records the request line and answers with a minimal HTTP/1.0 reply. The test then splits that
 * line, decodes the query fields and compares them with the expected map, which includes the
 * username and the failure's stack trace.
 */
package com.solvonex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class ErrorReporterTest {
    @Test void reportGoesToTheConfiguredAddress() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Runs asynchronously so accept can wait while the test thread triggers the report.
            CompletableFuture<String> request = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = server.accept()) {
                    String line = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                            StandardCharsets.ISO_8859_1)).readLine();
                    // A one-byte body with a matching Content-Length gives the reporter a complete
                    // response.
                    socket.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 1\r\n\r\n1".getBytes());
                    return line;
                } catch (Exception e) {
                    // Any error is returned as text, so it shows up in the failed assertion
                    // instead of as a lost exception.
                    return e.toString();
                }
            });
            System.setProperty("velvitro.errors", "http://127.0.0.1:" + server.getLocalPort() + "/excludecf/");
            ErrorReporter.username = "alice b";
            // The message mixes %, &, #, + and a non-ASCII letter, so the round trip checks the
            // encoding of each character in the query.
            IllegalStateException failure = new IllegalStateException("boom: 50% & #1 + \u00fc");
            ErrorReporter.reportError("mainloop", failure);
            String line = request.get();
            // A limit of -1 keeps trailing empty fields, so a request line with any extra space
            // yields more than three parts and fails the check.
            String[] parts = line.split(" ", -1);
            assertTrue(parts.length == 3 && parts[0].equals("GET") && parts[2].startsWith("HTTP/1."), line);
            URI target = new URI(parts[1]);
            // error.php is appended to the configured base path /excludecf/.
            assertEquals("/excludecf/error.php", target.getPath());
            Map<String, String> query = new HashMap<>();
            for (String pair : target.getRawQuery().split("&")) {
                String[] field = pair.split("=", 2);
                // Each value is URL-decoded as UTF-8, so the comparison is made against the
                // original strings.
                query.put(field[0], URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
            // The e field holds the stack-trace text, then " | ", then the context string passed
            // to reportError.
            assertEquals(Map.of("c1", "24", "c2", "1", "u", "alice b", "v1", "35", "v2", "0",
                    "e", ErrorReporter.stackTraceToString(failure) + " | mainloop"), query);
        } finally {
            System.clearProperty("velvitro.errors");
        }
    }
}
