package com.intertrust.wasabi.media;

import com.intertrust.wasabi.ErrorCodeException;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for Intertrust Wasabi's PlaylistProxy: a local HTTP server whose URLs stand for
 * Marlin-protected playlists. The proxy would decrypt them with the content's licence, but a
 * licence request is always refused, so every request to it is answered 403.
 */
public final class PlaylistProxy {

    public enum MediaSourceType {
        HLS
    }

    public static final class MediaSourceParams {
        public int durationSeconds;
        public int bitrateBitsPerSecond;
        public String language;
    }

    private HttpServer server;

    public void start() throws ErrorCodeException {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new ErrorCodeException("Proxy not started: " + e.getMessage());
        }
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
    }

    public void stop() throws ErrorCodeException {
        if (server == null) {
            throw new ErrorCodeException("Proxy not started");
        }
        server.stop(0);
        server = null;
    }

    /** The proxy's URL of the protected playlist at url. */
    public String makeUrl(String url, MediaSourceType type, MediaSourceParams params) throws ErrorCodeException {
        if (server == null) {
            throw new ErrorCodeException("Proxy not started");
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + Integer.toHexString(url.hashCode()) + ".m3u8";
    }
}
