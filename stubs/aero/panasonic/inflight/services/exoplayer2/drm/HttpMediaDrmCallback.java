package aero.panasonic.inflight.services.exoplayer2.drm;

import aero.panasonic.inflight.services.exoplayer2.upstream.HttpDataSource;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2.10's HttpMediaDrmCallback: posts a licence request to the licence
 * server and returns its answer.
 */
public final class HttpMediaDrmCallback {

    private final String licenseUrl;
    private final HttpDataSource.Factory dataSourceFactory;

    /**
     * forceDefaultLicenseUrl is ignored and licenseUrl is always used; ExoPlayer, when it is
     * false, prefers a URL given in the key request.
     */
    public HttpMediaDrmCallback(String defaultLicenseUrl, boolean forceDefaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this.licenseUrl = defaultLicenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    byte[] executeKeyRequest(UUID uuid, byte[] request) throws IOException {
        try (InputStream in = dataSourceFactory.createDataSource().open(Uri.parse(licenseUrl), request)) {
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                response.write(buffer, 0, n);
            }
            return response.toByteArray();
        }
    }
}
