package aero.panasonic.inflight.services.exoplayer2.video;

/**
 * Stand-in for ExoPlayer 2.10's VideoListener. The stand-in renders no frames and reports none
 * of these.
 */
public interface VideoListener {

    default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    default void onRenderedFirstFrame() {
    }
}
