package aero.panasonic.inflight.services.shellapp;

/**
 * How a portal's video goes full screen (ShellAppV1.setVideoFullScreenMode): in landscape, turning
 * a phone held upright for the time the video fills the screen. Unset, the orientation stays.
 */
public enum VideoFullScreenOrientationMode {
    FULL_SCREEN_LANDSCAPE
}
