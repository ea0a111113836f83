package aero.panasonic.inflight.services.appauth;

import aero.panasonic.inflight.services.utils.HostNameManager;

import java.net.URL;

/**
 * The app's authentication with the air server: requests to it carry the app's token in their
 * "AT" header once the app holds one. Nothing in the SDK obtains a token yet, so it stays empty
 * and no header is sent.
 */
public final class HttpAuthConnection {

    private static final HttpAuthConnection instance = new HttpAuthConnection();
    private final AuthToken authToken = new AuthToken("");

    /** An app token for the air server. */
    public static final class AuthToken {
        private final String token;

        AuthToken(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }

    private HttpAuthConnection() {
    }

    /** True for the air server's URLs, the only ones that take the token. */
    public static boolean checkUrl(URL url) {
        return url != null && HostNameManager.getAirServerHostName().equalsIgnoreCase(url.getHost());
    }

    public static HttpAuthConnection getInstance() {
        return instance;
    }

    public AuthToken getAuthToken() {
        return authToken;
    }
}
