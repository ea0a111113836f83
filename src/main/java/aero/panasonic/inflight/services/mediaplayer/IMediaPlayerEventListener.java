/*
 * Callbacks through which the player reports buffering, errors, time and duration, seeking, its
 * state, and soundtrack, subtitle and display changes to its controller.
 */
package aero.panasonic.inflight.services.mediaplayer;

/**
 * What the player (MediaPlayerController2) tells its controller.
 */
interface IMediaPlayerEventListener {

    void onBufferingUpdate(MediaPlayerV1Events event);

    void onMPError(int code, String message);

    void onTimeUpdate(int currentTime);

    void onDurationChange();

    void onSeekComplete();

    void onSeekStart();

    void onMPStateUpdate(int state);

    void onCanSeek();

    void onSoundTrackChange();

    void onSubtitleChange();

    void onDisplayStateChange();
}
