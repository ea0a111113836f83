/*
 * A single shared instance, made by start() and cleared by stop(), runs three JDK HttpServer
 * listeners and a raw server socket that speaks WebSocket by hand. Requests to the main listener
 * go through handle, where answer maps the path to JSON, file bytes or null, and handle turns
 * these into 200 or 404 replies, or 400 on a JSON or argument error. Log and accounting posts are
 * appended to thread-safe lists that logs(), accounting() and reset() copy or clear. setPa writes
 * one text frame to each connected status client and drops any client whose write fails.
 */
package server.gogo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the aircraft's on-board servers that the Gogo SDK calls: the portal and the ASP
 * media API (portal.onboard.example, media.onboard.example, media.example), the log service
 * (logs.example), the DRM metadata host (cs.video.media-host.example), the licence server's
 * version check (license.example:8181), the individualization server's status
 * (individualization.example:8585), all on 127.0.0.1, and the PA status WebSocket
 * (video.onboard.example, on 127.0.0.2, as its port 80 is taken on 127.0.0.1). It answers from the
 * data files beside it, records the log posts it gets, and its video service and PA state can be
 * switched.
 */
public final class GogoServer {

    private static final File DATA = new File(System.getProperty("basedir", "."), "stubs/server/gogo");
    private static GogoServer running;

    private final List<HttpServer> http = new ArrayList<>();
    private final ServerSocket paSocket;
    private final List<Socket> paClients = new CopyOnWriteArrayList<>();
    private final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    private final List<String> accounting = new CopyOnWriteArrayList<>();
    private volatile boolean videoService = true;

    /** Starts the server, or returns the one running. */
    public static synchronized GogoServer start() throws IOException {
        if (running == null) {
            running = new GogoServer();
        }
        return running;
    }

    private GogoServer() throws IOException {
        http.add(listen("127.0.0.1", 80, "/", this::handle));
        http.add(listen("127.0.0.1", 8181, "/flashaccess/getServerVersion/v3", x -> reply(x, 200, "text/plain", "3".getBytes())));
        http.add(listen("127.0.0.1", 8585, "/flashaccess/status", x -> reply(x, 200, "text/plain", "OK".getBytes())));
        paSocket = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.2"));
        new Thread(this::acceptPaClients, "gogo-pa").start();
    }

