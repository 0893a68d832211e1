/*
 * Finds the running game client's window, builds the render stages and the sidebar panel on the
 * event thread, then serves that panel as its Host. install blocks its own thread until attach has
 * run through invokeLater and rethrows what attach threw; afterwards a shutdown hook flushes the
 * panel and StageTwo's writes. attach creates StageTwo before the panel, so StageTwo's status
 * callback checks panel for null, and it treats StageThree as optional, leaving it null when setup
 * fails. A key dispatcher sends four Ctrl shortcuts to the panel and StageTwo while the game
 * canvas has focus.
 */
package com.midavik.desktop;

import com.velvitro.hybrid.NativeClientAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** Attaches the sidebar and its render services to the running game client's window. */
public final class DesktopBridge implements DesktopPanel.Host {
   private final NativeClientAdapter adapter;
   private final JFrame frame;
   /**
    * Set in attach on the event thread; read later by Host callbacks and by the shutdown hook.
    */
   private StageTwo two;
   /**
    * Stays null when StageThree setup fails, and stageThree then returns null.
    */
   private StageThree three;
   private DesktopPanel panel;
   private ViewportMinimum viewport;

   private DesktopBridge(NativeClientAdapter adapter, JFrame frame) {
      this.adapter = adapter;
      this.frame = frame;
   }

   public static void install(Settings settings) throws Exception {
      NativeClientAdapter adapter = new NativeClientAdapter();
      JFrame frame = adapter.frame();
      if (frame == null) throw new IllegalStateException("Game window not found");
      DesktopBridge bridge = new DesktopBridge(adapter, frame);
      // FutureTask lets attach run on the event thread while this thread waits for it and receives
      // its exception.
      FutureTask<Void> attach = new FutureTask<>(() -> {
         bridge.attach(settings);
         return null;
      });
      SwingUtilities.invokeLater(attach);
      try {
         // install must not run on the event thread, because get would wait for a task queued
         // behind this very call.
         attach.get();
      } catch (ExecutionException e) {
         // Unwraps the cause so callers see attach's own exception; an Error cause stays wrapped
         // in the ExecutionException.
         throw e.getCause() instanceof Exception cause ? cause : e;
      }
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
         // Runs at JVM exit; the panel is flushed before StageTwo finishes its writes.
         bridge.panel.flushForShutdown();
         bridge.two.finishWrites();
      }, "midavik-desktop-shutdown"));
   }

   private void attach(Settings settings) throws Exception {
      // The fps supplier rethrows the adapter's checked IllegalAccessException as an unchecked
      // one.
      two = new StageTwo(settings, () -> {
         try {
            return adapter.fps();
         } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
         }
      }, status -> {
         // StageTwo can report status before the panel below exists, so a status sent that early
         // is dropped.
         if (panel != null) panel.showStatus(status);
      });
      StageTwo.install(two);
      try {
         three = new StageThree(settings);
         StageThree.install(three);
      } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
         three = null;
         System.err.println("Game data features unavailable: " + e.getClass().getSimpleName());
      }
      panel = new DesktopPanel(settings, this);
      viewport = new ViewportMinimum(frame);
      frame.getContentPane().add(panel, BorderLayout.EAST);
      // Growing from 0 to the sidebar width widens a resizable, unmaximized window by the whole
      // sidebar.
      resizeSidebar(0, panel.sidebarWidth());
      frame.validate();
      ClientIdentity.attach(frame);
      SocialLoginUI.attach(frame);
      ModernChrome.install(frame);
      // The dispatcher sees each key event before the focused component does.
      KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this::shortcut);
      focusGame();
   }

   /** Ctrl+B, Ctrl+F, Ctrl+Shift+S and Ctrl+Shift+M while the game canvas has focus. */
   private boolean shortcut(KeyEvent event) {
      // Ignores key releases, Alt combinations and events aimed at anything other than the canvas.
      if (event.getID() != KeyEvent.KEY_PRESSED || !event.isControlDown() || event.isAltDown()
         || event.getComponent() != canvas()) return false;
      int key = event.getKeyCode();
      if (!event.isShiftDown() && key == KeyEvent.VK_B) panel.toggle();
      else if (!event.isShiftDown() && key == KeyEvent.VK_F) panel.searchPlugins();
      else if (event.isShiftDown() && key == KeyEvent.VK_S) two.requestScreenshot();
      else if (event.isShiftDown() && key == KeyEvent.VK_M) panel.markCurrentTile();
      else return false;
      // Consuming the event and returning true keeps a handled shortcut from reaching the game.
      event.consume();
      return true;
   }

   private Component canvas() {
      return SocialLoginButtons.canvas(frame.getContentPane());
   }

   @Override public int fps() throws Exception {
      return adapter.fps();
   }

   @Override public void resizeSidebar(int oldWidth, int newWidth) {
      viewport.sidebar(newWidth);
      // Only a resizable, unmaximized frame changes size, by the width difference: going from 0 to
      // 240 makes an 800-wide frame 1040 wide.
      if (frame.isResizable() && (frame.getExtendedState() & Frame.MAXIMIZED_BOTH) == 0)
         frame.setSize(frame.getWidth() + newWidth - oldWidth, frame.getHeight());
      frame.validate();
   }

   @Override public void focusGame() {
      Component canvas = canvas();
      // When no canvas is found, focus is left where it is.
      if (canvas != null) canvas.requestFocusInWindow();
   }

   @Override public StageTwo stageTwo() {
      return two;
   }

   @Override public StageThree stageThree() {
      return three;
   }
}
