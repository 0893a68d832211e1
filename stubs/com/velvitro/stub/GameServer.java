// Stands in for the game server the client logs in to (the worlds in LoginScreen). TLS 1.2 with the account
// service's key, so VerifiedSocket.connect trusts it. The client sends writeUTF(username) and
// writeUTF(PasswordWire.encode(password)); the server answers one byte (README table) and, when it accepts,
// keeps the connection open: from then on both sides send UTF-8 text lines, "<event> <arguments>", server
// to client for game events and client to server for requests ("logout"). The console (stdin, or a script
// file named on the command line) sends events by hand. Accounts are those of the account service stand-in
// (it runs in the same JVM): registered passwords or one-time sso_ tokens.
package com.velvitro.stub;

import com.midavik.security.PasswordWire;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GameServer implements AutoCloseable {
    /** Login replies (README table). */
    static final int ACCEPTED = 2, WRONG_PASSWORD = 3, UNKNOWN_ACCOUNT = 4, REFUSED = 12;
    /** Logged-in players by account name. */
    final Map<String, Session> players = new ConcurrentHashMap<>();
    final GameWorld world = new GameWorld();
    private final ServerSocket server;
    /** The account service running beside it, for its console commands; may be null. */
    AccountService service;

    public GameServer(int port) throws Exception {
        server = AccountService.listen(port);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket), "game-session").start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "game-server");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override public void close() throws IOException {
        server.close();
        for (Session session : players.values()) session.socket.close();
    }

    /** One logged-in connection; send writes one event line to its client. */
    public static final class Session {
        final String name;
        final Socket socket;
        private final OutputStream out;

        Session(String name, Socket socket) throws IOException {
            this.name = name;
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public synchronized void send(String line) {
            try {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                System.out.println(name + ": send failed: " + e.getMessage());
            }
        }
    }

    static int check(String account, String wirePassword) {
        if (account.isEmpty() || wirePassword.isEmpty()) return REFUSED;
        if (!AccountService.accounts.containsKey(account) && !AccountService.tokens.containsKey(wirePassword)) {
            return UNKNOWN_ACCOUNT;
        }
        return AccountService.signIn(account, wirePassword) ? ACCEPTED : WRONG_PASSWORD;
    }

    private void serve(Socket socket) {
        Session session = null;
        try (socket) {
            socket.setSoTimeout(15_000);
            var in = new DataInputStream(socket.getInputStream());
            String account = in.readUTF(), password = in.readUTF();
            int code = check(account, password);
            socket.getOutputStream().write(code);
            socket.getOutputStream().flush();
            System.out.println("login " + account + ": " + code);
            if (code != ACCEPTED) return;
            socket.setSoTimeout(0);
            session = new Session(account, socket);
            Session old = players.put(account, session);
            if (old != null) old.socket.close();
            welcome(session);
            var lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = lines.readLine()) != null;) {
                if (!received(session, line)) break;
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("connection closed: " + e.getMessage());
        } finally {
            if (session != null && players.remove(session.name, session)) {
                System.out.println("logout " + session.name);
            }
        }
    }

    /** The events a player gets on login. */
    void welcome(Session session) {
        session.send("message Welcome to VelviTro, " + session.name + ".");
        world.welcome(session);
    }

    /** A request line from a client; false ends its session. */
    boolean received(Session session, String line) {
        System.out.println(session.name + ": " + line);
        world.request(session, line);
        return !line.equals("logout");
    }

    /**
     * A console command: send <account|*> <event line>, kick <account>, players, account <name> <password> (sets
     * an account, e.g. in a script so it survives a restart), run <script file>, approve <account> [flow].
     */
    public void command(String line) throws IOException {
        String[] word = line.trim().split("\\s+", 3);
        switch (word[0]) {
            case "send" -> {
                if (word.length < 3) break;
                for (Session session : players.values()) {
                    if (word[1].equals("*") || word[1].equals(session.name)) session.send(word[2]);
                }
            }
            case "kick" -> {
                Session session = word.length > 1 ? players.get(word[1]) : null;
                if (session != null) session.socket.close();
            }
            case "players" -> System.out.println(players.keySet());
            case "account" -> {
                if (word.length < 3) break;
                AccountService.accounts.put(word[1], PasswordWire.encode(word[2]));
                System.out.println("account " + word[1] + " set");
            }
            case "run" -> run(new FileReader(word[1], StandardCharsets.UTF_8));
            case "" -> { }
            case "approve" -> AccountService.console(service, line);
            default -> {
                if (!world.command(line.trim().split("\\s+"), players)) {
                    System.out.println("commands: send <account|*> <event line>, kick <account>, players, "
                            + "account <name> <password>, run <script file>, approve <account> [flow], "
                            + "skill|inv|npc|ground|tile|kill|boss|skip <account|*> ... (see GameWorld)");
                }
            }
        }
    }

    void run(Reader script) throws IOException {
        try (var lines = new BufferedReader(script)) {
            for (String line; (line = lines.readLine()) != null;) {
                if (!line.startsWith("#")) command(line);
            }
        }
    }

    /** Usage: GameServer [port [script]]; the account service stand-in runs beside it on 43599 (page 43600). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 43595;
        var game = new GameServer(port);
        game.service = new AccountService(43599, List.of("google", "discord"), 120_000);
        AccountService.page(game.service, 43600);
        System.out.println("game server on 127.0.0.1:" + game.port()
                + ", account service on 43599, sign-in page on 43600");
        if (args.length > 1) game.run(new FileReader(args[1], StandardCharsets.UTF_8));
        game.run(new InputStreamReader(System.in));
        Thread.currentThread().join();
    }
}
