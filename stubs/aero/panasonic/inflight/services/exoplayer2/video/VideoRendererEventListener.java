/*
 * Lacks ExoPlayer's nested EventDispatcher, which posts these callbacks to the listener through a
 * Handler.
 */
package aero.panasonic.inflight.services.exoplayer2.video;

import aero.panasonic.inflight.services.exoplayer2.Format;
import aero.panasonic.inflight.services.exoplayer2.decoder.DecoderCounters;

import android.view.Surface;

/**
 * Stand-in for ExoPlayer 2.10's VideoRendererEventListener. The stand-in decodes nothing and
 * reports none of these.
 */
public interface VideoRendererEventListener {

    default void onVideoEnabled(DecoderCounters counters) {
    }

    default void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    default void onVideoInputFormatChanged(Format format) {
    }

    default void onDroppedFrames(int count, long elapsedMs) {
    }

    default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    default void onRenderedFirstFrame(Surface surface) {
    }

    default void onVideoDisabled(DecoderCounters counters) {
    }
}
