/*
 * Hosts the game client in an AWT applet, optionally inside a Swing frame with a menu bar, and
 * drives it from one daemon thread. initialize or initWithSize records the client size and starts
 * that thread. Its run method creates the canvas, calls the setup hooks and enters a paced loop
 * that sleeps, runs a varying number of processTick calls and then onFrame. AWT listener methods,
 * or the GL renderer polling once per cycle, write mouse and key state into fields and a key ring
 * buffer; each tick snapshots and clears the pending press and then drops unread keys. Subclasses
 * supply behaviour through the empty hook methods, and loopState decides when the loop stops and
 * the process exits.
 */
package unnamed;

import com.midavik.desktop.ClientLifecycle;
import com.solvonex.client.Client;
import com.solvonex.client.ComponentCanvas;
import com.solvonex.client.ErrorReporter;
import com.solvonex.client.ServerAddresses;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.input.Cursor;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;

public class GameApplet extends Applet implements Runnable, MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, FocusListener, WindowListener {

    private static final String iconPath = "/icons/";
    private static final long BUILD_ID = 1_473_917_011_474_991_756L;

    /**
     * Hotspot for the AWT custom cursor; (0, 0) puts the click point at the image's top-left
     * pixel.
     */
    private final Point cursorHotspot = new Point(0, 0);
    /**
     * Next slot of the ten-entry frameTimes ring. It holds the oldest timestamp, which runCycle
     * reads before overwriting it.
     */
    public int frameTimeIndex = 0;

    /**
     * Tick weight per loop cycle. runCycle adds it to cycleAccumulator until that reaches 256, so
     * 256 means one tick per cycle and 128 means two.
     */
    public int cycleRatio = 256;

    /**
     * Milliseconds runCycle sleeps this cycle, recomputed every cycle and floored at minDelay.
     */
    public int cycleDelay = 1;

    /**
     * Fractional tick carry between cycles, kept in 0..255 by the mask after the tick loop.
     */
    public int cycleAccumulator = 0;

    /**
     * Counts sleeps cut short by interruption; it is printed and reset only by the debug dump.
     */
    public int interruptCount = 0;
    public int mouseDeltaX;
    public int mouseDeltaY;

    private Color textColor = new Color(255, 194, 89);
    private Font font = new Font("Helvetica", Font.BOLD, 13);
    private FontMetrics fontMetrics;

    /**
     * Zero or more while the loop runs. A positive value counts down once per cycle and shuts down
     * on reaching 0. shutdown sets -2, and a value of -1 that ends the loop also leads to
     * shutdown.
     */
    public int loopState;

    /**
     * Target milliseconds per cycle, 20 by default; setFrameRate changes it.
     */
    private int frameDelay;

    /**
     * Lower bound for cycleDelay, applied after the ring timestamps have been adjusted.
     */
    public int minDelay;

    /**
     * Ring of the ten most recent cycle start times, pushed forward by each sleep so that pacing
     * measures only work time.
     */
    private final long[] frameTimes;

    /**
     * Estimated cycles per second from the last runCycle; for example, ratio 256 with a 20 ms
     * frameDelay gives 50.
     */
    public static int fps;

    public boolean debugEnabled;
    public int width;
    public int height;
    public Graphics graphics;
    public SoftwareRenderer renderer;
    public JFrame frame;
    public Canvas canvas;
    private boolean needsRedraw;
    public boolean focused;

    /**
     * Reset to 0 by every mouse and key handler here; nothing in this class increments it.
     */
    public int idleTime;

    /**
     * Button held at the start of the current tick, copied from mouseButtonState.
     */
    public int lastButton;
    /**
     * Button currently held (1 to 3), or 0 after release; written by event threads and read by the
     * loop thread.
     */
    public AtomicInteger mouseButtonState = new AtomicInteger(0);

    public int mouseX;
    public int mouseY;

    /**
     * Pending press written by onPress and consumed by exactly one tick, which copies it and sets
     * it back to 0.
     */
    private AtomicInteger pressButton = new AtomicInteger(0);
    public AtomicInteger pressX = new AtomicInteger(0);
    public AtomicInteger pressY = new AtomicInteger(0);
    private volatile long pressTime;

    /**
     * The press for the current tick, or 0; a press is seen by one tick only because pressButton
     * is cleared right after this copy.
     */
    public int clickButton;
    public AtomicInteger releasedButtons = new AtomicInteger(0);
    public int pressXSnapshot;
    public int pressYSnapshot;
    public long pressTimeSnapshot;
    /**
     * Held flags for key codes 1 to 127, with 1 to 4 standing for the arrows; larger mapped codes
     * are not tracked.
     */
    public final int[] keyState;
    /**
     * Ring of 128 mapped key codes greater than 4. The event thread advances keyQueueWrite, and
     * pollKey or the tick loop advances keyQueueRead.
     */
    private final int[] keyQueue;
    private int keyQueueRead;
    private volatile int keyQueueWrite;
    public static int framesDrawn;
    /**
     * Set once createCanvas has added the canvas.
     */
    public volatile boolean ready;
    /**
     * The menu components below are static, so they are shared by every frame buildFrame creates.
     */
    public JMenuBar menuBar = new JMenuBar();
    private static JMenu fileMenu = new JMenu("File");
    private static JButton settingsButton = new JButton("Settings");
    private static JMenuItem exitItem = new JMenuItem("Exit");
    private static JButton screenshotButton = new JButton("Screenshot");
    private static JMenu linksMenu = new JMenu("Links");
    public boolean active;
    public static DisplayMode displayMode;
    public static GraphicsDevice graphicsDevice;
    private SettingsWindow settingsWindow = null;

