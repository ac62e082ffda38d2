package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the server behind the app's promotion and frame JSON: serves the files of
 * stubs/data (the JSON and the promoted apps' icons) on this machine, at the port of the app's
 * URL settings (res/values/strings.xml).
 */
public final class PromotionServer {
    public static final int PORT = 18089;
    private static HttpServer server;

    private PromotionServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) return;
        Path data = Paths.get("stubs", "data").toAbsolutePath();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            Path file = data.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(data) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }
}
