// Stand-in for the game engine's main class com.solvonex.client.Client: opens the game window through
// GameApplet and runs a plain game view (a scene image drawn to the canvas each frame). It holds only the
// members the project's files use.
package com.solvonex.client;

import com.midavik.desktop.BossTimers;
import com.midavik.desktop.LootReceiver;
import com.midavik.desktop.StageTwo;
import com.midavik.security.PasswordWire;
import com.midavik.security.SocialLoginClient;
import com.midavik.security.VerifiedSocket;
import com.velvitro.launcher.CacheBootstrap;
import com.velvitro.launcher.RecoveryClient;
import com.velvitro.local.LocalResources;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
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
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import unnamed.ClassDefinition;
import unnamed.FontArchive;
import unnamed.GameApplet;
import unnamed.GraphicsFrame;
import unnamed.GroundItem;
import unnamed.HotkeyDialog;
import unnamed.ItemDefinitions;
import unnamed.LoginScreen;
import unnamed.LoginState;
import unnamed.Node;
import unnamed.NodeDeque;
import unnamed.Npc;
import unnamed.NpcDefinition;
import unnamed.Player;
import unnamed.PreferenceStore;
import unnamed.ProfileStore;
import unnamed.Rasterizer;
import unnamed.SoftwareRenderer;
import unnamed.SpriteFont;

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
        if (loggedIn && localPlayer != null) {
            drawWorld(renderer.image);
            return;
        }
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
        for (int key; (key = pollKey()) != -1;) {
            typeChat(key, text -> send("command " + text));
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
            default -> {
                if (!applyEvent(line)) {
                    System.out.println("Unknown server event: " + line);
                }
            }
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
        enterGame();
    }

    private void closeConnection() {
        Socket socket = gameConnection;
        gameConnection = null;
        connectionLost = false;
        leaveGame();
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

    // Game state the sidebar readers bind
    public int[] skillExperience = new int[25];
    public int[] skillLevels = new int[25];
    public int[] skillBaseLevels = new int[25];
    public static int[] skillMaxLevels = new int[25];
    /** XP needed for levels 2 to 120 (index 0 is level 2). */
    public static int[] experienceTable = new int[119];
    public static Player localPlayer;
    /** The software scene image the game view is drawn into. */
    public static SoftwareRenderer gameScreen;
    public Npc[] npcs = new Npc[16384];
    public int[] npcIndices = new int[16384];
    public static int npcCount;
    /** Item piles per local tile, [plane][x][y]. */
    public NodeDeque[][][] groundItems = new NodeDeque[4][104][104];
    public int[][][] tileHeights = new int[4][105][105];
    public byte[][][] tileFlags = new byte[4][104][104];
    public boolean regionInstanced;
    /** The chat line; typed "::" commands go to the game server. */
    public String chatInput = "";
    public static final int INVENTORY = 3214;
    /** The 3D game view inside the scene image (the fixed layout: chat box below, minimap and tabs right). */
    public static final Rectangle GAME_VIEW = new Rectangle(4, 4, 512, 334);

    static {
        Arrays.fill(skillMaxLevels, 99);
        int points = 0;
        for (int level = 1; level <= 119; level++) {
            points += (int) (level + 300 * Math.pow(2, level / 7.0));
            experienceTable[level - 1] = points / 4;
        }
    }

    /** Called once the server accepted the login: an empty inventory and skills, the region loaded on arrival. */
    public void enterGame() {
        if (ClassDefinition.definitions == null || ClassDefinition.definitions.length <= INVENTORY) {
            ClassDefinition.definitions = new ClassDefinition[INVENTORY + 1];
        }
        ClassDefinition inventory = ClassDefinition.definitions[INVENTORY] = new ClassDefinition();
        inventory.id = INVENTORY;
        inventory.inv = new int[28];
        inventory.invStackSizes = new int[28];
        for (int skill = 0; skill < 25; skill++) {
            setSkill(skill, 0);
        }
        npcs = new Npc[16384];
        npcCount = 0;
        groundItems = new NodeDeque[4][104][104];
        localPlayer = null;
        gameScreen = renderer;
        Rasterizer.centerX = GAME_VIEW.x + GAME_VIEW.width / 2;
        Rasterizer.centerY = GAME_VIEW.y + GAME_VIEW.height / 2;
        chatInput = "";
        loggedIn = true;
    }

    /** Logout or a dropped connection: the feeds are told first, then the game state is dropped. */
    public void leaveGame() {
        LootReceiver.session(false);
        BossTimers.session(false);
        loggedIn = false;
        gameState = 0;
        localPlayer = null;
        npcCount = 0;
    }

    public void setSkill(int skill, int experience) {
        int level = 1;
        while (level < skillMaxLevels[skill] && experience >= experienceTable[level - 1]) {
            level++;
        }
        skillExperience[skill] = experience;
        skillBaseLevels[skill] = level;
        skillLevels[skill] = level;
    }

    /** An item id below 0 or a quantity below 1 empties the slot; the widget stores ids plus one. */
    public void setInventorySlot(int slot, int itemId, int quantity) {
        ClassDefinition inventory = ClassDefinition.definitions[INVENTORY];
        boolean empty = itemId < 0 || quantity < 1;
        if (!empty) {
            ItemDefinitions.get(itemId);
        }
        inventory.invStackSizes[slot] = empty ? 0 : quantity;
        inventory.inv[slot] = empty ? 0 : itemId + 1;
    }

    /** Places the player on an absolute tile of plane 0-3; the region is rebased once the player nears its edge. */
    public void setPlayerTile(int x, int y, int z) {
        Objects.checkIndex(z, groundItems.length);
        if (localPlayer == null || plane != z || x - baseX < 16 || x - baseX >= 88 || y - baseY < 16 || y - baseY >= 88) {
            rebase((x >> 3) - 6 << 3, (y >> 3) - 6 << 3);
        }
        if (localPlayer == null) {
            localPlayer = new Player();
        }
        plane = z;
        localPlayer.pixelX = (x - baseX) * 128 + 64;
        localPlayer.pixelY = (y - baseY) * 128 + 64;
        localPlayer.x = x - baseX;
        localPlayer.y = y - baseY;
        gameState = 2;
        cameraPitch = 256;
        cameraYaw = 0;
        cameraX = localPlayer.pixelX;
        cameraY = localPlayer.pixelY - 1000;
        cameraZ = -1000;
    }

    /** Moves NPCs and item piles to the new region base; what falls outside it is dropped. */
    private void rebase(int newBaseX, int newBaseY) {
        int dx = newBaseX - baseX, dy = newBaseY - baseY;
        NodeDeque[][][] moved = new NodeDeque[4][104][104];
        for (int z = 0; z < 4; z++) {
            for (int x = 0; x < 104; x++) {
                for (int y = 0; y < 104; y++) {
                    if (x - dx >= 0 && x - dx < 104 && y - dy >= 0 && y - dy < 104) {
                        moved[z][x - dx][y - dy] = groundItems[z][x][y];
                    }
                }
            }
        }
        groundItems = moved;
        for (int i = 0; i < npcCount; i++) {
            npcs[npcIndices[i]].pixelX -= dx * 128;
            npcs[npcIndices[i]].pixelY -= dy * 128;
        }
        baseX = newBaseX;
        baseY = newBaseY;
    }

    /** Adds or moves NPC number {@code index} to an absolute tile. */
    public void setNpc(int index, int id, String name, int x, int y) {
        Npc npc = npcs[index];
        if (npc == null) {
            npc = npcs[index] = new Npc();
            npcIndices[npcCount++] = index;
        }
        npc.definition = new NpcDefinition();
        npc.definition.id = id;
        npc.definition.name = name;
        npc.modelHeight = 200;
        npc.pixelX = (x - baseX) * 128 + 64;
        npc.pixelY = (y - baseY) * 128 + 64;
    }

    public void removeNpc(int index) {
        for (int i = 0; i < npcCount; i++) {
            if (npcIndices[i] == index) {
                npcIndices[i] = npcIndices[--npcCount];
                npcs[index] = null;
            }
        }
    }

    /** Adds a stack on an absolute tile of the current plane, or removes that item's stacks when quantity is below 1. */
    public void setGroundItem(int id, int quantity, int x, int y) {
        int localX = x - baseX, localY = y - baseY;
        if (localX < 0 || localY < 0 || localX >= 104 || localY >= 104) {
            return;
        }
        NodeDeque pile = groundItems[plane][localX][localY];
        if (pile == null) {
            pile = groundItems[plane][localX][localY] = new NodeDeque();
        }
        if (quantity < 1) {
            for (Node node = pile.head.next; node != pile.head; ) {
                Node next = node.next;
                if (((GroundItem) node).id == id) {
                    node.unlink();
                }
                node = next;
            }
            return;
        }
        ItemDefinitions.get(id);
        GroundItem item = new GroundItem();
        item.id = id;
        item.quantity = quantity;
        pile.addLast(item);
    }

    /** The interface-text packet; the loot and boss feeds take their frames before anything else. */
    public void setInterfaceText(String text, int id) {
        if (LootReceiver.consume(text, id) || BossTimers.consume(text, id)) {
            return;
        }
        if (id >= 0 && id < ClassDefinition.definitions.length && ClassDefinition.definitions[id] != null) {
            ClassDefinition.definitions[id].message = text;
        }
    }

    /** Applies one game event line from the server ("<event> <arguments>"); false for other events. */
    public boolean applyEvent(String line) {
        String[] word = line.split(" ", 6);
        try {
            return gameEvent(word, line);
        } catch (RuntimeException e) {
            System.out.println("Bad server event: " + line);
            return true;
        }
    }

    private boolean gameEvent(String[] word, String line) {
        switch (word[0]) {
            case "skill" -> setSkill(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
            case "inv" -> {
                setInventorySlot(Integer.parseInt(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]));
                nameItem(Integer.parseInt(word[2]), line, 4);
            }
            case "npc" -> setNpc(Integer.parseInt(word[1]), Integer.parseInt(word[2]), word[5],
                    Integer.parseInt(word[3]), Integer.parseInt(word[4]));
            case "npcgone" -> removeNpc(Integer.parseInt(word[1]));
            case "ground" -> {
                setGroundItem(Integer.parseInt(word[1]), Integer.parseInt(word[2]),
                        Integer.parseInt(word[3]), Integer.parseInt(word[4]));
                nameItem(Integer.parseInt(word[1]), line, 5);
            }
            case "tile" -> {
                setPlayerTile(Integer.parseInt(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]));
                regionInstanced = line.endsWith(" instanced");
            }
            case "text" -> setInterfaceText(line.split(" ", 3)[2], Integer.parseInt(word[1]));
            default -> {
                return false;
            }
        }
        return true;
    }

    /** An item event's optional last field names the item; its definition keeps the name. */
    private static void nameItem(int id, String line, int field) {
        String[] part = line.split(" ", field + 1);
        if (id >= 0 && part.length > field) {
            ItemDefinitions.get(id).name = part[field];
        }
    }

    /** Types into the chat line; Enter hands a "::" command to {@code send}. */
    public void typeChat(int key, java.util.function.Consumer<String> send) {
        if (key == 8 && !chatInput.isEmpty()) {
            chatInput = chatInput.substring(0, chatInput.length() - 1);
        } else if (key == 10 || key == 13) {
            if (chatInput.startsWith("::")) {
                send.accept(chatInput.substring(2));
            }
            chatInput = "";
        } else if (key >= 32 && key < 127 && chatInput.length() < 80) {
            chatInput += (char) key;
        }
    }

    /** Projects a local world point (128 units per tile) onto the scene image, as the overlays do. */
    private boolean project(int worldX, int worldY, int z, int[] out) {
        int dx = worldX - cameraX, dy = worldY - cameraY, vertical = -z - cameraZ;
        int sinYaw = Rasterizer.SINE[cameraYaw], cosYaw = Rasterizer.COSINE[cameraYaw];
        int sinPitch = Rasterizer.SINE[cameraPitch], cosPitch = Rasterizer.COSINE[cameraPitch];
        int view = dy * sinYaw + dx * cosYaw >> 16, pitched = dy * cosYaw - dx * sinYaw >> 16;
        int sy = vertical * cosPitch - pitched * sinPitch >> 16, depth = vertical * sinPitch + pitched * cosPitch >> 16;
        if (depth < 50) {
            return false;
        }
        out[0] = Rasterizer.centerX + view * cameraZoom / depth;
        out[1] = Rasterizer.centerY + sy * cameraZoom / depth;
        return true;
    }

    /** Draws the tiles around the player, item stacks, NPCs and the player in the game view, and the chat line. */
    private void drawWorld(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3e3529));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setClip(GAME_VIEW);
        g.setColor(new Color(0x2f4f2f));
        g.fill(GAME_VIEW);
        int[] a = new int[2], b = new int[2];
        int tileX = localPlayer.pixelX >> 7, tileY = localPlayer.pixelY >> 7;
        g.setColor(new Color(0x3c6e3c));
        for (int x = tileX - 15; x <= tileX + 15; x++) {
            for (int y = tileY - 15; y <= tileY + 15; y++) {
                if (project(x * 128, y * 128, 0, a) && project(x * 128 + 128, y * 128, 0, b)) {
                    g.drawLine(a[0], a[1], b[0], b[1]);
                }
                if (project(x * 128, y * 128, 0, a) && project(x * 128, y * 128 + 128, 0, b)) {
                    g.drawLine(a[0], a[1], b[0], b[1]);
                }
                NodeDeque pile = x < 0 || y < 0 || x >= 104 || y >= 104 ? null : groundItems[plane][x][y];
                if (pile != null && !pile.isEmpty() && project(x * 128 + 64, y * 128 + 64, 0, a)) {
                    g.setColor(Color.ORANGE);
                    g.fillRect(a[0] - 4, a[1] - 4, 8, 8);
                    g.setColor(new Color(0x3c6e3c));
                }
            }
        }
        for (int i = 0; i < npcCount; i++) {
            Npc npc = npcs[npcIndices[i]];
            if (project(npc.pixelX, npc.pixelY, npc.modelHeight / 2, a)) {
                g.setColor(Color.RED);
                g.fillOval(a[0] - 8, a[1] - 8, 16, 16);
            }
        }
        if (project(localPlayer.pixelX, localPlayer.pixelY, 100, a)) {
            g.setColor(Color.WHITE);
            g.fillOval(a[0] - 8, a[1] - 8, 16, 16);
        }
        g.setClip(null);
        g.setColor(Color.YELLOW);
        g.drawString(username + ": " + chatInput + "*", 10, GAME_VIEW.y + GAME_VIEW.height + 100);
        g.dispose();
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
    public static int gameState;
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
