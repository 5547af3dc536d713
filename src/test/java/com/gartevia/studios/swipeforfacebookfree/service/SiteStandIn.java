/*
 * Serves given pages to HTTPS requests for m.facebook.com from inside the test JVM. The
 * constructor makes a key pair with the JDK's keytool and uses the resulting keystore both as the
 * server key and as the trust store. It then starts a daemon thread that accepts proxy tunnels,
 * and replaces the JVM-wide ProxySelector and HttpsURLConnection socket factory so requests to
 * that host reach the thread. close restores both defaults and closes the listening socket, which
 * ends the thread, so an instance belongs in a try-with-resources block.
 */
package com.gartevia.studios.swipeforfacebookfree.service;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * A stand-in of https://m.facebook.com on localhost for the service's fetches: requests to that host go through a
 * proxy here (the JDK tunnels them with CONNECT), which answers over TLS with a certificate that keytool makes and the
 * JDK is told to trust. A request whose Cookie header carries the session (c_user=1), whatever the cookie's name,
 * gets the page given for its path; any other gets an empty page.
 */
public final class SiteStandIn implements AutoCloseable {

    private static final char[] PASSWORD = "stand-in".toCharArray();

    /**
     * Captured when the object is made, before the constructor body replaces them, so close puts
     * back whatever was in place.
     */
    private final ProxySelector defaultSelector = ProxySelector.getDefault();
    private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    /**
     * Port 0 takes a free port, with a backlog of 50, bound to the loopback address only.
     */
    private final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

    public SiteStandIn(Map<String, String> pages) throws Exception {
        File keys = File.createTempFile("site", ".p12");
        // createTempFile only reserves a unique name; the empty file is removed so keytool creates
        // the keystore at that path itself.
        keys.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "site", "-dname", "CN=m.facebook.com", "-ext", "SAN=dns:m.facebook.com", "-keystore", keys.getPath(),
                "-storepass", new String(PASSWORD)).redirectErrorStream(true).start();
        // The output is read to its end so keytool never blocks on a full pipe, and the process is
        // awaited before the file is loaded.
        keytool.getInputStream().readAllBytes();
        keytool.waitFor();
        // The store type is taken from the file; the file is deleted once loaded, as the store is
        // then held in memory.
        KeyStore store = KeyStore.getInstance(keys, PASSWORD);
        Files.delete(keys.toPath());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trusting the same store makes clients that use this context accept the self-signed
        // certificate.
        trustManagers.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        Thread thread = new Thread(() -> {
            while (!proxy.isClosed()) {
                // One connection is served at a time, and the tunnel socket is closed after each.
                try (Socket tunnel = proxy.accept()) {
                    readHead(tunnel.getInputStream()); // CONNECT m.facebook.com:443
                    tunnel.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    // The TLS layer is built over the tunnel's open stream in server mode, after
                    // the 200 reply has told the client to begin its handshake.
                    SSLSocket connection = (SSLSocket) tls.getSocketFactory().createSocket(tunnel, null, tunnel.getPort(), false);
                    connection.setUseClientMode(false);
                    String request = readHead(connection.getInputStream());
                    // The path is the second token of the request line, so GET /notifications
                    // HTTP/1.1 gives /notifications; an unknown path, or a head without c_user=1
                    // anywhere in it, gets an empty body, and as a substring test c_user=100 also
                    // matches.
                    String page = request.contains("c_user=1") ? pages.getOrDefault(request.split(" ")[1], "") : "";
                    byte[] body = page.getBytes(StandardCharsets.UTF_8);
                    OutputStream out = connection.getOutputStream();
                    // Content-Length and Connection: close let the client read exactly the body
                    // without waiting for more.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(body);
                    connection.close();
                } catch (IOException e) {
                    // closed, or a client that gave up
                }
            }
        });
        // A daemon thread never keeps the JVM alive; it leaves its loop once the socket is closed
        // and accept fails.
        thread.setDaemon(true);
        thread.start();

        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only that host is routed to the proxy, so other traffic, such as requests to
                // localhost servers, goes direct.
                return Collections.singletonList("m.facebook.com".equals(uri.getHost())
                        ? new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress()) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // From here on, default HttpsURLConnections trust only the generated certificate, until
        // close.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** A request's or a tunnel's head: the lines up to the blank one. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        // Reads one byte at a time so nothing past the blank line is taken; after a CONNECT head,
        // the next bytes are the client's TLS handshake, which the SSL socket must still receive,
        // and each byte is cast to a char, which suits ASCII heads.
        while (head.indexOf("\r\n\r\n") < 0) {
            int next = in.read();
            if (next < 0) {
                // A stream that ends before the blank line raises EOFException, which the accept
                // loop catches.
                throw new EOFException();
            }
            head.append((char) next);
        }
        return head.toString();
    }

    @Override
    public void close() throws IOException {
        // The defaults are restored before the socket closes, so no new request is routed to a
        // closed proxy.
        ProxySelector.setDefault(defaultSelector);
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        proxy.close();
    }
}
