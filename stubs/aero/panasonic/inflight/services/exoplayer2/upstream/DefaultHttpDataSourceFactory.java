package aero.panasonic.inflight.services.exoplayer2.upstream;

import aero.panasonic.inflight.services.appauth.HttpAuthConnection;
import aero.panasonic.inflight.services.security.CertificateKeyManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for ExoPlayer 2.10's DefaultHttpDataSourceFactory, as the SDK's build of it does it:
 * HTTP(S) with the given user agent; HTTPS to the air server trusts the SDK's pinned store
 * (CertificateKeyManager), as the SDK's own requests do.
 */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private final String userAgent;

    /**
     * The listener is ignored, unlike ExoPlayer, which hands it to each data source to report
     * transfers.
     */
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return (uri, postBody) -> {
            // No timeouts are set, so a connection or read can wait without limit; ExoPlayer's
            // default is 8 seconds each.
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            if (connection instanceof HttpsURLConnection && HttpAuthConnection.checkUrl(connection.getURL())) {
                try {
                    SSLContext pinned = SSLContext.getInstance("TLS");
                    pinned.init(null, CertificateKeyManager.getTrustManagerFactory().getTrustManagers(), null);
                    ((HttpsURLConnection) connection).setSSLSocketFactory(pinned.getSocketFactory());
                } catch (GeneralSecurityException e) {
                    throw new IOException(e);
                }
            }
            connection.setRequestProperty("User-Agent", userAgent);
            if (postBody != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postBody);
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                connection.disconnect();
                throw new HttpDataSource.InvalidResponseCodeException(code);
            }
            return connection.getInputStream();
        };
    }
}
