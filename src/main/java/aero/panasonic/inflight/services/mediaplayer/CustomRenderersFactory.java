/*
 * Builds ExoPlayer renderers with extension renderers turned off and keeps the returned array, so
 * callers can later find where the audio, video and text renderers sit and push a DRM session
 * manager into the MediaCodec-based ones. createRenderers must run first:
 * propagateDrmSessionManager and the three index getters all read the stored array, which is null
 * until then. The DRM manager handed to createRenderers is not used there; DRM only reaches
 * renderers through propagateDrmSessionManager.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.exoplayer2.C;
import aero.panasonic.inflight.services.exoplayer2.DefaultRenderersFactory;
import aero.panasonic.inflight.services.exoplayer2.Renderer;
import aero.panasonic.inflight.services.exoplayer2.audio.AudioRendererEventListener;
import aero.panasonic.inflight.services.exoplayer2.drm.DrmSessionManager;
import aero.panasonic.inflight.services.exoplayer2.drm.FrameworkMediaCrypto;
import aero.panasonic.inflight.services.exoplayer2.mediacodec.MediaCodecRenderer;
import aero.panasonic.inflight.services.exoplayer2.metadata.MetadataOutput;
import aero.panasonic.inflight.services.exoplayer2.text.TextOutput;
import aero.panasonic.inflight.services.exoplayer2.video.VideoRendererEventListener;
import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;

/**
 * This is the factory to produce the renderers needed by ExoPlayer
 */
class CustomRenderersFactory extends DefaultRenderersFactory {
    @SuppressWarnings("FieldCanBeLocal")
    private static final String TAG = "ـ";

    /**
     * Position of the first audio renderer in renderers, -1 until a match is found;
     * getAudioRendererIndex writes it only on a match, so a later scan with no audio renderer
     * still returns the earlier value.
     */
    private int audioRendererIndex = -1;
    private int textRendererIndex = -1;
    private int videoRendererIndex = -1;
    /**
     * The array last built by createRenderers, shared by the DRM propagation and the index
     * lookups.
     */
    private Renderer[] renderers;

    /**
     * Construct a new factory.
     *
     * @param context A context.
     */
    CustomRenderersFactory(Context context) {
        super(context);
        // With extension renderers off, no extension renderers are added, so the indices found
        // later count only the default renderers.
        setExtensionRendererMode(EXTENSION_RENDERER_MODE_OFF);
    }

    @Override
    public Renderer[] createRenderers(Handler eventHandler, VideoRendererEventListener videoRendererEventListener,
                                      AudioRendererEventListener audioRendererEventListener,
                                      TextOutput textRendererOutput,
                                      MetadataOutput metadataRendererOutput,
                                      @Nullable DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        Log.v(TAG, "createRenderers: ");
        // Null is passed instead of drmSessionManager, so renderers are built without DRM and
        // receive it afterwards via propagateDrmSessionManager; keeping the array here is what
        // makes that and the index lookups possible.
        renderers = super.createRenderers(eventHandler, videoRendererEventListener, audioRendererEventListener,
                textRendererOutput, metadataRendererOutput, null);
        Log.v(TAG, String.format("createRenderers: %s", renderers));
        return renderers;
    }

    /**
     * Propagate a DRM session manager to the renderers.
     *
     * @param drmSessionManager The drm session manager to propagate.
     */
    final void propagateDrmSessionManager(DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        // Only MediaCodecRenderer instances accept a DRM session manager; other renderers, such as
        // text or metadata ones, are skipped.
        for (Renderer renderer : renderers) {
            if (renderer instanceof MediaCodecRenderer) {
                ((MediaCodecRenderer) renderer).setDrmSessionManager(drmSessionManager);
            }
        }
    }

    final int getAudioRendererIndex() {
        Log.v(TAG, String.format("Audio renderer length: %s", renderers.length));
        // Linear scan for the first renderer whose track type is audio; with renderers [video,
        // audio, text] it stores and returns 1.
        for (int i = 0; i < renderers.length; i++) {
            Renderer renderer = renderers[i];
            Log.v(TAG, String.format("renderer.getTrackType(): %s", renderer.getTrackType()));
            if (renderer.getTrackType() == C.TRACK_TYPE_AUDIO) {
                audioRendererIndex = i;
                break;
            }
        }
        Log.v(TAG, String.format("getAudioRendererIndex : audioRendererIndex = %s", audioRendererIndex));
        return audioRendererIndex;
    }

    final int getVideoRendererIndex() {
        Log.v(TAG, String.format("Video renderer length: %s", renderers.length));
        // Same first-match scan for video; with [video, audio, text] the result is 0, and with no
        // video renderer it returns the field's previous value, -1 at first.
        for (int i = 0; i < renderers.length; i++) {
            Renderer renderer = renderers[i];
            Log.v(TAG, String.format("renderer.getTrackType(): %s", renderer.getTrackType()));
            if (renderer.getTrackType() == C.TRACK_TYPE_VIDEO) {
                videoRendererIndex = i;
                break;
            }
        }
        Log.v(TAG, String.format("getVideoRendererIndex : videoRendererIndex = %s", videoRendererIndex));
        return videoRendererIndex;
    }

    final int getTextRendererIndex() {
        Log.v(TAG, String.format("Text renderer length: %s", renderers.length));
        // Same first-match scan for text; with [video, audio, text] the result is 2.
        for (int i = 0; i < renderers.length; i++) {
            Renderer renderer = renderers[i];
            Log.v(TAG, String.format("renderer.getTrackType(): %s", renderer.getTrackType()));
            if (renderer.getTrackType() == C.TRACK_TYPE_TEXT) {
                textRendererIndex = i;
                break;
            }
        }
        Log.v(TAG, String.format("getTextRendererIndex : textRendererIndex = %s", textRendererIndex));
        return textRendererIndex;
    }
}
