/*
 * Sends the first-paint readiness signal only once: the first call marks RecoveryClient ready and
 * prints a marker line.
 */
package com.velvitro.launcher;

import java.util.concurrent.atomic.AtomicBoolean;

/** Emits exactly one first-presentation signal. */
public final class ClientStartupReady {
    private static final AtomicBoolean sent =
            new AtomicBoolean();

    public static void painted() {
        if (sent.compareAndSet(false, true)) {
            RecoveryClient.ready();
            System.out.println("VELVITRO_CLIENT_READY");
            System.out.flush();
        }
    }
}
