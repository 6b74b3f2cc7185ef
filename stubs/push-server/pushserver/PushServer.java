/*
 * Stand-in for the app's push-registration server (www.push-server.example), which can't be had.
 * Keeps the registered devices in memory and prints each change. Start it with
 *   java stubs/push-server/pushserver/PushServer.java 8080
 * It is a proxy on the given port that answers each CONNECT with HTTPS, under a self-signed key that
 * keytool makes in target/push-server.p12. Give the app -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=8080,
 * so that its posts reach it; the tests' JVM trusts that key (pom.xml).
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Records device registrations sent as URL-encoded POST forms, keyed by their regId in a map that
 * all connection threads share, and drops them on the unregister path; any other method or path
 * gets 404 with no body. serve starts an HttpServer on a free loopback port, then a daemon thread
 * accepts proxy clients and gives each its own tunnel thread. That thread reads the request head
 * byte by byte up to the blank line, acts as TLS server on the same socket with a key loaded (made
 * by keytool if absent) from the keystore file, and copies bytes each way.
 */
public class PushServer {

    static final String REGISTER = "/gcm_server_php/register.php";
    static final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    static final String KEYSTORE = "target/push-server.p12";
    static final String PASSWORD = "push-server";

    public static void main(String[] args) throws Exception {
        int port = serve(Integer.parseInt(args[0]), PushServer::handle);
        System.out.println("push server stand-in on 127.0.0.1:" + port);
    }

    /* Serves handler over HTTPS through a tunnelling proxy on port (0: any free one); returns the proxy's port. */
    public static int serve(int port, HttpHandler handler) throws Exception {
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        SSLContext tls = sslContext();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
        Thread accepter = new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client, tls, server.getAddress())).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accepter.setDaemon(true);
        accepter.start();
        return proxy.getLocalPort();
    }

    static SSLContext sslContext() throws Exception {
        if (!new File(KEYSTORE).exists()) {
            new File(KEYSTORE).getParentFile().mkdirs();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", KEYSTORE,
                    "-storepass", PASSWORD, "-alias", "push-server", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=www.push-server.example", "-ext", "san=dns:www.push-server.example")
                    .inheritIO().start().waitFor();
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /* Answers a CONNECT, whatever host it names, with TLS, then carries the requests to the HTTP server and back. */
    static void tunnel(Socket client, SSLContext tls, InetSocketAddress target) {
        try (client; Socket server = new Socket(target.getAddress(), target.getPort())) {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
            secure.setUseClientMode(false);
            Thread up = new Thread(() -> {
                try {
                    secure.getInputStream().transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (IOException e) {
                    // the other side closed first
                }
            });
            up.start();
            server.getInputStream().transferTo(secure.getOutputStream());
            up.join();
        } catch (IOException | InterruptedException e) {
            // a dropped connection ends only its own tunnel
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 404;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.equals(REGISTER)) {
                devices.put(form.get("regId"), form);
                System.out.println("registered " + form);
                status = 200;
            } else if (path.equals(REGISTER + "/unregister")) {
                devices.remove(form.get("regId"));
                System.out.println("unregistered " + form.get("regId"));
                status = 200;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    static Map<String, String> parse(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
