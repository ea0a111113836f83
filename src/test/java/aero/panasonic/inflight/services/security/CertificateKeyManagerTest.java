/*
 * Checks that an SSL context built from CertificateKeyManager's trust managers completes a
 * handshake with the air server, and that a connection using the platform's default trust store
 * fails against the same server.
 */
package aero.panasonic.inflight.services.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import aero.panasonic.inflight.services.utils.HostNameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import server.air.AirServer;

@RunWith(RobolectricTestRunner.class)
public class CertificateKeyManagerTest {

    @Test
    public void httpsToTheAirServerTrustsTheAppsStoreAndNoOther() throws Exception {
        AirServer.start();
        URL url = new URL("https://" + HostNameManager.getAirServerHostName() + "/inflight/services/");
        SSLContext pinned = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null random source takes
        // the default, so only the trust managers differ from a plain TLS context.
        pinned.init(null, CertificateKeyManager.getTrustManagerFactory().getTrustManagers(), null);

        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setSSLSocketFactory(pinned.getSocketFactory());
        // A 404 still proves the handshake succeeded, because the request reached the server
        // before it answered.
        assertEquals(404, connection.getResponseCode());

        try {
            ((HttpsURLConnection) url.openConnection()).getResponseCode();
            fail("the platform's trust store trusted the air server");
        } catch (SSLHandshakeException expected) {
            // only the app's store knows the air server's certificate
        }
    }
}
