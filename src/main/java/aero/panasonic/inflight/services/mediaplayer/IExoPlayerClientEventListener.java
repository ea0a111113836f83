package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.exoplayer2.Timeline;

/**
 * Interface used for the client service to receive player events
 *
 */
public interface IExoPlayerClientEventListener
{
    /**
     * Retrieve the ExoMediaPlayer object
     * @return ExoMediaPlayer
     */
    public ExoMediaPlayer getPlayer();

    /**
     * Callback for when the track data is available
     * @param tracks TrackSelection object with the track data
     * @return n/a
     */
    public void onTracksReceived(TrackSelection2 tracks);

    /**
     * Callback for when the player has received data needed to being playback
     * @return n/a
     */
    public void onPrepared();

    /**
     * Callback for when the player state or playback state changes
     * @param playWhenReady - Set to true if the playback is ready
     * @param playbackState - The current playback state (see ExoPlayer.PlaybackState)
     * @return n/a
     */
    public void onPlayerStateChanged (boolean playWhenReady, int playbackState);

    /**
     * Callback for when video playback progresses
     * @param milliseconds Play position in time (ms)
     * @return n/a
     */
    public void onElapsedTimeChanged (int milliseconds);

    /**
     * Callback for when the ExoPlayer view is changed
     * @return n/a
     */
    public void onExoPlayerViewChanged();

    /**
     * Callback for when an error occurs within the media player
     * @param errorType - The error code
     * @param errorMessage - The error message
     * @return n/a
     */
    public void onPlayerError (int errorType, String errorMessage);

    /**
     * Callback for when the timeline changes
     * @param timeline - Media timeline
     * @param manifest n/a
     * @return n/a
     */
    public void onTimelineChanged (Timeline timeline, Object manifest);

    /**
     * These three callbacks carry no position data. An implementation that needs the current
     * position must read it from getPlayer().
     */
    public void onSeekProcessed();
    public void onPositionDiscontinued();
    /**
     * Receives the new loading flag on each change.
     */
    public void onLoadingChanged(boolean isLoading);
}
