package aero.panasonic.inflight.services.security;

import aero.panasonic.inflight.services.utils.Log;

import android.app.ActivityThread;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The trust store of the SDK's HTTPS connections to the air server (certificate pinning): the
 * certificates of the app's asset TRUST_STORE, and no others.
 */
public final class CertificateKeyManager {

    /** PEM certificates, in the app's assets. */
    public static final String TRUST_STORE = "air_server_trust.pem";
    private static final String TAG = CertificateKeyManager.class.getSimpleName();
    private static TrustManagerFactory trustManagerFactory;

    private CertificateKeyManager() {
    }

    /** Null when the store cannot be read. */
    public static synchronized TrustManagerFactory getTrustManagerFactory() {
        if (trustManagerFactory == null) {
            try (InputStream in = ActivityThread.currentApplication().getAssets().open(TRUST_STORE)) {
                KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                store.load(null, null);
                int n = 0;
                for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                    store.setCertificateEntry("air" + n++, certificate);
                }
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init(store);
                trustManagerFactory = factory;
            } catch (Exception e) {
                Log.exception(e);
            }
        }
        return trustManagerFactory;
    }
}
