package aero.panasonic.inflight.services.exoplayer2.util;

/**
 * Stand-in for ExoPlayer 2.10's Log, onto android.util.Log.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
