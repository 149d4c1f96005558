// Stand-in for the app's backends (api.vendor.example, video-api.example and the video hosts): one HTTP
// server on loopback that answers each path from stubs/data/<path>.json (404 where there is none) and
// prints each request's host, path and form fields. The app reaches it as the JVM's HTTP proxy.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    /** Each request seen, as "host path form". */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** Answers that take the place of a path's data file. */
    public static final Map<String, String> answers = new ConcurrentHashMap<>();

    private static HttpServer server;

    /** Starts the server once and points the JVM's HTTP proxy at it. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", BackendServer::answer);
            server.start();
        }
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String form = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                StandardCharsets.UTF_8);
        String request = exchange.getRequestHeaders().getFirst("Host") + " " + path + " " + form;
        System.out.println("backend: " + request);
        requests.add(request);
        String body = answers.get(path);
        Path file = Path.of("stubs/data" + path + ".json");
        if (body == null && Files.isRegularFile(file)) {
            body = Files.readString(file);
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
