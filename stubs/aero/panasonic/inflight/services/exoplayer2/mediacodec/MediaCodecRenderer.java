package aero.panasonic.inflight.services.exoplayer2.mediacodec;

import aero.panasonic.inflight.services.exoplayer2.Renderer;
import aero.panasonic.inflight.services.exoplayer2.drm.DrmSessionManager;
import aero.panasonic.inflight.services.exoplayer2.drm.FrameworkMediaCrypto;

/**
 * Stand-in for the SDK's build of ExoPlayer 2.10's MediaCodecRenderer (audio and video), which
 * takes its DRM session manager after it is built. It decodes nothing; encrypted media needs
 * the session manager's keys before it plays.
 */
public class MediaCodecRenderer implements Renderer {

    private final int trackType;
    private DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;

    public MediaCodecRenderer(int trackType, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        this.trackType = trackType;
        this.drmSessionManager = drmSessionManager;
    }

    @Override
    public int getTrackType() {
        return trackType;
    }

    public void setDrmSessionManager(DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        this.drmSessionManager = drmSessionManager;
    }

    public DrmSessionManager<FrameworkMediaCrypto> getDrmSessionManager() {
        return drmSessionManager;
    }
}
