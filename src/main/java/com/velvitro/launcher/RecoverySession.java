/*
 * Holds a session that the supervisor can hand back to a relaunched client: slot, login and server
 * address. The constructor enforces every range. read rebuilds through the constructor, so data
 * from the stream gets the same checks, and a rejection becomes an IOException. write and read
 * must keep the same order: an int, three modified-UTF strings, then an int.
 */
package com.velvitro.launcher;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class RecoverySession {
    final int slot;
    final int port;
    final String username;
    final String password;
    final String host;

    RecoverySession(int slot, String username, String password, String host,
                    int port) {
        // Accepts slot 1 to 10, a username of 1 to 64 characters, a password of 1 to 4096
        // characters not starting with "sso_", a host of 1 to 253 characters and a port of 1 to
        // 65535; slot 0 or port 70000 throws.
        if (slot < 1 || slot > 10 || username == null || username.isEmpty()
                || username.length() > 64 || password == null || password.isEmpty()
                || password.length() > 4096 || password.startsWith("sso_") || host == null
                || host.isEmpty() || host.length() > 253
                || port < 1 || port > 65535) {
            throw new IllegalArgumentException("Invalid recovery session");
        }
        this.slot = slot;
        this.username = username;
        this.password = password;
        this.host = host;
        this.port = port;
    }

    void write(DataOutputStream out) throws IOException {
        out.writeInt(slot);
        out.writeUTF(username);
        out.writeUTF(password);
        out.writeUTF(host);
        out.writeInt(port);
    }

    static RecoverySession read(DataInputStream in) throws IOException {
        try {
            return new RecoverySession(in.readInt(), in.readUTF(), in.readUTF(),
                    in.readUTF(), in.readInt());
        } catch (IllegalArgumentException ex) {
            // Callers see a bad field the same way they see a truncated stream.
            throw new IOException("Invalid recovery data");
        }
    }
}
