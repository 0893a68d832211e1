/*
 * Reaches into the game applet by reflection to manage its window listener and its shutdown.
 * started records the calling thread as the engine thread and registers the client as its frame's
 * window listener. close sets the loop state, waits briefly for that thread, calls the applet's
 * shutdown and exits the JVM. Only the first close call does this work, and a daemon watchdog
 * exits after 5 s if cleanup hangs.
 */
package com.midavik.desktop;

import com.velvitro.launcher.RecoveryClient;

import java.awt.event.WindowListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public final class ClientLifecycle
{
   private static volatile Thread engine;
   private static final AtomicBoolean closing = new AtomicBoolean();

   private ClientLifecycle()
   {
   }

   private static Class<?> shell(final Object client) throws ClassNotFoundException
   {
      // Looked up without initialising, through the client's own class loader, so the reflected
      // field and method belong to the class the client instance was loaded with.
      return Class.forName("unnamed.GameApplet", false, client.getClass().getClassLoader());
   }

   public static void started(final Object client)
   {
      // Must be called on the game loop thread, because close joins whatever thread is recorded
      // here.
      engine = Thread.currentThread();
      try
      {
         final Field frameField = shell(client).getDeclaredField("frame");
         frameField.setAccessible(true);
         final JFrame frame = (JFrame) frameField.get(client);
         if (frame != null)
            ensureListener(frame, (WindowListener) client);
      }
      catch (final ReflectiveOperationException error)
      {
         throw new IllegalStateException("Cannot install client close handler", error);
      }
   }

   public static void ensureListener(final JFrame frame,
      final WindowListener listener)
   {
      // Adds the listener at most once, compared by identity, and always on the event dispatch
      // thread.
      final Runnable install = () ->
      {
         for (final WindowListener existing : frame.getWindowListeners())
            if (existing == listener) return;
         frame.addWindowListener(listener);
      };
      if (SwingUtilities.isEventDispatchThread()) install.run();
      else SwingUtilities.invokeLater(install);
   }

   public static void close(final Object client)
   {
      // Notified on every close request, before the duplicate check.
      RecoveryClient.closeRequested();
      if (!closing.compareAndSet(false, true)) return;
      final Thread deadline = new Thread(() ->
      {
         try
         {
            Thread.sleep(5_000L);
         }
         catch (final InterruptedException ignored)
         {
            return;
         }
         System.err.println("Client cleanup exceeded close deadline; exiting through shutdown hooks.");
         System.exit(0);
      }, "client-close-deadline");
      deadline.setDaemon(true);
      deadline.start();
      final Thread cleanup = new Thread(() ->
      {
         try
         {
            final Class<?> clazz = shell(client);
            final Field running = clazz.getDeclaredField("loopState");
            running.setAccessible(true);
            // Sets loopState to -1, then waits up to 1.5 s for the engine thread to end.
            running.setInt(client, -1);
            final Thread current = engine;
            if (current != null && current != Thread.currentThread() && current.isAlive())
               current.join(1_500L);
            // shutdown runs only if the engine thread has ended or was never recorded; if it is
            // still alive after the join, cleanup goes straight to exit.
            if (current == null || !current.isAlive())
            {
               final Method method =
                  clazz.getDeclaredMethod("shutdown", boolean.class);
               method.setAccessible(true);
               method.invoke(client, false);
            }
         }
         catch (final Throwable error)
         {
            // A failure is reported by class name only, and the JVM still exits.
            System.err.println("Client cleanup failed: " +
               error.getClass().getSimpleName());
         }
         System.exit(0);
      }, "client-close");
      // Daemon threads don't keep the JVM alive on their own; both paths end in System.exit(0),
      // which runs the shutdown hooks.
      cleanup.setDaemon(true);
      cleanup.start();
   }
}
