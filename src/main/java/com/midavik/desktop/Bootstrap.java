/*
 * Starts the desktop client by first checking the cache folder under the user's home directory
 * with two separate checks, then configuring natives and preparing plugin settings from a second
 * home folder. It then runs the game client's main method by reflection, and only after that
 * method returns installs the desktop bridge and the registration UI. When the game's main throws,
 * its cause is rethrown unwrapped.
 */
package com.midavik.desktop;

import com.midavik.security.VerifiedCache;
import com.midavik.security.VerifiedNatives;
import com.velvitro.local.CachePreflight;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Paths;

public final class Bootstrap
{
   public static void main(final String[] args) throws Throwable
   {
      VerifiedCache.check(
         Paths.get(System.getProperty("user.home"), "soulplaycache"));
      CachePreflight.check(
         Paths.get(System.getProperty("user.home"), "soulplaycache"));
      VerifiedNatives.configure();
      final Settings settings = new Settings(
         Paths.get(System.getProperty("user.home"), "midavik-desktop"));
      StartupPluginSettings.prepare(settings);
      try
      {
         Class.forName("com.solvonex.client.Client")
            .getMethod("main", String[].class)
            .invoke(null, (Object) args);
      }
      catch (final InvocationTargetException error)
      {
         throw error.getCause();
      }
      // These installs run only after the reflected main has returned normally, so an exception
      // from it skips them.
      DesktopBridge.install(settings);
      ClientRegistrationUI.install();
   }
}
