/*
 * Enumerates the player's event names. They cover playback state, loading and readiness, errors
 * and warnings, time and seeking, playlist changes, soundtrack, subtitle and full-screen changes,
 * buffering and volume.
 */
package aero.panasonic.inflight.services.mediaplayer;

/**
 * The events a player broadcasts with MEDIA_PLAYER_EVENT, under their names.
 */
public enum MediaPlayerV1Events {
    PLAY,
    PAUSE,
    STOP,
    REMOVE,
    WAITING,
    PLAYING,
    STALLED,
    ENDED,
    LOAD_START,
    ERROR,
    DEBUG,
    WARNING,
    READY,
    LOADED_DATA,
    LOADED_META_DATA,
    CAN_PLAY,
    CAN_SEEK,
    TIME_UPDATE,
    DURATION_CHANGE,
    SEEKING,
    SEEKED,
    SEEK_COMPLETE,
    SEEK_RANGE_CHANGE,
    SEEK_DELAY_CHANGE,
    PLAYLIST_CHANGE,
    PLAYLIST_INDEX_CHANGE,
    PLAYLIST_END,
    PLAYLIST_REPEAT_MODE_CHANGE,
    PLAYLIST_SHUFFLE_MODE_CHANGE,
    SOUNDTRACK_CHANGE,
    SUBTITLE_CHANGE,
    FULL_SCREEN_CHANGE,
    BUFFERING,
    EMPTIED,
    VOLUME_CHANGE
}
