// Stand-in for the game engine's main class com.solvonex.client.Client: opens the game window through
// GameApplet and runs a plain game view (a scene image drawn to the canvas each frame). It holds only the
// members the project's files use.
package com.solvonex.client;

import java.awt.Window;
import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.imageio.ImageIO;

import unnamed.GameApplet;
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
    }

    @Override
    public void processTick() {
        loopCycle++;
    }

    @Override
    public void onFrame() {
        if (renderer == null) {
            return;
        }
        drawScene();
        renderer.drawGraphics(graphics, 0, 0);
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

    public void login(String username, String password, boolean reconnecting) {
        this.username = username;
        this.password = password;
        loginMessage1 = "No game server is reachable.";
        loginMessage2 = "Try again later.";
    }

    public void logout() {
        loggedIn = false;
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
