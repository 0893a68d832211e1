// Stand-in for the game engine's main class com.solvonex.client.Client: opens the game window through
// GameApplet and runs a plain game view (a scene image drawn to the canvas each frame). It holds only the
// members the project's files use.
package com.solvonex.client;

import com.midavik.desktop.StageTwo;
import com.midavik.security.PasswordWire;
import com.midavik.security.SocialLoginClient;
import com.midavik.security.VerifiedSocket;
import com.velvitro.launcher.CacheBootstrap;
import com.velvitro.launcher.RecoveryClient;
import com.velvitro.local.LocalResources;

import java.awt.Desktop;
import java.awt.Graphics;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import unnamed.FontArchive;
import unnamed.GameApplet;
import unnamed.GraphicsFrame;
import unnamed.HotkeyDialog;
import unnamed.LoginScreen;
import unnamed.LoginState;
import unnamed.ProfileStore;
import unnamed.SoftwareRenderer;
import unnamed.SpriteFont;
import unnamed.PreferenceStore;

public class Client extends GameApplet {
    public static Client instance;
    public static int clientWidth = 765;
    public static int clientHeight = 503;
    public static int loopCycle;
    public static final Clock clock = new Clock();
    public static Shell clientShell;

    public static boolean loggedIn;
    public static String serverHost = ServerAddresses.gameHost;
    public static int serverPort = ServerAddresses.gamePort;
    public String username = "";
    public String password = "";
    public String loginMessage1 = "";
    public String loginMessage2 = "";
    /** Cycles left before a requested logout completes; 0 or less when none is pending. */
    public int logoutTimer;
    public int loginRetries;

    public static boolean shiftDown;
    public static boolean controlDown;
    public static int[] configStates = new int[10000];
    public static int cameraZoom = 600;
    public static int openInterfaceId = -1;
    public static int sidebarInterfaceId = -1;
    public static int backDialogId = -1;
    public static boolean interfaceActive;
    public static boolean tabAreaAltered;
    public static boolean sidebarAltered;
    public static Window popupWindow;
    private static int inputDialogState;
    public boolean menuOpen;

    public static int[] menuActionOptions = new int[500];
    public static long[] menuActionTimestamps = new long[500];
    public static int[] menuActionFirstParams = new int[500];
    public static int[] menuActionSecondParams = new int[500];
    public static String[] menuActionTexts = new String[500];
    public static MenuHandler menuHandler;

    public static void main(String[] args) {
        instance = new Client();
        instance.initialize(clientHeight, clientWidth);
        clientShell = new Shell(instance.frame);
    }

    @Override
    public void onPostLoad() {
        drawProgress(100, "Starting game view");
        setupGraphics(clientHeight, clientWidth);
        startLogin();
    }

    @Override
    public void processTick() {
        loopCycle++;
        connectionCycle();
    }

    @Override
    public void onFrame() {
        if (renderer == null) {
            return;
        }
        if (!loggedIn && loginScreen != null) {
            loginScreen.draw();
            return;
        }
        drawScene();
        Graphics g = StageTwo.begin(graphics, canvas, false);
        renderer.drawGraphics(g, 0, 0);
        StageTwo.end(g);
    }

    @Override
    public void onShutdown() {
        loggedIn = false;
    }

