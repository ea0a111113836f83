package com.adobe.mediacore.drm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Stand-in for Adobe's DRM manager (Adobe Access). It makes no key: every licence request and
 * every user sign-in is refused, and answers come on the main thread. DRM metadata is read from
 * the plain "key=value" text that the stand-in server serves (licenseServerUrl,
 * authenticationMethod, authenticationDomain).
 */
public class DRMManager {
    /** The major error code of a refused licence or sign-in. */
    public static final int REFUSED = 3300;

    private static DRMManager shared;
    private final Handler main = new Handler(Looper.getMainLooper());

    public DRMManager(Context context) {
    }

    public static synchronized DRMManager getSharedManager(Context context) {
        if (shared == null) {
            shared = new DRMManager(context);
        }
        return shared;
    }

    public void setPeerObject(long peerObject) {
    }

    public DRMMetadata createMetadataFromBytes(byte[] bytes, DRMErrorListener listener) {
        Properties fields = new Properties();
        try {
            fields.load(new ByteArrayInputStream(bytes));
        } catch (IOException | IllegalArgumentException e) {
            fields.clear();
        }
        if (fields.isEmpty()) {
            listener.onDRMError(REFUSED + 1, 0, "metadata", "Not DRM metadata");
            return null;
        }
        DRMAuthenticationMethod method = DRMAuthenticationMethod.ANONYMOUS;
        for (DRMAuthenticationMethod each : DRMAuthenticationMethod.values()) {
            if (each.name().equals(fields.getProperty("authenticationMethod"))) {
                method = each;
            }
        }
        return new DRMMetadata(fields.getProperty("licenseServerUrl"),
                new DRMPolicy[] {new DRMPolicy(method, fields.getProperty("authenticationDomain"))});
    }

    public void acquireLicense(DRMMetadata metadata, DRMAcquireLicenseSettings settings, DRMAcquireLicenseListener listener) {
        refuse(listener, "licence");
    }

    public void authenticate(DRMMetadata metadata, String url, String domain, String user, String password,
            DRMAuthenticateListener listener) {
        refuse(listener, "sign-in");
    }

    public void setAuthenticationToken(DRMMetadata metadata, String domain, byte[] token, DRMOperationCompleteListener listener) {
        main.post(listener::onDRMOperationComplete);
    }

    public void resetDRM(DRMOperationCompleteListener listener) {
        main.post(listener::onDRMOperationComplete);
    }

    private void refuse(DRMErrorListener listener, String what) {
        main.post(() -> listener.onDRMError(REFUSED, 0, what, "Refused: this device holds no DRM keys"));
    }
}
