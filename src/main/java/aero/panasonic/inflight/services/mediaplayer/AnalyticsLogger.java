/*
 * Writes each audio and video renderer callback from the player to the verbose log as the event
 * name followed by its arguments joined with commas, relying on each argument's own string form.
 * It keeps no state and changes nothing in the player, so callbacks may arrive in any order or any
 * number of times with no effect beyond the log.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.exoplayer2.Format;
import aero.panasonic.inflight.services.exoplayer2.analytics.AnalyticsListener;
import aero.panasonic.inflight.services.exoplayer2.audio.AudioRendererEventListener;
import aero.panasonic.inflight.services.exoplayer2.decoder.DecoderCounters;
import aero.panasonic.inflight.services.exoplayer2.video.VideoRendererEventListener;
import aero.panasonic.inflight.services.utils.Log;

import android.view.Surface;

/**
 * Analytics listener to log events
 */

class AnalyticsLogger implements AnalyticsListener, AudioRendererEventListener, VideoRendererEventListener {
    private static final String TAG = "\u02c9";

    @Override
    public void onAudioEnabled(DecoderCounters decoderCounters) {
        // DecoderCounters is printed through its own string form, so the line shows whatever that
        // class reports rather than the individual counters.
        Log.v(TAG, "onAudioEnabled: " + decoderCounters);
    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
        Log.v(TAG, "onAudioSessionId: " + audioSessionId);
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        Log.v(TAG, "onAudioDecoderInitialized: " + decoderName + ", " + initializedTimestampMs + ", " + initializationDurationMs);
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        Log.v(TAG, "onAudioInputFormatChanged: " + format);
    }

    @Override
    public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        // Arguments keep the callback's order: buffer size, buffer size in milliseconds, then time
        // since the sink was last fed, so a line ending 8192, 46, 120 means 120 ms passed without
        // new data.
        Log.v(TAG, "onAudioSinkUnderrun: " + bufferSize + ", " + bufferSizeMs + ", " + elapsedSinceLastFeedMs);
    }

    @Override
    public void onAudioDisabled(DecoderCounters decoderCounters) {
        Log.v(TAG, "onAudioDisabled: " + decoderCounters);
    }

    @Override
    public void onVideoEnabled(DecoderCounters decoderCounters) {
        Log.v(TAG, "onVideoEnabled: " + decoderCounters);
    }


    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        Log.v(TAG, "onVideoDecoderInitialized: " + decoderName + ", " + initializedTimestampMs + ", " + initializationDurationMs);
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        Log.v(TAG, "onVideoInputFormatChanged: " + format);
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        // Logs how many frames were dropped and over what elapsed time, e.g. 5, 2000 for five
        // frames in two seconds.
        Log.v(TAG, "onDroppedFrames: " + count + ", " + elapsedMs);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Rotation is the part the renderer did not apply itself, and the ratio is pixel width
        // over pixel height, so square pixels log as 1.0.
        Log.v(TAG, "onVideoSizeChanged: " + width + " , "  + height + ", " + unappliedRotationDegrees + ", " + pixelWidthHeightRatio);
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        Log.v(TAG, "onRenderedFirstFrame: " + surface);
    }

    @Override
    public void onVideoDisabled(DecoderCounters decoderCounters) {
        Log.v(TAG, "onVideoDisabled: " + decoderCounters);
    }
}
