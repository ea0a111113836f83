/*
 * Declares the player operations that the JavaScript bridge calls on the media-player controller.
 * Most methods take a playerId that picks one player instance, and the playlist, track and
 * viewport calls act on that player's queue and view. Only a few calls act on every player or on
 * global state, such as reset, destroy, pauseVODPlayer, getMaxVolume, orientationChange,
 * scaleMediaView and setVideoFullScreenMode.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.mediaplayer.MediaPlayerV1;

import android.os.Handler;

/**
 * The api class for the JavaScript bridge.
 */
interface IAvod {
    MediaPlayerV1.Bookmark getBookmark(String playerId);

    boolean cancelFullScreen(String playerId);

    void hideNativeControls(String playerId);

    long getCurrentTime(String playerId);

    void setVideoFullScreenMode(VideoFullScreenOrientationMode mode);

    String getSoundTrack(String playerId);

    boolean configureGUI(String playerId, String guiConfig);

    /**
     * The seek time is an int, while getCurrentTime and getDuration return long.
     */
    void seek(String playerId, int time);

    void pauseVODPlayer();

    void setSoundTrack(String playerId, String soundTrackValue);

    void playlistRemoveItemByMediaURI(String playerId, String mediaURI);

    void reset();

    void remove(String playerId);

    void playlistPlayNext(String playerId);

    long getDuration(String playerId);

    boolean requestFullScreen(String playerId);

    void playlistSetRepeatMode(String playerId, String repeatmode);

    void playlistPlayItemByIndex(String playerId, int index);

    void destroy();

    void playlistPlayItemByMediaURI(String playerId, String mediaURI);

    /**
     * Takes a whole session rather than an id; callback is the Handler the implementation may use
     * to post work or report results.
     */
    void load(final PlayerSession playerSession, final Handler callback);

    void playlistAddItemByMediaURI(String playerId, String[] mediaURIArray, int index);

    void playlistRemoveItemByIndex(String playerId, int index);

    int playlistGetRepeatMode(String playerId);

    void show(String playerId);

    void hide(String playerId);

    double getVolume(String playerId);

    void pause(String playerId);

    void showNativeControls(String playerId);

    boolean playlistGetShuffleMode(String playerId);

    void playlistSetShuffleMode(String playerId, boolean shuffleMode);

    void stop(String playerId);

    String getDisplayState(String playerId);

    void playlistPlayItemByBookmark(String playerId, MediaPlayerV1.Bookmark bookmarkJSONObject);

    /**
     * The viewport is an int array and the position a string; the boolean result reports whether
     * the update was applied.
     */
    boolean updateViewport(String playerId, int[] viewport, String viewportPosition, int index);

    void orientationChange();

    void play(String playerId);

    double getMaxVolume();

    String getSubtitle(String playerId);

    String[] playlistGetInfo(String playerId);

    void setSubtitle(String playerId, String subtitleValue);

    int playlistGetCurrentItemIndex(String playerId);

    void scaleMediaView(float viewportPercentages);

    void playlistPlayPrevious(String playerId);

    boolean setVolume(String playerId, double volume);
}
