package aero.panasonic.inflight.services.utils;

/**
 * Settings of the SDK's connections.
 */
public final class Constants {

    /** HTTPS to the air server trusts only the certificates of CertificateKeyManager's store. */
    public static final boolean USE_CERTIFICATE_PINNING = true;

    private Constants() {
    }
}