    /** Draws a plain tiled ground with a marker walking around its centre. */
    private void drawScene() {
        int[] pixels = renderer.pixels;
        int width = renderer.image.getWidth();
        int height = renderer.image.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean edge = x % 32 == 0 || y % 32 == 0;
                pixels[y * width + x] = edge ? 0x2f4f2f : ((x / 32 + y / 32) % 2 == 0 ? 0x3c6e3c : 0x357035);
            }
        }
        double angle = loopCycle / 50.0;
        int centerX = width / 2 + (int) (Math.cos(angle) * 96);
        int centerY = height / 2 + (int) (Math.sin(angle) * 64);
        for (int y = Math.max(0, centerY - 8); y < Math.min(height, centerY + 8); y++) {
            for (int x = Math.max(0, centerX - 8); x < Math.min(width, centerX + 8); x++) {
                pixels[y * width + x] = 0xffd700;
            }
        }
    }

    public void takeScreenshot() {
        try {
            File directory = new File(System.getProperty("user.home"), "screenshots");
            directory.mkdirs();
            String name = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS")) + ".png";
            ImageIO.write(renderer.image, "png", new File(directory, name));
            PreferenceStore.put("screenshot_dir", directory.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isFixedMode() {
        return true;
    }

    public boolean isMouseInGameArea(int x, int y) {
        return mouseX >= x && mouseY >= y && mouseX < x + 512 && mouseY < y + 334;
    }

    public static void onCanvasReady() {
    }

    public static void drawLoadingProgress(String message, int progress) {
    }

    public static int getInputDialogState() {
        return inputDialogState;
    }

    public static void setInputDialogState(int state) {
        inputDialogState = state;
    }

    public void closeInputDialog(int state) {
        inputDialogState = 0;
    }

    public void performButtonAction(int button, int slot) {
    }

    public static void openTab(int tab) {
    }

    public void closeInterfaces() {
        openInterfaceId = -1;
    }

    // Login, game connection and reconnect
    public LoginScreen loginScreen;
    /** The login screen draws into the scene image. */
    public SoftwareRenderer loginScreenBuffer;
    public static SpriteFont smallFont;
    public SpriteFont regularFont;
    public SpriteFont boldFont;
    public int loginFocus;
    public static boolean animateBackground;
    public static int worldIndex;
    public static boolean serverOnline = true;
    public static int canvasWidth = clientWidth;
    public static int canvasHeight = clientHeight;
    public static int frameWidth = clientWidth;
    public static int frameHeight = clientHeight;
    /** Lines from the game server (GameServer stand-in protocol), read off the game thread. */
    private final BlockingQueue<String> serverEvents = new LinkedBlockingQueue<>();
    private Socket gameConnection;
    private volatile boolean connectionLost;

    /** Start-up of the logged-out view: assets refreshed, fonts, saved settings and profiles, the login screen. */
    private void startLogin() {
        String cache = CacheBootstrap.directory();
        LocalResources.fetch(ServerAddresses.spritesDatUrl, "main_file_sprites.dat", cache);
        LocalResources.fetch(ServerAddresses.spritesIdxUrl, "main_file_sprites.idx", cache);
        LocalResources.fetch(ServerAddresses.backgroundUrl, "background.png", cache);
        LocalResources.fetch(ServerAddresses.background2Url, "background2.png", cache);
        FontArchive fonts = new FontArchive("small:0:11", "regular:0:12", "bold:1:13");
        smallFont = new SpriteFont(false, "small", fonts);
        regularFont = new SpriteFont(false, "regular", fonts);
        boldFont = new SpriteFont(false, "bold", fonts);
        loginScreenBuffer = renderer;
        animateBackground = Boolean.TRUE.equals(PreferenceStore.get("animate_bg"));
        LoginScreen.rememberProfile = (Integer) PreferenceStore.get("remember_profile", 0) > 0;
        HotkeyDialog.createButtons();
        ProfileStore.loadProfiles();
        loginScreen = new LoginScreen(this);
        loginScreen.loadMessages();
    }

    public void resetLoginArea() {
        Arrays.fill(GraphicsFrame.pixels, 0x101018);
    }

    public void openUrl(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url.contains("://") ? url : "http://" + url));
        } catch (Exception e) {
            System.out.println("Open " + url + " in a browser (" + e.getMessage() + ")");
        }
    }

    /** Runs each game cycle before the game's own work: the sign-in handoff, reconnect and server events. */
    private void connectionCycle() {
        SocialLoginClient.pump();
        if (!loggedIn) {
            RecoveryClient.tick(this);
            if (loginScreen != null && !loggedIn) {
                loginScreen.handleInput();
            }
            return;
        }
        boolean lost = connectionLost;
        for (String line; (line = serverEvents.poll()) != null;) {
            handleEvent(line);
        }
        if (lost) {
            RecoveryClient.disconnectStarted(this);
            RecoveryClient.response(-1);
            closeConnection();
            loginMessage1 = "Connection lost.";
            loginMessage2 = "Please log in again.";
            RecoveryClient.disconnectEnded(this);
        }
    }

    /** One server event line, "<event> <arguments>". */
    protected void handleEvent(String line) {
        String[] word = line.split(" ", 2);
        switch (word[0]) {
            case "message" -> System.out.println("[server] " + (word.length > 1 ? word[1] : ""));
            default -> System.out.println("Unknown server event: " + line);
        }
    }

    /** Sends one request line to the game server; false when not connected. */
    public boolean send(String line) {
        try {
            gameConnection.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
            gameConnection.getOutputStream().flush();
            return true;
        } catch (IOException | NullPointerException e) {
            connectionLost = loggedIn;
            return false;
        }
    }

    /**
     * Logs in to the world at serverHost:serverPort, or at -Dvelvitro.game=host:port when set. Replies: 2 accepted,
     * 3 wrong password, 4 unknown account, 12 refused, -1 no reply.
     */
    public void login(String username, String password, boolean reconnecting) {
        this.username = username;
        this.password = password;
        RecoveryClient.loginStarted();
        String[] target = System.getProperty("velvitro.game", serverHost + ":" + serverPort).split(":");
        int code = -1;
        try {
            Socket socket = VerifiedSocket.connect(target[0], Integer.parseInt(target[1]));
            socket.setSoTimeout(12_000);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeUTF(username);
            out.writeUTF(PasswordWire.encode(password));
            out.flush();
            code = socket.getInputStream().read();
            if (code == 2) {
                socket.setSoTimeout(0);
                openConnection(socket);
            } else {
                socket.close();
            }
        } catch (IOException | RuntimeException e) {
            code = -1;
        }
        RecoveryClient.response(code);
        switch (code) {
            case 2 -> {
                loginMessage1 = "";
                loginMessage2 = "";
                ErrorReporter.username = username;
                if (!password.startsWith("sso_")) {
                    try {
                        ProfileStore.rememberProfile(username, password);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            case 3 -> {
                loginMessage1 = "Invalid username or password.";
                loginMessage2 = "Please try again.";
            }
            case 4 -> {
                loginMessage1 = "";
                loginMessage2 = "";
                LoginScreen.loginState = LoginState.ACCOUNT_NOT_FOUND;
            }
            case -1 -> {
                loginMessage1 = "No response from server.";
                loginMessage2 = "Please try using a different world.";
            }
            default -> {
                loginMessage1 = "Login refused by the server.";
                loginMessage2 = "Please try again.";
            }
        }
        RecoveryClient.loginReturned(this, username, password);
    }

    private void openConnection(Socket socket) throws IOException {
        gameConnection = socket;
        connectionLost = false;
        serverEvents.clear();
        var lines = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = lines.readLine()) != null;) {
                    serverEvents.add(line);
                }
            } catch (IOException closed) {
            }
            connectionLost = gameConnection == socket;
        }, "game-connection");
        reader.setDaemon(true);
        reader.start();
        loggedIn = true;
    }

    private void closeConnection() {
        Socket socket = gameConnection;
        gameConnection = null;
        connectionLost = false;
        loggedIn = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    public void logout() {
        RecoveryClient.logout();
        send("logout");
        closeConnection();
    }

    /** The engine's game clock, counted in game cycles. */
    public static final class Clock {
        public int getTime() {
            return loopCycle;
        }
    }

    /** The window that holds the game, as dialogs position themselves against it. */
    public static final class Shell {
        public final Window window;

        Shell(Window window) {
            this.window = window;
        }

        public int getContentY() {
            return window.getY() + window.getInsets().top + instance.menuBar.getHeight();
        }

        public void onDialogOpened() {
        }
    }

    public interface MenuHandler {
        void performMenuAction(int option, long timestamp, int firstParam, int secondParam, String text);
    }

    // Engine state used by the renderer, cache and sound classes
    public static int damageMultiplier;
    public static boolean newHitmarks;
    public static int[] variables;
    public static int[] bitMasks;
    public static int timerSetting;
    public static long timerStartMillis;
    public static int cameraX;
    public static int cameraY;
    public static int cameraZ;
    public static int cameraYaw;
    public static int cameraPitch;
    public static unnamed.ModelStore modelCache;
    public static unnamed.ClientResources resources;
    public static boolean itemTextures;
    public static int baseX;
    public static int baseY;
    public static int hB;
    public static boolean suppressErrors;
    public static unnamed.FileProvider resourceProvider;
    public int plane;
    public int regionX;
    public int regionY;

    public void loadRegion(int regionX, int regionY) {
    }

    public void setLoadingStage(int stage) {
    }

    public void resetCamera() {
    }

    public static int distanceTo(int x, int y) {
        return 0;
    }

    public static unnamed.CacheStores fileSystem;

    public static void onMidiInitFailure() {
    }

    public static boolean glErrorChecksDisabled;
    public static Object scene;

    public static String amountLabel = "";

    public static int getTileIndex(int x, int y) {
        return 0;
    }

    public static boolean inGame;
    public static boolean vboRenderingEnabled;
    public static boolean shadowsEnabled;
    public static int shadowQuality;
    public static boolean perModelCamera;
    public static int overheadRenderMode;
    public static int overrideBaseX;
    public static int overrideBaseY;
    public static double frameDelta;
    public static java.awt.Point localPlayer = new java.awt.Point();

    public static boolean texturesEnabled;
    public static boolean glStateValid;

    public static boolean animateTextures;
    public static boolean floorTexturesEnabled;
    public static boolean extraDecorationPass;
    public static int renderMode;
    public static int mapBaseX;
    public static int mapBaseY;
    public static int mapBaseXOverride;
    public static int mapBaseYOverride;
    public static int regionBaseX;
    public static int regionBaseY;

    public static int tileDistance(int x, int y) {
        return 0;
    }

    public static int gridDistance(int x, int y) {
        return 0;
    }

    public static boolean isWithinView(int x, int y) {
        return true;
    }
}