    /**
     * Running sum of all wheel directions, including those that did not zoom.
     */
    public int scrollOffset;

    {
        // Instance initializer; it runs before the constructor body.
        this.active = true;

    }

    /**
     * Framed start. Note that the height comes first; it builds the window here and leaves canvas
     * creation to run on the new thread.
     */
    public final void initialize(int newHeight, int newWidth) {
        this.width = newWidth;
        Client.clientWidth = newWidth;
        this.height = newHeight;
        Client.clientHeight = newHeight;
        this.buildFrame(false, false);

        this.startThread(this, 1, "Applet thread");
    }

    /**
     * Uses a native LWJGL cursor in GL mode and an AWT custom cursor otherwise; the GL path takes
     * pixels from image.getFrame() while the AWT path uses the image's own pixels.
     */
    public void setCursorFromImage(Sprite image) {
        if (GLRenderer.lwjglMode) {
            try {
                Sprite cursorFrame = image.getFrame();
                IntBuffer cursorBuffer = BufferUtils.createIntBuffer(cursorFrame.width * cursorFrame.height);
                cursorBuffer.put(cursorFrame.pixels);
                cursorBuffer.rewind();

                // One image with no frame delays; the y hotspot is height - 1, whereas the AWT
                // path uses (0, 0).
                Cursor cursor = new Cursor(cursorFrame.width, cursorFrame.height, 0, cursorFrame.height - 1, 1, cursorBuffer, null);
                Mouse.setNativeCursor(cursor);
            } catch (LWJGLException e) {
                e.printStackTrace();
            }
        } else {
            BufferedImage bufferedImage = new BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_ARGB);
            bufferedImage.setRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);

