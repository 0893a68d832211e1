// Stands in for the account service (login.gameserver.example:43599) that RegistrationClient and
// SocialLoginClient talk to: TLS 1.2 with the key in account-service.p12 (its certificate ships as
// /game-server.der), one request per connection [cmd:u8][len:u16][payload]. Command 15 creates an
// account, command 16 runs social sign-in. Accounts, flows and one-time tokens live in memory; a flow is
// approved only when the browser opens its page (http://127.0.0.1:<port+1>/auth/?flow=...) or by the
// console command "approve <account> [flow]".
package com.velvitro.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class AccountService implements AutoCloseable {
    /** Registration replies (README table): 0 created, 1 name taken, 2 name or password refused. */
    static final int CREATED = 0, TAKEN = 1, REFUSED = 2;
    /** Account name to the password in its wire form; empty for accounts made by social sign-in. */
    static final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** One-time sso_ token to account. */
    static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private record Flow(String challenge, long expires, String[] account) {}

    private final Map<String, Flow> flows = new ConcurrentHashMap<>();
    private final List<String> providers;
    private final long lifetime;
    private final ServerSocket server;

    public AccountService(int port, List<String> providers, long lifetimeMillis) throws Exception {
        this.providers = providers;
        this.lifetime = lifetimeMillis;
        server = listen(port);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "account-service");
        accept.setDaemon(true);
        accept.start();
    }

    /** A TLS 1.2 listener on loopback with the stand-in's key; the game server stand-in can share it. */
    static ServerSocket listen(int port) throws Exception {
        char[] secret = "velvitro-stub".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (var in = new FileInputStream("stubs/com/velvitro/stub/account-service.p12")) {
            keys.load(in, secret);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, secret);
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(managers.getKeyManagers(), null, null);
        var socket = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        socket.setEnabledProtocols(new String[] {"TLSv1.2"});
        return socket;
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override public void close() throws IOException {
        server.close();
    }

    /** True when the wire password is the account's password or a one-time token issued for it. */
    public static boolean signIn(String account, String wirePassword) {
        if (wirePassword.startsWith("sso_")) return tokens.remove(wirePassword, account);
        return !wirePassword.isEmpty() && wirePassword.equals(accounts.get(account));
    }

    private void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(15_000);
            var in = new DataInputStream(socket.getInputStream());
            var out = new DataOutputStream(socket.getOutputStream());
            int command = in.readUnsignedByte();
            byte[] payload = new byte[in.readUnsignedShort()];
            in.readFully(payload);
            String text = new String(payload, StandardCharsets.ISO_8859_1);
            if (command == 15) out.writeByte(create(text));
            else if (command == 16 && payload.length > 0) social(payload[0], text.substring(1), out);
            out.flush();
        } catch (IOException | RuntimeException e) {
            System.out.println("request dropped: " + e);
        }
    }

    private static int create(String text) {
        int n = text.charAt(0);
        String name = text.substring(1, 1 + n), password = text.substring(2 + n, 2 + n + text.charAt(1 + n));
        if (!name.matches("[a-z0-9]{1,12}")
                || !password.matches("[\\x20-\\x7e]{4,20}|lp2\\$[A-Za-z0-9_-]{43}")) return REFUSED;
        if (accounts.putIfAbsent(name, password) != null) return TAKEN;
        System.out.println("account created: " + name);
        return CREATED;
    }

    private void social(int sub, String text, DataOutputStream out) throws IOException {
        if (sub == 0 && text.length() == 44) {
            String provider = text.charAt(0) == 0 ? "google" : text.charAt(0) == 1 ? "discord" : "";
            if (!providers.contains(provider) || !text.substring(1).matches("[A-Za-z0-9_-]{43}")) {
                out.writeByte(2);
                return;
            }
            String flow = random(32);
            flows.put(flow, new Flow(text.substring(1), System.currentTimeMillis() + lifetime, new String[1]));
            System.out.println(provider + " sign-in " + flow + " waits: open its page or type approve <account>");
            out.writeByte(1);
            out.writeUTF("https://www.velvitro.online/auth/#flow=" + flow);
        } else if ((sub == 1 || sub == 2) && text.length() == 86) {
            String id = text.substring(0, 43);
            Flow flow = flows.get(id);
            if (flow == null || !flow.challenge.equals(challenge(text.substring(43)))) {
                out.writeByte(3);
            } else if (sub == 2 || flow.expires < System.currentTimeMillis()) {
                flows.remove(id);
                out.writeByte(3);
            } else if (flow.account[0] == null) {
                out.writeByte(0);
            } else {
                flows.remove(id);
                String token = "sso_" + random(12);
                tokens.put(token, flow.account[0]);
                out.writeByte(1);
                out.writeUTF(flow.account[0]);
                out.writeUTF(token);
                out.writeUTF(flow.account[0]);
            }
        }
    }

    /** Marks the flow (or, with null, the newest pending one) signed in as the account. */
    public String approve(String account, String id) {
        if (!account.matches("[a-z0-9]{1,12}")) return "account names are 1-12 of a-z 0-9";
        Flow flow = null;
        for (var entry : flows.entrySet()) {
            if ((id == null || entry.getKey().equals(id)) && entry.getValue().account[0] == null
                    && (flow == null || entry.getValue().expires > flow.expires)) flow = entry.getValue();
        }
        if (flow == null) return "no pending sign-in";
        accounts.putIfAbsent(account, "");
        flow.account[0] = account;
        return "signed in as " + account;
    }

    private static String random(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
    }

    private static String challenge(String verifier) {
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Usage: AccountService [port [providers]]; the sign-in page listens on port + 1. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 43599;
        var service = new AccountService(port,
                List.of((args.length > 1 ? args[1] : "google,discord").split(",")), 120_000);
        // The browser's page: whoever opens it signs in as this machine's user.
        String user = System.getProperty("user.name").toLowerCase().replaceAll("[^a-z0-9]", "");
        String self = user.isEmpty() ? "player" : user.substring(0, Math.min(12, user.length()));
        var page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port + 1), 0);
        page.createContext("/auth/", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            byte[] body = (query.startsWith("flow=") ? service.approve(self, query.substring(5))
                    : "no sign-in").concat("\n").getBytes(StandardCharsets.UTF_8);
            System.out.println("browser: " + new String(body, StandardCharsets.UTF_8).trim());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        System.out.println("account service on 127.0.0.1:" + port + ", sign-in page on " + (port + 1));
        var console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null;) {
            String[] word = line.trim().split("\\s+");
            if (word[0].equals("approve") && word.length > 1) {
                System.out.println(service.approve(word[1], word.length > 2 ? word[2] : null));
            } else if (!word[0].isEmpty()) {
                System.out.println("commands: approve <account> [flow]");
            }
        }
        Thread.currentThread().join();
    }
}
