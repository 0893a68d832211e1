package com.midavik.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Browser sign-in over the verified service socket; the game token is handed to one native login call. */
public final class SocialLoginClient {
    private static final AtomicReference<FutureTask<Void>> pending =
            new AtomicReference<>();

    /** Runs the pending game sign-in, if any, on the calling thread. */
    public static void pump() {
        var task = pending.getAndSet(null);
        if (task != null) task.run();
    }

    public static String verifier() {
        byte[] value = new byte[32];
        new SecureRandom().nextBytes(value);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
    }

    public static String challenge(String verifier) {
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(
                    MessageDigest.getInstance("SHA-256")
                            .digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (GeneralSecurityException e) {
            throw new AssertionError(e);
        }
    }

    public static URI browser(String host) {
        var uri = URI.create(host);
        if (!"https".equals(uri.getScheme()) || !"www.velvitro.online".equals(uri.getHost())
                || uri.getPort() != -1 || !"/auth/".equals(uri.getPath())
                || uri.getUserInfo() != null || uri.getRawQuery() != null
                || uri.getFragment() == null
                || !uri.getFragment().matches("flow=[A-Za-z0-9_-]{43}")) {
            throw new SecurityException("Untrusted sign-in browser destination");
        }
        return uri;
    }

    private static byte[] body(int command, String... values) {
        var out = new ByteArrayOutputStream();
        out.write(command);
        try {
            for (var value : values) out.write(value.getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    private static DataInputStream exchange(byte[] body) throws IOException {
        try (var socket = VerifiedSocket.open()) {
            socket.setSoTimeout(12_000);
            var output = new DataOutputStream(socket.getOutputStream());
            output.writeByte(16); output.writeShort(body.length);
            output.write(body); output.flush();
            var data = new ByteArrayOutputStream();
            for (int one; (one = socket.getInputStream().read()) != -1;) {
                if (data.size() >= 512) throw new IOException("Sign-in response limit");
                data.write(one);
            }
            return new DataInputStream(new ByteArrayInputStream(data.toByteArray()));
        }
    }

    public static String begin(String provider, String verifier) throws IOException {
        if (!provider.matches("google|discord")) throw new IllegalArgumentException("Provider");
        var response = exchange(body(0, (provider.equals("google") ? "\u0000" : "\u0001"),
                challenge(verifier)));
        int status = response.readUnsignedByte();
        if (status == 2) return null;
        if (status != 1) throw new IOException("Sign-in unavailable");
        return browser(response.readUTF()).toString();
    }

    public static String[] poll(String flow, String verifier) throws IOException {
        if (!flow.matches("[A-Za-z0-9_-]{43}") || !verifier.matches("[A-Za-z0-9_-]{43}")) {
            throw new IllegalArgumentException("Sign-in state");
        }
        var response = exchange(body(1, flow, verifier));
        int status = response.readUnsignedByte();
        if (status == 0 || status == 4) return null;
        if (status != 1) throw new IOException("Sign-in expired");
        String account = response.readUTF(), token = response.readUTF();
        if (!account.matches("[a-z0-9]{1,12}") || !token.matches("sso_[A-Za-z0-9_-]{16}")) {
            throw new IOException("Invalid game handoff");
        }
        String name = response.available() > 0 ? response.readUTF() : account;
        if (!name.matches("[A-Za-z0-9 ]{1,12}")) throw new IOException("Invalid display name");
        return new String[] {account, token, name};
    }

    public static void cancel(String flow, String verifier) {
        try {
            exchange(body(2, flow, verifier));
        } catch (Exception ignored) {
        }
    }

    /** Hands the token to the client's own login routine; the stored password field is cleared afterwards. */
    public static void loginGame(String account, String token) throws Exception {
        if (!account.matches("[a-z0-9]{1,12}") || !token.matches("sso_[A-Za-z0-9_-]{16}")) {
            throw new IllegalArgumentException("Game handoff");
        }
        var task = new FutureTask<Void>(
                () -> { nativeLogin(account, token); return null; });
        if (!pending.compareAndSet(null, task)) {
            throw new IllegalStateException("Game sign-in already pending");
        }
        try {
            task.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            var cause = e.getCause();
            if (cause instanceof Exception exception) throw exception;
            throw new IllegalStateException("Game sign-in failed", cause);
        } finally {
            if (pending.compareAndSet(task, null)) task.cancel(false);
        }
    }

    private static void nativeLogin(String account, String token) throws Exception {
        var type = Class.forName("com.solvonex.client.Client");
        if (type.getField("loggedIn").getBoolean(null)) throw new IllegalStateException("Log out first");
        var instance = type.getField("instance").get(null);
        if (instance == null) throw new IllegalStateException("Client not ready");
        var name = type.getDeclaredField("username");
        var pass = type.getDeclaredField("password");
        name.setAccessible(true);
        pass.setAccessible(true);
        name.set(instance, account);
        pass.set(instance, token);
        try {
            type.getMethod("login", String.class, String.class, boolean.class)
                    .invoke(instance, account, token, false);
            if (!type.getField("loggedIn").getBoolean(null)) {
                throw new IllegalStateException("Game sign-in rejected");
            }
        } finally {
            pass.set(instance, "");
        }
    }
}
