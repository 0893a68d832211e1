/*
 * Opens a TLS 1.2 client connection to the game login service, trusting only the single
 * certificate bundled as game-server.der and requiring the server certificate to match the host
 * name. open reads host and port from the velvitro.service property. connect builds a trust store,
 * SSL context and socket, completes the handshake, and returns the socket wrapped in
 * BufferedTlsSocket.
 */
package com.midavik.security;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class VerifiedSocket {
    public static Socket open() throws IOException {
        // The value is split on ":", so "host:port" yields the host first and the port parsed from
        // the second element; the default targets port 43599.
        String[] service = System.getProperty("velvitro.service", "login.gameserver.example:43599").split(":");
        return connect(service[0], Integer.parseInt(service[1]));
    }

    public static Socket connect(String host, int port) throws IOException {
        SSLSocket socket = null;
        try {
            Certificate certificate;
            try (InputStream input =
                    VerifiedSocket.class.getResourceAsStream("/game-server.der")) {
                if (input == null) {
                    throw new IOException("Missing server trust anchor");
                }
                certificate = CertificateFactory
                    .getInstance("X.509")
                    .generateCertificate(input);
            }

            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store, so the bundled certificate is the only
            // trust anchor.
            trust.load(null, null);
            trust.setCertificateEntry("game", certificate);

            TrustManagerFactory managers = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            managers.init(trust);

            SSLContext context = SSLContext.getInstance("TLSv1.2");
            context.init(null, managers.getTrustManagers(), null);

            socket = (SSLSocket) context.getSocketFactory().createSocket();
            // Connecting gives up after 5 seconds; the 10-second read timeout then bounds the
            // handshake, and once the handshake succeeds it is cleared to 0, meaning no timeout.
            socket.connect(
                new InetSocketAddress(host, port),
                5000
            );
            socket.setSoTimeout(10000);
            socket.setEnabledProtocols(new String[] {"TLSv1.2"});

            SSLParameters parameters =
                socket.getSSLParameters();
            // HTTPS endpoint identification makes the handshake check that the server certificate
            // names host.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            socket.setSSLParameters(parameters);

            socket.startHandshake();
            socket.setSoTimeout(0);
            return new BufferedTlsSocket(socket);
        } catch (Exception failure) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // Ignored; the failure is rethrown below.
                }
            }
            throw new IOException("Authenticated game TLS failed", failure);
        }
    }
}
