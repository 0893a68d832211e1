package com.solvonex.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class ErrorReporterTest {
    @Test void reportGoesToTheConfiguredAddress() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<String> request = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = server.accept()) {
                    String line = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                            StandardCharsets.ISO_8859_1)).readLine();
                    socket.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 1\r\n\r\n1".getBytes());
                    return line;
                } catch (Exception e) {
                    return e.toString();
                }
            });
            System.setProperty("velvitro.errors", "http://127.0.0.1:" + server.getLocalPort() + "/excludecf/");
            ErrorReporter.username = "alice";
            ErrorReporter.reportError("mainloop", new IllegalStateException("boom"));
            String line = request.get();
            assertTrue(line.startsWith("GET /excludecf/error.php?c1=24&c2=1&u=alice&v1=35&v2=0&e="), line);
            assertTrue(line.contains("java.lang.IllegalStateException%3a boom | mainloop"), line);
        } finally {
            System.clearProperty("velvitro.errors");
        }
    }
}
