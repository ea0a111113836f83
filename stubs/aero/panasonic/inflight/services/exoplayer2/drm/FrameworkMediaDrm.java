package aero.panasonic.inflight.services.exoplayer2.drm;

import aero.panasonic.inflight.services.exoplayer2.C;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2.10's FrameworkMediaDrm, the device's MediaDrm: the host has Widevine
 * only. It makes key requests; no key response ever reaches it, so it makes no key.
 */
public final class FrameworkMediaDrm {

    private final UUID uuid;

    private FrameworkMediaDrm(UUID uuid) {
        this.uuid = uuid;
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        if (!C.WIDEVINE_UUID.equals(uuid)) {
            throw new UnsupportedDrmException("Unsupported DRM scheme " + uuid);
        }
        return new FrameworkMediaDrm(uuid);
    }

    /** The licence request for the scheme data. */
    byte[] getKeyRequest(byte[] initData) {
        return ("key request " + uuid + " " + new String(initData, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
    }

    public void release() {
    }
}
