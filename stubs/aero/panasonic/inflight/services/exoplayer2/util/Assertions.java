package aero.panasonic.inflight.services.exoplayer2.util;

/**
 * Stand-in for ExoPlayer 2.10's Assertions.
 */
public final class Assertions {

    private Assertions() {
    }

    /**
     * Always checks; ExoPlayer skips this check when its assertions are disabled.
     */
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
