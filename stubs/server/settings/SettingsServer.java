// Stand-in for the app's settings server (the maker's server can't be had here): answers the
// settings POST from a JSON file per package, records first-launch GETs and serves its data
// folder's other files (icons). Run alone: java stubs/server/settings/SettingsServer.java [port] [data folder]
package settings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsServer {

    public static final int DEFAULT_PORT = 8080;

    private final HttpServer server;
    private final Path data;
    /** Each request as "METHOD path", in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public SettingsServer(int port, Path data) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give the app as its settings server. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String request = method + " " + path;
        requests.add(request);
        if (method.equals("POST") && path.equals("/api/myappsdata")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String packageName = "";
            for (String pair : form.split("&")) {
                if (pair.startsWith("app_packagename=")) {
                    packageName = URLDecoder.decode(pair.substring(16), StandardCharsets.UTF_8);
                }
            }
            Path settings = data.resolve(packageName + ".json");
            answer(exchange, 200, Files.isRegularFile(settings) && settings.getParent().equals(data)
                    ? Files.readAllBytes(settings) : "{\"myappsdata\":[]}".getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && path.startsWith("/first_launch/")) {
            answer(exchange, 200, ("First launch of " + path.substring(14) + " recorded, "
                    + Collections.frequency(requests, request) + " in all").getBytes(StandardCharsets.UTF_8));
        } else {
            Path file = data.resolve(path.substring(1)).normalize();
            if (method.equals("GET") && file.startsWith(data) && Files.isRegularFile(file)) {
                answer(exchange, 200, Files.readAllBytes(file));
            } else {
                answer(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        System.out.println("Settings server on " + new SettingsServer(port, data).url() + ", data from " + data);
    }
}
