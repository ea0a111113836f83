package server.air;

import aero.panasonic.inflight.services.utils.HostNameManager;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the aircraft's air server: HTTPS on port 443 of the address that its host name
 * (HostNameManager; stubs/hosts maps it to this machine) resolves to, with the key of
 * air-server.p12 beside this file, whose certificate is the one of the app's trust store
 * (src/main/assets/air_server_trust.pem). It serves what the stand-ins of the air server's
 * services add with handle(); any other path is 404. start() is cheap and starts it once.
 */
public final class AirServer {

    static final File KEY_STORE = new File("stubs/server/air/air-server.p12");
    private static final char[] PASSWORD = "airserver".toCharArray();
    private static HttpsServer server;

    private AirServer() {
    }

    public static synchronized HttpsServer start() throws IOException {
        if (server == null) {
            InetAddress address = InetAddress.getByName(HostNameManager.getAirServerHostName());
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.start();
            server = https;
        }
        return server;
    }

    /** Serves the path (and those below it) with the handler, replacing an earlier one. */
    public static synchronized void handle(String path, HttpHandler handler) throws IOException {
        HttpsServer https = start();
        try {
            https.removeContext(path);
        } catch (IllegalArgumentException e) {
            // not served yet
        }
        https.createContext(path, handler);
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot use " + KEY_STORE, e);
        }
    }
}
