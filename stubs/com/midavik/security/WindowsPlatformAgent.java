// Stand-in for a Windows x64 machine, for running on other systems: a java agent (-javaagent:<jar>) that lets
// VerifiedNatives check and unpack the Windows natives once, as on Windows x64, then restores os.name and
// os.arch before main runs, since the rest of the program (AWT among it) must see the real system.
package com.midavik.security;

public final class WindowsPlatformAgent {
    public static void premain(String options) throws Exception {
        String name = System.getProperty("os.name");
        String arch = System.getProperty("os.arch");
        System.setProperty("os.name", "Windows 10");
        System.setProperty("os.arch", "amd64");
        try {
            VerifiedNatives.configure();
        } finally {
            System.setProperty("os.name", name);
            System.setProperty("os.arch", arch);
        }
    }
}