            canvas.setCursor(canvas.getToolkit().createCustomCursor(bufferedImage, cursorHotspot, null));
        }
    }

    /**
     * Passing null restores the system default cursor in both modes.
     */
    public void resetCursor() {
        if (GLRenderer.lwjglMode) {
            try {
                Mouse.setNativeCursor(null);
            } catch (LWJGLException e) {
                e.printStackTrace();
            }
        } else {
            canvas.setCursor(null);
        }
    }

    /**
     * Synchronized so that a replacement canvas is swapped in under the applet's lock; the old
     * canvas loses its focus listener and is removed from whichever container holds it.
     */
    public synchronized void createCanvas() {
        if (this.canvas != null) {
            this.canvas.removeFocusListener(this);
            (this.frame != null ? this.frame : this).remove(canvas);
        }

        // The new canvas is added to the frame when buildFrame has run, or to the applet itself
        // otherwise.
        this.canvas = new ComponentCanvas(this);

        // Started through initWithSize there is no frame, and the canvas goes into the applet itself.
        (this.frame != null ? this.frame : this).add(this.canvas);
        this.canvas.setBackground(Color.BLACK);
        this.canvas.setSize(this.width, this.height);
        this.canvas.setVisible(true);

        this.canvas.addFocusListener(this);
        // fontMetrics must be set before drawProgress draws its text, which centres it with this
        // object.
        this.canvas.requestFocus();
        this.ready = true;
        this.fontMetrics = this.canvas.getFontMetrics(this.font);
        // With focus traversal off, Tab reaches keyPressed instead of moving focus, so it can be
        // mapped to key 9.
        this.canvas.setFocusTraversalKeysEnabled(false);
    }

    /**
     * Builds and shows the window. Icons load from the classpath, and a missing icon only prints a
     * trace, leaving that item text-only or iconless.
     */
    public final void buildFrame(boolean resizable, boolean fullscreen) {
        this.frame = new JFrame();

        try {
            InputStream data = GameApplet.class.getResourceAsStream(iconPath + "icon.png");
            frame.setIconImage(ImageIO.read(data));
            data.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closing is left to windowClosing, which asks for confirmation through confirmExit when
        // this applet is registered as the frame's window listener.
        this.frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        frame.setTitle(ServerAddresses.brand);

        this.frame.setResizable(resizable);
        this.frame.setUndecorated(fullscreen);

        screenshotButton.setActionCommand("Screenshot");
        screenshotButton.setFocusable(false);
        // Screenshot work is queued on the Swing event thread rather than done inside the
        // listener.
        screenshotButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Client.instance.takeScreenshot();
                    }
                });
            }
        });

        settingsButton.setFocusable(false);
        settingsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Reuses a visible settings window by bringing it forward; a hidden or
                        // absent one is replaced by a new instance.
                        if (settingsWindow != null && settingsWindow.isVisible()) {
                            settingsWindow.toFront();
                        } else {
                            settingsWindow = new SettingsWindow();
                            settingsWindow.setVisible(true);
                        }
                    }
                });
            }
        });

        exitItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                confirmExit();
            }
        });

        menuBar.add(fileMenu);
        frame.setJMenuBar(menuBar);
        menuBar.setVisible(true);

        JMenuItem viewScreenshotsItem = new JMenuItem("View Screenshots");
        try {
            InputStream data = GameApplet.class.getResourceAsStream(iconPath + "view_screenshots.png");
            viewScreenshotsItem.setIcon(new ImageIcon(ImageIO.read(data)));
            data.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewScreenshotsItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // With no screenshot_dir preference stored, it takes a screenshot instead of
                // opening a folder. Without desktop support, or when the stored folder does not
                // exist, it does nothing.
                if (PreferenceStore.get("screenshot_dir") == null) {
                    Client.instance.takeScreenshot();
                    return;
                }

                if (!Desktop.isDesktopSupported())
                    return;

                String screenshotPath = (String) PreferenceStore.get("screenshot_dir");
                File screenshotDir = new File(screenshotPath);
                if (!screenshotDir.exists())
                    return;

                try {
                    Desktop.getDesktop().open(screenshotDir);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

        fileMenu.add(viewScreenshotsItem);
        fileMenu.add(exitItem);

        menuBar.add(Box.createHorizontalGlue());

        menuBar.add(linksMenu);

        // Each link item is built in its own Throwable guard, so one failing entry does not stop
        // the rest of the menu.
        for (SocialLink link : SocialLink.values()) {
            try {
                JMenuItem menuItem = new JMenuItem(link.label);
                try {
                    InputStream data = GameApplet.class.getResourceAsStream(iconPath + link.iconFile);
                    menuItem.setIcon(new ImageIcon(ImageIO.read(data)));
                    data.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                menuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    if (!Desktop.isDesktopSupported()) {
                                        return;
                                    }
                                    // Three specific links open fixed addresses; every other
                                    // constant opens its own url field.
                                    if (link.equals(SocialLink.DISCORD)) {
                                        Desktop.getDesktop()
                                                .browse(new URL("https://chat.example/invite")
                                                        .toURI());
                                        return;
                                    }
                                    if (link.equals(SocialLink.FACEBOOK)) {
                                        Desktop.getDesktop().browse(new URL("https://social.example/game").toURI());
                                        return;
                                    }
                                    if (link.equals(SocialLink.YOUTUBE)) {
                                        Desktop.getDesktop().browse(new URL("https://video.example/channel/game").toURI());
                                        return;
                                    }
                                    Desktop.getDesktop().browse(new URL(link.url).toURI());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                });
                linksMenu.add(menuItem);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        try {
            InputStream data = GameApplet.class.getResourceAsStream(iconPath + "screenshot.png");
            screenshotButton.setIcon(new ImageIcon(ImageIO.read(data)));
            screenshotButton.setText("");
            screenshotButton.setFocusPainted(false);
            data.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.menuBar.add(screenshotButton);

        try {
            InputStream data = GameApplet.class.getResourceAsStream(iconPath + "settings.png");
            settingsButton.setIcon(new ImageIcon(ImageIO.read(data)));
            settingsButton.setText("");
            settingsButton.setFocusPainted(false);
            data.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.menuBar.add(settingsButton);
        // The frame is shown before it is sized, because its insets and the menu bar height are
        // only reliable once it is displayed.
        this.frame.setVisible(true);
        this.frame.toFront();
        int menuBarHeight = 0;
        if (menuBar.isVisible()) {
            menuBarHeight += menuBar.getHeight();
        }
        Insets frameInsets = this.frame.getInsets();
        // The window size adds the decorations to the client area; for example, an 800×600 client
        // with 8 px insets and a 23 px menu bar becomes 816×639, which is also the minimum size.
        Dimension frameDimension = new Dimension(frameInsets.left + Client.clientWidth + frameInsets.right, frameInsets.bottom + Client.clientHeight + frameInsets.top + menuBarHeight);
        this.frame.setMinimumSize(frameDimension);
        this.frame.setSize(frameDimension);
        this.frame.setLocationRelativeTo(null);
    }

    /**
     * Unframed start. The canvas is later added to the applet itself, and height comes first as in
     * initialize.
     */
    public final void initWithSize(int height, int width) {
        this.width = width;
        Client.clientWidth = width;
        this.height = height;
        Client.clientHeight = height;

        this.startThread(this, 1, "Applet thread");
        this.setFocusTraversalKeysEnabled(false);
    }

    /**
     * Software-mode only. It records the size and creates the renderer over the current canvas; in
     * GL mode it leaves everything untouched.
     */
    public void setupGraphics(int height, int width) {
        if (GLRenderer.lwjglMode) {
            return;
        }

        this.width = width;
        Client.clientWidth = width;
        this.height = height;
        Client.clientHeight = height;

        this.graphics = this.canvas.getGraphics();
        this.renderer = new SoftwareRenderer(Client.clientWidth, Client.clientHeight, this.canvas);
    }

    public void mouseWheelMoved(MouseWheelEvent mouseWheelEvent) {
        handleWheel(mouseWheelEvent.getWheelRotation());
    }

    /**
     * Zooms the camera when a settings flag is 0 and the pointer is over the game view, then
     * always accumulates the direction into scrollOffset.
     */
    public void handleWheel(int direction) {
        if (Client.configStates[6554] == 0) {
            //Check if mouse over world view
            boolean valid = true;
            if (Client.isFixedMode()) {
                // Fixed mode accepts x in 4..511 and y in 4..333 with no interface open; resizable
                // mode asks the client using offsets that centre a region on the client area.
                if (this.mouseX < 4 || this.mouseY < 4 || this.mouseX >= 512 || this.mouseY >= 334) {
                    valid = false;
                }

                if (Client.openInterfaceId != -1) {
                    valid = false;
                }

            } else {
                int w = Client.clientWidth / 2 - 356;
                int h = Client.clientHeight / 2 - 267;
                if (!Client.instance.isMouseInGameArea(w, h)) {
                    valid = false;
                }
            }

            if (valid) {
                // A negative direction zooms by -150, a positive one by +150 and 0 not at all.
                int rotation = Integer.signum(direction) * 150;
                Client.cameraZoom += rotation;

                //Limit the min/max amount.
                Client.cameraZoom = Math.min(Math.max(Client.cameraZoom, 251), 2000);

                // Maps the zoom over the 201..2100 range onto a scroll position for child 4 of the
                // root widget, never below 3.
                int scroll = Interpolator.interpolate(0, WidgetTree.root.position - WidgetTree.root.children[4].position, 201, 2100, Client.cameraZoom);
                if (scroll < 3) {
                    scroll = 3;
                }
                WidgetTree.root.children[4].scrollPosition = scroll;

            }
        }

        this.scrollOffset += direction;
    }

    /**
     * Software-mode input wiring; in GL mode, input arrives through GLRenderer.pollEvents in the
     * loop instead.
     */
    public void addInputListeners() {
        this.graphics = this.canvas.getGraphics();
        this.canvas.addMouseListener(this);
        this.canvas.addMouseMotionListener(this);
        this.canvas.addKeyListener(this);
        this.canvas.addFocusListener(this);
        this.canvas.addMouseWheelListener(this);
    }

    public void removeInputListeners() {
        this.graphics = null;
        this.canvas.removeMouseListener(this);
        this.canvas.removeMouseMotionListener(this);
        this.canvas.removeKeyListener(this);
        this.canvas.removeFocusListener(this);
        this.canvas.removeMouseWheelListener(this);
    }

    /**
     * Thread body. Its order matters: the canvas must exist before onPostLoad and the GL attach,
     * and onStart runs last before the loop.
     */
    public void run() {
        ClientLifecycle.started(this);

        this.createCanvas();

        this.onPostLoad();

        if (GLRenderer.lwjglMode) {
            GLRenderer.getRenderer().attachClient((Client) this);
        }

        Client.onCanvasReady();

        if (!GLRenderer.lwjglMode) {
            this.addInputListeners();
        }

        if (this.frame != null) {
            ClientLifecycle.ensureListener(this.frame, this);
        }

        this.onStart();
        gameLoop();
    }

    /**
     * Seeds all ten ring slots with the current time, so the first pacing measurements cover real
     * elapsed time instead of reading 0.
     */
    private void gameLoop() {
        try {
            for (int i = 0; i < 10; i++) {
                this.frameTimes[i] = System.currentTimeMillis();
            }

            while (this.loopState >= 0) {
                // A countdown set by stop ends in shutdown after that many cycles; start resets it
                // to 0 to cancel the countdown.
                if (this.loopState > 0) {
                    this.loopState--;
                    if (this.loopState == 0) {
                        this.shutdown(true);
                        return;
                    }
                }

                if (GLRenderer.lwjglMode) {
                    GLRenderer.getRenderer().pollEvents(this);
                }

                this.runCycle();
            }
        } catch (Exception e) {
            ErrorReporter.reportError("mainloop", e);
            this.shutdown(true);
        }

        // Reached when something outside the loop set loopState to -1; -2 means shutdown has
        // already run.
        if (this.loopState == -1) {
            this.shutdown(true);
        }
    }

    // Paces the loop from the last ten frame times, then runs as many ticks as the ratio allows.
    private void runCycle() {
        int previousRatio = this.cycleRatio;
        int previousDelay = this.cycleDelay;
        this.cycleRatio = 300;
        this.cycleDelay = 1;
        long now = System.currentTimeMillis();
        if (this.frameTimes[this.frameTimeIndex] == 0L) {
            this.cycleRatio = previousRatio;
            this.cycleDelay = previousDelay;
        } else if (now > this.frameTimes[this.frameTimeIndex]) {
            // Ratio = 2560 × frameDelay ÷ time taken by the last ten cycles. With a 20 ms delay,
            // 200 ms gives 256, 400 ms gives 128, and equal timestamps leave the default of 300.
            this.cycleRatio = (int) (2560 * this.frameDelay / (now - this.frameTimes[this.frameTimeIndex]));
        }

        if (this.cycleRatio < 25) {
            this.cycleRatio = 25;
        }

        // Running fast: with 10 cycles in 100 ms and frameDelay 20, 512 clamps to 256, and the
        // sleep becomes 20 - 100/10 = 10 ms.
        if (this.cycleRatio > 256) {
            this.cycleRatio = 256;
            this.cycleDelay = (int) (this.frameDelay - (now - this.frameTimes[this.frameTimeIndex]) / 10L);
        }

        if (this.cycleDelay > this.frameDelay) {
            this.cycleDelay = this.frameDelay;
        }

        this.frameTimes[this.frameTimeIndex] = now;
        this.frameTimeIndex = (this.frameTimeIndex + 1) % 10;
        // Shifts every stored timestamp forward by the coming sleep, so later window measurements
        // exclude time spent sleeping.
        if (this.cycleDelay > 1) {
            for (int i = 0; i < 10; i++) {
                if (this.frameTimes[i] != 0L) {
                    this.frameTimes[i] += this.cycleDelay;
                }
            }
        }

        if (this.cycleDelay < this.minDelay) {
            this.cycleDelay = this.minDelay;
        }

        try {
            Thread.sleep(this.cycleDelay);
        } catch (InterruptedException e) {
            ++this.interruptCount;
        }

        // Runs ticks until the accumulator passes 256. Ratio 256 gives one tick, 128 gives two,
        // and 25 from 0 gives eleven ticks with 19 carried over.
        while (cycleAccumulator < 256) {
            this.clickButton = this.pressButton.get();
            this.pressXSnapshot = this.pressX.get();
            this.pressYSnapshot = this.pressY.get();
            this.pressTimeSnapshot = this.pressTime;
            this.pressButton.set(0);
            this.lastButton = mouseButtonState.get();
            this.processTick();
            // After each tick any keys processTick did not poll are discarded, so queued keys
            // never carry into the next tick.
            this.keyQueueRead = this.keyQueueWrite;
            cycleAccumulator += this.cycleRatio;
        }

        cycleAccumulator &= 255;
        if (this.frameDelay > 0) {
            fps = 1000 * this.cycleRatio / (this.frameDelay * 256);
        }

        this.onFrame();
        if (this.debugEnabled) {
            System.out.println("ntime:" + now);

            for (int i = 0; i < 10; i++) {
                // Walks backward from the newest slot; adding 20 keeps the operand non-negative
                // before the modulo.
                int index = (this.frameTimeIndex - i - 1 + 20) % 10;
                System.out.println("otim" + index + ":" + this.frameTimes[index]);
            }

            System.out.println("fps:" + fps + " ratio:" + this.cycleRatio + " count:" + cycleAccumulator);
            System.out.println("del:" + this.cycleDelay + " deltime:" + this.frameDelay + " mindel:" + this.minDelay);
            System.out.println("intex:" + this.interruptCount + " opos:" + this.frameTimeIndex);
            this.debugEnabled = false;
            this.interruptCount = 0;
        }
    }

    /**
     * Marks the loop as stopped and runs onShutdown. Only a framed client goes on to destroy the
     * GL display (when asked) and exit the JVM; an applet-embedded one just stops.
     */
    private void shutdown(boolean closeLWJGL) {
        this.loopState = -2;
        this.onShutdown();
        if (this.frame != null) {
            if (GLRenderer.lwjglMode && closeLWJGL) {
                Display.destroy();
            }

            try {
                System.exit(0);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public final void setFrameRate(int rate) {
        // Milliseconds per cycle from a rate in cycles per second; for example, 50 gives 20. A
        // rate of 0 throws ArithmeticException.
        this.frameDelay = 1000 / rate;
    }

    public final void start() {
        // Leaves a stopped loop (negative state) alone and otherwise cancels any pending stop
        // countdown.
        if (this.loopState >= 0) {
            this.loopState = 0;
        }
    }

    public final void stop() {
        if (this.loopState >= 0) {
            // Schedules shutdown about four seconds ahead in cycles; for example, 4000 / 20 gives
            // 200 cycles.
            this.loopState = 4000 / this.frameDelay;
        }
    }

    public final void destroy() {
        ClientLifecycle.close(this);
    }

    /**
     * Calls paint directly, skipping the default update that would clear the background first.
     */
    public final void update(Graphics graphics) {
        this.paint(graphics);
    }

    public final void paint(Graphics graphics) {
        if (this.graphics == null) {
            this.graphics = graphics;
        }
        // Forces the next drawProgress to clear the whole area to black before drawing.
        this.needsRedraw = true;
        this.drawFrame();
    }

    /**
     * Alt or AWT button 2 map to 3; otherwise Meta or AWT button 3 map to 2; anything else,
     * including no button, maps to 1.
     */
    private int getMouseButton(MouseEvent mouseEvent) {
        int button = mouseEvent.getButton();
        if (!mouseEvent.isAltDown() && button != 2) {
            if (!mouseEvent.isMetaDown() && button != 3) {
                button = 1;
            } else {
                button = 2;
            }
        } else {
            button = 3;
        }
        return button;
    }

    public final void mousePressed(MouseEvent mouseEvent) {
        onPress(mouseEvent.getX(), mouseEvent.getY(), getMouseButton(mouseEvent));
    }

    /**
     * Records a pending press for the next tick. The held state changes only for a non-zero
     * button, so a call with 0 clears the pending press but keeps the held button.
     */
    public final void onPress(int x, int y, int button) {
        this.idleTime = 0;
        this.pressX.set(x);
        this.pressY.set(y);

        this.pressTime = System.currentTimeMillis();
        this.pressButton.set(button);
        if (this.pressButton.get() != 0) {
            mouseButtonState.set(this.pressButton.get());
        }
    }

    public final void mouseReleased(MouseEvent mouseEvent) {
        this.onRelease();
    }

    public final void onRelease() {
        this.idleTime = 0;
        this.mouseButtonState.set(0);
    }

    public final void mouseClicked(MouseEvent mouseEvent) {
    }

    public final void mouseEntered(MouseEvent mouseEvent) {
    }

    public final void mouseExited(MouseEvent mouseEvent) {
        this.idleTime = 0;
        // -1 marks the pointer as outside the canvas.
        this.mouseX = -1;
        this.mouseY = -1;
    }

    public final void mouseDragged(MouseEvent mouseEvent) {
        this.idleTime = 0;
        this.mouseX = mouseEvent.getX();
        this.mouseY = mouseEvent.getY();
    }

    public final void mouseMoved(MouseEvent mouseEvent) {
        setMousePosition(mouseEvent.getX(), mouseEvent.getY(), 0, 0);
    }

    public final void setMousePosition(int x, int y, int dx, int dy) {
        this.idleTime = 0;
        this.mouseX = x;
        this.mouseY = y;
        this.mouseDeltaX = dx;
        this.mouseDeltaY = dy;
    }

    public final void keyPressed(KeyEvent keyEvent) {
        handleKeyDown(keyEvent.getKeyCode(), keyEvent.getKeyChar());
    }

    /**
     * Escape is handled first: some of its branches return early and skip hotkeys. The key is then
     * mapped to the client's codes, marked as held when it is below 128, and queued when it is
     * greater than 4.
     */
    public final void handleKeyDown(int keyCode, int keyChar) {
        this.idleTime = 0;

        switch (keyCode) {
            case KeyEvent.VK_SHIFT -> Client.shiftDown = true;
            case KeyEvent.VK_CONTROL -> Client.controlDown = true;
            // When an input dialog or menu is closed here, or the tab is opened, control falls
            // through to the hotkey check; Escape's key char is below 30, so it maps to 0 and is
            // never queued.
            case KeyEvent.VK_ESCAPE -> {
                if (Client.getInputDialogState() == 3) {
                    Client.instance.performButtonAction(799, 0);
                    Client.instance.closeInputDialog(3);
                } else if (Client.instance.menuOpen) {
                    Client.instance.menuOpen = false;
                    Client.tabAreaAltered = true;
                } else {
                    if (Client.openInterfaceId == -1) {
                        if (Client.popupWindow != null && !Client.popupWindow.isVisible()) {
                            Client.openTab(3);
                            break;
                        }
                    }

                    // With escape-close off, Escape does nothing more than the hotkey check.
                    if (!HotkeyDialog.escapeClose) {
                        break;
                    }

                    // Closes the open interface together with any sidebar, back dialog or input
                    // dialog state; with no interface open, it instead disposes a visible popup on
                    // the Swing thread.
                    if (Client.openInterfaceId != -1) {
                        //Clear the previous.
                        if (Client.sidebarInterfaceId != -1) {
                            Client.sidebarInterfaceId = -1;
                            Client.sidebarAltered = true;
                        }
                        if (Client.backDialogId != -1) {
                            Client.backDialogId = -1;
                            Client.tabAreaAltered = true;
                        }

                        if (Client.getInputDialogState() != 0) {
                            Client.setInputDialogState(0);
                            Client.tabAreaAltered = true;
                        }

                        Client.openInterfaceId = -1;
                        Client.interfaceActive = false;
                        Client.instance.closeInterfaces();
                    } else {
                        if (Client.popupWindow != null && Client.popupWindow.isVisible()) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    Client.popupWindow.setAlwaysOnTop(false);
                                    Client.popupWindow.dispose();
                                }
                            });
                        }
                    }
                    return;
                }
            }

        }

        if (HotkeyDialog.buttons != null) {
            // Scans from the last hotkey button to the first and fires only the first match it
            // finds, so later entries win over earlier ones with the same key.
            for (int i = HotkeyDialog.buttons.size() - 1; i >= 0; --i) {
                HotkeyButton button = HotkeyDialog.buttons.get(i);
                if (button.keyCode == keyCode) {
                    this.triggerHotkey(button.slot);
                    break;
                }
            }
        }

        int key = keyChar;
        // Control characters below 30 become 0; the special keys below then overwrite the value
        // with fixed codes.
        if (key < 30) {
            key = 0;
        }

        if (keyCode == KeyEvent.VK_LEFT) {
            key = 1;
        }

        if (keyCode == KeyEvent.VK_RIGHT) {
            key = 2;
        }

        if (keyCode == KeyEvent.VK_UP) {
            key = 3;
        }

        if (keyCode == KeyEvent.VK_DOWN) {
            key = 4;
        }

        if (keyCode == KeyEvent.VK_CONTROL) {
            key = 5;
        }

        if (keyCode == KeyEvent.VK_BACK_SPACE) {
            key = 8;
        }

        if (keyCode == KeyEvent.VK_DELETE) {
            key = 8;
        }

        if (keyCode == KeyEvent.VK_TAB) {
            key = 9;
        }

        if (keyCode == KeyEvent.VK_ENTER) {
            key = 10;
        }

        if (keyCode >= KeyEvent.VK_F1 && keyCode <= KeyEvent.VK_F12) {
            // F1 to F12 map to 1008..1019, relying on their virtual key codes being consecutive.
            key = 1008 + keyCode - KeyEvent.VK_F1;
        }

        if (keyCode == KeyEvent.VK_HOME) {
            key = 1000;
        }

        if (keyCode == KeyEvent.VK_END) {
            key = 1001;
        }

        if (keyCode == KeyEvent.VK_PAGE_UP) {
            key = 1002;
        }

        if (keyCode == KeyEvent.VK_PAGE_DOWN) {
            key = 1003;
        }

        if (key > 0 && key < 128) {
            this.keyState[key] = 1;
        }

        // Arrows (1 to 4) and unmapped control characters are only tracked as held, never queued;
        // the write index wraps from 127 to 0.
        if (key > 4) {
            this.keyQueue[this.keyQueueWrite] = key;
            this.keyQueueWrite = this.keyQueueWrite + 1 & 127;
        }

    }

    public final void keyReleased(KeyEvent keyEvent) {
        this.handleKeyUp(keyEvent.getKeyCode(), keyEvent.getKeyChar());
    }

    /**
     * Applies the same mapping as handleKeyDown for codes below 128; F-keys and Home, End and page
     * keys are left out because they are never tracked in keyState.
     */
    public final void handleKeyUp(int keyCode, char keyChar) {
        this.idleTime = 0;
        char key = keyChar;
        if (keyChar < 30) {
            key = 0;
        }

        if (keyCode == KeyEvent.VK_LEFT) {
            key = 1;
        }

        if (keyCode == KeyEvent.VK_RIGHT) {
            key = 2;
        }

        if (keyCode == KeyEvent.VK_UP) {
            key = 3;
        }

        if (keyCode == KeyEvent.VK_DOWN) {
            key = 4;
        }

        if (keyCode == KeyEvent.VK_CONTROL) {
            key = 5;
        }

        if (keyCode == KeyEvent.VK_BACK_SPACE) {
            key = 8;
        }

        if (keyCode == KeyEvent.VK_DELETE) {
            key = 8;
        }

        if (keyCode == KeyEvent.VK_TAB) {
            key = 9;
        }

        if (keyCode == KeyEvent.VK_ENTER) {
            key = 10;
        }

        if (key > 0 && key < 128) {
            this.keyState[key] = 0;
        }

        if (keyCode == KeyEvent.VK_SHIFT) {
            Client.shiftDown = false;
        } else if (keyCode == KeyEvent.VK_CONTROL) {
            Client.controlDown = false;
        }

    }

    public final void keyTyped(KeyEvent keyEvent) {
    }

    /**
     * Returns the next queued key, or -1 when none remain; each key is returned once.
     */
    public final int pollKey() {
        int keyCode = -1;
        if (this.keyQueueWrite != this.keyQueueRead) {
            keyCode = this.keyQueue[this.keyQueueRead];
            this.keyQueueRead = this.keyQueueRead + 1 & 127;
        }

        return keyCode;
    }

    public final void focusGained(FocusEvent focusEvent) {
        this.focused = true;
        this.needsRedraw = true;
        this.drawFrame();
    }

    /**
     * Clears every held key and both modifier flags, so keys released while focus is elsewhere do
     * not stay held.
     */
    public final void focusLost(FocusEvent focusEvent) {
        this.focused = false;

        for (int key = 0; key < 128; key++) {
            this.keyState[key] = 0;
        }
        Client.shiftDown = false;
        Client.controlDown = false;
    }

    public final void windowActivated(WindowEvent windowEvent) {
    }

    public final void windowClosed(WindowEvent windowEvent) {
    }

    public final void windowClosing(WindowEvent windowEvent) {
        this.confirmExit();
    }

    /**
     * Only asks for confirmation when logged in; otherwise option stays 0, which equals
     * YES_OPTION, so the client closes at once. Logout happens before destroy.
     */
    public void confirmExit() {
        int option = 0;
        if (Client.loggedIn) {
            option = JOptionPane.showConfirmDialog(frame, "Are you sure you wish to exit?", ServerAddresses.brand, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        }
        if (option == JOptionPane.YES_OPTION) {
            if (Client.loggedIn) {
                Client.instance.logout();
            }
            this.destroy();
        }
    }

    public final void windowDeactivated(WindowEvent windowEvent) {
    }

    public final void windowDeiconified(WindowEvent windowEvent) {
    }

    public final void windowIconified(WindowEvent windowEvent) {
    }

    public final void windowOpened(WindowEvent windowEvent) {
    }

    /**
     * Hook called once, just before the loop starts.
     */
    public void onStart() {
    }

    /**
     * Hook called once per tick, after the press snapshot and before unread keys are dropped.
     */
    public void processTick() {
    }

    public void onShutdown() {
    }

    /**
     * Hook called once per loop cycle, after that cycle's ticks.
     */
    public void onFrame() {
    }

    /**
     * Hook called on paint and focus gain.
     */
    public void drawFrame() {
    }

    public void triggerHotkey(int slot) {
    }

    public void onPostLoad() {
    }

    /**
     * The thread is a daemon, so it does not keep the JVM alive by itself; its priority is set
     * after start.
     */
    public void startThread(Runnable task, int priority, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
        thread.setPriority(priority);
    }

    /**
     * drawProgress in software mode needs textColor, font and fontMetrics, so call this only once
     * progress drawing is finished.
     */
    public void clearResources() {
        textColor = null;
        font = null;
        fontMetrics = null;
        WidgetLookup.backgroundImage = null;
    }

    /**
     * In GL mode this delegates to the client. Otherwise it waits, repainting and sleeping 1 s per
     * try, until a Graphics exists, then draws a 300 px bar at 3 px per percent with centred text.
     */
    public void drawProgress(int progress, String message) {
        if (GLRenderer.lwjglMode) {
            Client.drawLoadingProgress(message, progress);
            return;
        }
        while (this.graphics == null) {
            this.graphics = this.canvas.getGraphics();
            try {
                this.canvas.repaint();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.needsRedraw) {
            this.graphics.setColor(Color.black);
            this.graphics.fillRect(0, 0, Client.clientWidth, Client.clientHeight);
            this.needsRedraw = false;
        }

        if (WidgetLookup.backgroundImage != null) {
            this.graphics.drawImage(WidgetLookup.backgroundImage, 0, 0, null);
        }

        this.graphics.setColor(this.textColor);

        int fromTop = 18;
        this.graphics.drawRect(Client.clientWidth / 2 - 152, Client.clientHeight / 2 - fromTop, 304, 20);
        this.graphics.fillRect(Client.clientWidth / 2 - 150, Client.clientHeight / 2 + 2 - fromTop, 3 * progress, 17);
        this.graphics.setColor(Color.black);
        // Blacks out the unfilled part; for example, at 40% the fill is 120 px and the black area
        // starts 30 px left of centre and is 180 px wide.
        this.graphics.fillRect(Client.clientWidth / 2 - 150 + 3 * progress, Client.clientHeight / 2 + 1 - fromTop, 300 - 3 * progress, fromTop);
        this.graphics.setFont(this.font);
        this.graphics.setColor(Color.DARK_GRAY);
        this.graphics.drawString(message + " - " + progress + "%", (Client.clientWidth - this.fontMetrics.stringWidth(message + " - " + progress + "%")) / 2, Client.clientHeight / 2 + 15 - fromTop);
    }

    public GameApplet() {
        this.frameDelay = 20;

        this.minDelay = 1;

        this.frameTimes = new long[10];

        this.debugEnabled = false;

        this.needsRedraw = true;

        this.focused = true;

        this.keyState = new int[128];

        this.keyQueue = new int[128];

    }

    /**
     * Sums the top and bottom insets, the menu bar height when it is visible, and the frame's
     * screen y.
     */
    public int getTitleBarHeight() {
        Insets insets = this.frame.getInsets();
        return insets.top + insets.bottom + (menuBar != null && menuBar.isVisible() ? menuBar.getHeight() : 0) + this.frame.getY();
    }

    public static SettingsWindow getSettingsWindow(GameApplet applet) {
        return applet.settingsWindow;
    }

    public static SettingsWindow setSettingsWindow(GameApplet applet, SettingsWindow settingsWindow) {
        applet.settingsWindow = settingsWindow;
        return settingsWindow;
    }
}