    private static HttpServer listen(String ip, int port, String path, com.sun.net.httpserver.HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ip), port), 0);
        server.createContext(path, handler);
        server.start();
        return server;
    }

    /** Stops every listener: the on-board servers are down. */
    public void stop() throws IOException {
        synchronized (GogoServer.class) {
            running = null;
        }
        for (HttpServer server : http) {
            server.stop(0);
        }
        paSocket.close();
        dropPaClients();
    }

    public void setVideoService(boolean on) {
        videoService = on;
    }

    /** Switches the PA and pushes the new state to every PA status client. */
    public void setPa(boolean on) {
        byte[] message = ("{\"eventId\":\"PAStatus\",\"eventValue\":\"" + (on ? "PA_ON" : "PA_OFF") + "\"}").getBytes(StandardCharsets.UTF_8);
        for (Socket client : paClients) {
            try {
                send(client, 0x1, message);
            } catch (IOException e) {
                paClients.remove(client);
            }
        }
    }

    /** Closes the PA status connections without a closing handshake, as a dropped network does. */
    public void dropPaClients() throws IOException {
        for (Socket client : paClients) {
            client.close();
        }
        paClients.clear();
    }

    /** The "msg" JSON of each log post received, oldest first. */
    public List<JSONObject> logs() {
        return new ArrayList<>(logs);
    }

    /** The body of each accounting-grade log received, oldest first. */
    public List<String> accounting() {
        return new ArrayList<>(accounting);
    }

    /** Back to the start: video service on, nothing recorded. */
    public void reset() {
        videoService = true;
        logs.clear();
        accounting.clear();
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            Object answer = answer(x, x.getRequestURI().getPath());
            if (answer == null) {
                reply(x, 404, "text/plain", "Not found".getBytes());
            } else if (answer instanceof byte[]) {
                reply(x, 200, x.getRequestURI().getPath().endsWith("/") ? "text/html" : "application/octet-stream", (byte[]) answer);
            } else {
                reply(x, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | IllegalArgumentException e) {
            reply(x, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The answer to the request: JSON, bytes of a data file, or null when there is none. */
    private Object answer(HttpExchange x, String path) throws IOException, JSONException {
        switch (path) {
            case "/abp/ws/absServices/statusTray":
                return new JSONObject().put("Response", new JSONObject().put("flightInfo", json("flight.json")));
            case "/asp/api/flight/info":
                return json("flight.json");
            case "/asp/api/config":
                return json("config.json");
            case "/asp/api/network/info":
                return json("network.json").put("ipAddress", x.getRemoteAddress().getAddress().getHostAddress());
            case "/asp/api/network/systemTime/":
                return Instant.now().toEpochMilli();
            case "/asp/api/media/localelist":
                return json("media.json").names();
            case "/asp/api/log":
                return recordLog(form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            case "/asp/api/accounting":
                accounting.add(new JSONObject(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).toString());
                return new JSONObject().put("status", "OK");
            case "/media/static/players/ReferencePlayer/onprem.metadata":
                return Files.readAllBytes(new File(DATA, "onprem.metadata").toPath());
            case "/portal/":
                return Files.readAllBytes(new File(DATA, "portal.html").toPath());
            default:
                return path.matches("/media/[\\w/-]+\\.m3u8") ? playlist(path) : media(path.split("/"));
        }
    }

    /** A title's HLS playlist (media/{id}/...m3u8), from the data files; null when there is none. */
    private static byte[] playlist(String path) throws IOException {
        File file = new File(DATA, path);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /** /asp/api/media/{locale}/status.json, /catalogInfo or /{mediaId}. */
    private Object media(String[] path) throws IOException, JSONException {
        JSONObject locale = path.length == 6 && path[3].equals("media") ? json("media.json").optJSONObject(path[4]) : null;
        if (locale == null) {
            return null;
        } else if (path[5].equals("status.json")) {
            return new JSONObject().put("status", videoService);
        } else if (path[5].equals("catalogInfo")) {
            return locale.getJSONObject("catalogInfo");
        }
        return locale.getJSONObject("titles").optJSONObject(path[5]);
    }

    private JSONObject recordLog(Map<String, String> form) throws JSONException {
        JSONObject msg = new JSONObject(String.valueOf(form.get("msg")));
        logs.add(msg);
        JSONObject message = msg.getJSONObject("message");
        System.out.println("Log service: " + form.get("level") + " " + message.optString("code") + " " + message.optString("description"));
        return new JSONObject().put("status", "OK");
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String field : body.split("&")) {
            int equals = field.indexOf('=');
            if (equals > 0) {
                fields.put(field.substring(0, equals), URLDecoder.decode(field.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static JSONObject json(String file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(DATA, file).toPath()), StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    // The PA status WebSocket (RFC 6455): the handshake, then text frames out; pings are answered.

    private void acceptPaClients() {
        while (!paSocket.isClosed()) {
            try {
                Socket client = paSocket.accept();
                new Thread(() -> servePaClient(client), "gogo-pa-client").start();
            } catch (IOException e) {
                // Closed by stop().
            }
        }
    }

    private void servePaClient(Socket client) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            String request = readLine(in);
            String key = null;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase(Locale.ROOT).startsWith("sec-websocket-key:")) {
                    key = line.substring(18).trim();
                }
            }
            if (key == null || !request.startsWith("GET /ws")) {
                socket.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
            socket.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            paClients.add(socket);
            for (int first = in.read(), second = in.read(); second >= 0; first = in.read(), second = in.read()) {
                int length = second & 0x7f;
                if (length == 126) {
                    length = in.read() << 8 | in.read();
                } else if (length == 127) {
                    length = (int) ByteBuffer.wrap(in.readNBytes(8)).getLong();
                }
                byte[] mask = (second & 0x80) != 0 ? in.readNBytes(4) : new byte[4];
                byte[] payload = in.readNBytes(length);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                if ((first & 0x0f) == 0x9) {
                    send(socket, 0xA, payload);
                } else if ((first & 0x0f) == 0x8) {
                    send(socket, 0x8, payload);
                    break;
                }
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            // The client is gone.
        } finally {
            paClients.remove(client);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void send(Socket client, int opcode, byte[] payload) throws IOException {
        synchronized (client) {
            OutputStream out = client.getOutputStream();
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xff);
            }
            out.write(payload);
            out.flush();
        }
    }
}
