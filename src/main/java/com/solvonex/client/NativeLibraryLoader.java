/*
 * Copies the LWJGL, JInput and OpenAL native libraries for the current platform from the classpath
 * into a per-user cache directory. It then records that directory under the org.lwjgl.librarypath
 * key through VerifiedNatives.pinProperty. Extraction happens only when the directory does not yet
 * exist. A file that cannot be opened for writing makes the loader start over in a numbered
 * sibling directory. Other errors are printed and the path is left unrecorded.
 */
package com.solvonex.client;

import com.midavik.security.VerifiedNatives;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.lwjgl.LWJGLUtil;

public final class NativeLibraryLoader {
   /**
    * attempt sets the directory suffix: 0 gives "native", and n gives "native" followed by n.
    */
   public static void extractNatives(int attempt) {
      try {
         String native_platform_name;
         String[] native_names;
         // LWJGLUtil reports Linux as 1 and Mac OS X as 2; every other value, Windows included,
         // falls to the Windows list.
         switch(LWJGLUtil.getPlatform()) {
         case 1:
            native_platform_name = "linux";
            native_names = new String[]{"libjinput-linux.so", "libjinput-linux64.so", "liblwjgl.so", "liblwjgl64.so", "libopenal.so", "libopenal64.so"};
            break;
         case 2:
            native_platform_name = "macosx";
            native_names = new String[]{"libjinput-osx.jnilib", "liblwjgl.dylib", "liblwjgl.jnilib", "openal.dylib"};
            break;
         default:
            native_platform_name = "windows";
            native_names = new String[]{"jinput-dx8.dll", "jinput-dx8_64.dll", "jinput-raw.dll", "jinput-raw_64.dll", "lwjgl.dll", "lwjgl64.dll", "OpenAL32.dll", "OpenAL64.dll"};
         }

         String suffix = attempt == 0?"":Integer.toString(attempt);
         // For attempt 2 on Linux this is the home directory followed by
         // demoscapecache/resources/native2/linux/. The folder name is written out here rather
         // than taken from ServerAddresses.cacheFolderName.
         File cache_dir = new File(System.getProperty("user.home") + File.separatorChar + "demoscapecache" + File.separatorChar + "resources" + File.separatorChar + "native" + suffix + File.separatorChar + native_platform_name + File.separatorChar);
         // An existing directory is reused as is, without checking that each library is present in
         // it.
         if(!cache_dir.exists()) {
            // The isDirectory check covers the case where mkdirs fails because the directory
            // appeared in the meantime.
            if(!cache_dir.mkdirs() && !cache_dir.isDirectory()) {
               throw new IOException("Cannot create " + cache_dir);
            }

            for(String s : native_names) {
               InputStream input_stream = ClassLoader.getSystemResourceAsStream("resources/native/" + native_platform_name + "/" + s);
               // A library missing from the classpath gives a null stream and is skipped without
               // an error.
               byte[] data = input_stream == null?null:readStream(input_stream);
               if(data != null) {
                  writeFile(data, new File(cache_dir, s));
               }
            }
         }

         // Reached both after a fresh extraction and when the directory already existed.
         VerifiedNatives.pinProperty("org.lwjgl.librarypath", cache_dir.getAbsolutePath());
      } catch (FileNotFoundException e) {
         // a native file could not be written, try again in the next numbered directory
         extractNatives(attempt + 1);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Drains the stream in 4096-byte chunks and closes it. After a read error, the bytes gathered
    * so far are returned.
    */
   private static byte[] readStream(InputStream input_stream) {
      ByteArrayOutputStream byte_array_output_stream = null;

      try {
         byte[] buffer = new byte[4096];
         byte_array_output_stream = new ByteArrayOutputStream();

         int bytes_read;
         while((bytes_read = input_stream.read(buffer)) != -1) {
            byte_array_output_stream.write(buffer, 0, bytes_read);
         }
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            if(byte_array_output_stream != null) {
               byte_array_output_stream.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

         try {
            if(input_stream != null) {
               input_stream.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

      return byte_array_output_stream.toByteArray();
   }

   /**
    * The FileOutputStream constructor throws FileNotFoundException when the file cannot be
    * created, and extractNatives answers that with a new directory. Write errors after that point
    * are only printed.
    */
   private static void writeFile(byte[] data, File file) throws FileNotFoundException {
      FileOutputStream file_output_stream = new FileOutputStream(file);

      try {
         file_output_stream.write(data);
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            file_output_stream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

   }
}
