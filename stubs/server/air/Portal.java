package server.air;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Stand-in for the portal pages on the air server, /portal/NAME from portal/ beside this file: the
 * Rouge portal's page (index.html), which sends the JSON calls of calls.txt to the app's
 * window.BridgeInterface, one a line, as its script would. start() is cheap and registers it once.
 */
public final class Portal {

    static final File DIR = new File("stubs/server/air/portal");
    private static boolean started;

    private Portal() {
    }

    public static synchronized void start() throws IOException {
        if (!started) {
            AirServer.handle("/portal/", Portal::serve);
            started = true;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        File file = new File(DIR, new File(exchange.getRequestURI().getPath()).getName());
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "no such page".getBytes();
        exchange.getResponseHeaders().add("Content-Type", file.getName().endsWith(".html") ? "text/html" : "text/plain");
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
