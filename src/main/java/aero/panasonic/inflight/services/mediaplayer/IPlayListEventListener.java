package aero.panasonic.inflight.services.mediaplayer;

/**
 * Told when the playlist's items or its current index change.
 */
interface IPlayListEventListener {

    void onPlayListChange();

    void onPlayListIndexChange();
}
