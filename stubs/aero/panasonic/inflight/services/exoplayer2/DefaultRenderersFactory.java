package aero.panasonic.inflight.services.exoplayer2;

import aero.panasonic.inflight.services.exoplayer2.audio.AudioRendererEventListener;
import aero.panasonic.inflight.services.exoplayer2.drm.DrmSessionManager;
import aero.panasonic.inflight.services.exoplayer2.drm.FrameworkMediaCrypto;
import aero.panasonic.inflight.services.exoplayer2.mediacodec.MediaCodecRenderer;
import aero.panasonic.inflight.services.exoplayer2.metadata.MetadataOutput;
import aero.panasonic.inflight.services.exoplayer2.text.TextOutput;
import aero.panasonic.inflight.services.exoplayer2.video.VideoRendererEventListener;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for ExoPlayer 2.10's DefaultRenderersFactory: a video, an audio, a text and a
 * metadata renderer, the first two MediaCodecRenderers. There are no extension renderers.
 */
public class DefaultRenderersFactory {

    public static final int EXTENSION_RENDERER_MODE_OFF = 0;

    public DefaultRenderersFactory(Context context) {
    }

    public DefaultRenderersFactory setExtensionRendererMode(int extensionRendererMode) {
        return this;
    }

    /**
     * The handler and listeners are ignored in this stub, whereas ExoPlayer's factory hands them
     * to the renderers it builds; the extension mode passed above is ignored as well.
     */
    public Renderer[] createRenderers(Handler eventHandler, VideoRendererEventListener videoRendererEventListener,
            AudioRendererEventListener audioRendererEventListener, TextOutput textRendererOutput,
            MetadataOutput metadataRendererOutput, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        return new Renderer[] {new MediaCodecRenderer(C.TRACK_TYPE_VIDEO, drmSessionManager),
                new MediaCodecRenderer(C.TRACK_TYPE_AUDIO, drmSessionManager), () -> C.TRACK_TYPE_TEXT, () -> C.TRACK_TYPE_METADATA};
    }
}
