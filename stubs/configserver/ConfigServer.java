// Stand-in for the app-config server that SplashActivity reads (GET <base><package name>): a small
// HTTP server on 127.0.0.1 that answers GET /<package name> with the JSON object of the data file
// stubs/configserver/app_config.json (read on each request, relative to the working directory) and
// 404 for any other path. start returns the base URL ("http://127.0.0.1:<port>/"), the value to put
// in the system property collage.grid.delete that the native stand-in's Delete() returns.
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class ConfigServer {

    public static final File DATA_FILE = new File("stubs/configserver/app_config.json");

    private static HttpServer server;

    private ConfigServer() {
    }

    /** Starts serving for packageName on the given port (0: a free one); returns the base URL. */
    public static synchronized String start(final String packageName, int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = "GET".equals(exchange.getRequestMethod())
                        && ("/" + packageName).equals(exchange.getRequestURI().getPath());
                byte[] body = found ? Files.readAllBytes(DATA_FILE.toPath()) : "Not Found".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", found ? "application/json; charset=utf-8" : "text/plain");
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
