package aero.panasonic.inflight.services.exoplayer2.video;

import android.content.Context;

/**
 * Stand-in for ExoPlayer 2.10's DummySurface: the host has no secure video path.
 */
public final class DummySurface {

    private DummySurface() {
    }

    public static boolean isSecureSupported(Context context) {
        return false;
    }
}
