package aero.panasonic.inflight.services.exoplayer2;

import aero.panasonic.inflight.services.exoplayer2.trackselection.DefaultTrackSelector;

import android.content.Context;

/**
 * Stand-in for ExoPlayer 2.10's ExoPlayerFactory.
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /** The player calls its listeners on the looper of the calling thread. */
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultRenderersFactory renderersFactory,
            DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        return new SimpleExoPlayer(renderersFactory, trackSelector, loadControl);
    }
}
