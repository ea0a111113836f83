package com.adobe.mediacore;

/**
 * Stand-in for Adobe's player API: the player's statuses. The native status is an index into
 * this order (MediaPlayer.getStatus), and PlaybackController.play switches on these ordinals.
 */
public enum MediaPlayerStatus {
    IDLE, INITIALIZING, INITIALIZED, PREPARING, PREPARED, PLAYING, PAUSED, SEEKING, COMPLETE, ERROR, RELEASED, SUSPENDED
}
