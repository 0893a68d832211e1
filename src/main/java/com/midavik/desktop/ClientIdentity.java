/*
 * Holds the build identity read from a bundled properties resource and uses it to brand the main
 * window. The static block loads the resource once and fails class initialisation if it is
 * missing, or if the client version, cache version or 64-hex cache digest does not match its
 * pattern, so every later method can read those keys. title rebuilds a window title as the
 * identity prefix plus extra segments, swapping the recorded account name for its display form.
 * attach keeps the frame's title in that form and adds a Help menu.
 */
package com.midavik.desktop;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public final class ClientIdentity
{
   private static final Properties BUILD = new Properties();
   private static volatile String accountUser;
   private static volatile String accountDisplay;

   static
   {
      try (InputStream input = ClientIdentity.class.getResourceAsStream(
         "/velvitro-build.properties"))
      {
         if (input == null) throw new IOException("Missing signed build identity");
         BUILD.load(input);
         if (!BUILD.getProperty("client.version", "").matches("v[0-9]+(\\.[0-9]+)*") ||
            !BUILD.getProperty("cache.version", "").matches("[0-9]+") ||
            !BUILD.getProperty("cache.sha256", "").matches("[a-f0-9]{64}"))
            throw new IOException("Invalid signed build identity");
      }
      catch (final IOException e)
      {
         throw new ExceptionInInitializerError(e);
      }
   }

   public static void accountName(final String value, final String display)
   {
      // Ignored unless the display name is 1 to 12 letters, digits or spaces; the two fields are
      // written one after the other, not atomically.
      if (value == null || display == null || !display.matches("[A-Za-z0-9 ]{1,12}"))
         return;
      accountUser = value;
      accountDisplay = display;
   }

   public static String title(final String base)
   {
      final String local = "VelviTro | Client " + BUILD.getProperty("client.version") +
         " | Cache " + BUILD.getProperty("cache.version") + "-" +
         BUILD.getProperty("cache.sha256").substring(0, 8);
      // A null base returns only the prefix: client version, cache version and the first 8
      // characters of the digest.
      if (base == null) return local;
      // A title that already carries the prefix is returned unchanged.
      if (base.startsWith(local)) return base;
      // Splits on "|" with surrounding spaces, skips the first segment and any Client or Cache
      // segment, and replaces a segment equal, ignoring case, to the account user with its display
      // name; "Game | player1" with display "Player 1" gives the prefix plus " | Player 1".
      final String[] parts = base.split("\\s*\\|\\s*");
      final StringBuilder suffix = new StringBuilder();
      for (int i = 1; i < parts.length; i++)
         if (!parts[i].startsWith("Client ") && !parts[i].startsWith("Cache "))
            suffix.append(" | ").append(parts[i].equalsIgnoreCase(
               accountUser == null ? "" : accountUser) ? accountDisplay : parts[i]);
      return local + suffix;
   }

   public static String details()
   {
      return "VelviTro\nClient " + BUILD.getProperty("client.version") +
         "\nCache " + BUILD.getProperty("cache.version") + " (" +
         BUILD.getProperty("cache.sha256").substring(0, 12) + ")\n" +
         "RuneLite-style desktop panels enabled.\n" +
         "Project-owned plugins; official Plugin Hub binaries are not supported.";
   }

   public static void attach(final JFrame frame)
   {
      // The client property marks the frame, so repeated calls add no second listener or Help
      // menu.
      if (Boolean.TRUE.equals(frame.getRootPane().getClientProperty(
         "velvitro-identity"))) return;
      frame.getRootPane().putClientProperty("velvitro-identity", true);
      frame.addPropertyChangeListener("title", event ->
      {
         final String next = String.valueOf(event.getNewValue());
         // A title set without the prefix is rewritten; the rewritten title starts with the
         // prefix, so the change event it fires stops here.
         if (!next.startsWith(title(null))) frame.setTitle(title(next));
      });
      frame.setTitle(title(frame.getTitle()));
      final JMenu help = new JMenu("Help");
      final JMenuItem about = new JMenuItem("About VelviTro");
      about.addActionListener(event -> JOptionPane.showMessageDialog(frame,
         details(), "VelviTro", JOptionPane.INFORMATION_MESSAGE));
      help.add(about);
      // Requires the frame to already have a menu bar.
      frame.getJMenuBar().add(help);
   }
}
