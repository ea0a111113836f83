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
    /**
     * Stateless: every callback only writes a verbose log line, so one instance can serve audio,
     * video and analytics events alike.
     */
    private static final String TAG = "\u02c9";

    @Override
    public void onAudioEnabled(DecoderCounters decoderCounters) {
        Log.v(TAG, "onAudioEnabled: " + decoderCounters);
    }

    @Override
    public void onAudioSessionId(int i) {
        Log.v(TAG, "onAudioSessionId: " + i);
    }

    @Override
    public void onAudioDecoderInitialized(String s, long l, long l1) {
        // Arguments are the decoder name, the time it was initialized and how long initialization
        // took, in milliseconds.
        Log.v(TAG, "onAudioDecoderInitialized: " + s + ", " + l + ", " + l1);
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        Log.v(TAG, "onAudioInputFormatChanged: " + format);
    }

    @Override
    public void onAudioSinkUnderrun(int i, long l, long l1) {
        // Arguments are the buffer size in bytes, the buffer duration in milliseconds and the time
        // since the sink was last fed.
        Log.v(TAG, "onAudioSinkUnderrun: " + i + ", " + l + ", " + l1);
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
    public void onVideoDecoderInitialized(String s, long l, long l1) {
        Log.v(TAG, "onVideoDecoderInitialized: " + s + ", " + l + ", " + l1);
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        Log.v(TAG, "onVideoInputFormatChanged: " + format);
    }

    @Override
    public void onDroppedFrames(int i, long l) {
        // Arguments are the dropped frame count and the elapsed milliseconds it covers.
        Log.v(TAG, "onDroppedFrames: " + i + ", " + l);
    }

    @Override
    public void onVideoSizeChanged(int i, int i1, int i2, float v) {
        Log.v(TAG, "onVideoSizeChanged: " + i + " , "  + i1 + ", " + i2 + ", " + v);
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
