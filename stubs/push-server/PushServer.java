/*
 * Stand-in for the app's push-registration server (www.push-server.example), which can't be had.
 * Keeps the registered devices in memory and prints each change. Start it with
 *   java stubs/push-server/PushServer.java 8080
 * and give the app -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080, so that its posts reach it.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer {

    static final String REGISTER = "/gcm_server_php/register.php";
    static final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", PushServer::handle);
        server.start();
        System.out.println("push server stand-in on 127.0.0.1:" + args[0]);
    }

    static void handle(HttpExchange exchange) throws IOException {
        // Through a proxy the request line holds the whole address; its path decides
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
