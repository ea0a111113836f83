package aero.panasonic.inflight.services.ifeservice;

import aero.panasonic.inflight.services.ifeservice.aidl.IMediaPlayerCallback;

/**
 * Stand-in, the IFE system's side (see MediaPlayerService): a media player registered with the
 * IFE service, with its state there (1 active, 0 not).
 */
public final class MediaPlayerEntry {

    private final int refId;
    private final int viewportId;
    private final IMediaPlayerCallback callback;
    private int playerState;

    MediaPlayerEntry(int refId, int viewportId, IMediaPlayerCallback callback) {
        this.refId = refId;
        this.viewportId = viewportId;
        this.callback = callback;
    }

    public int getRefId() {
        return refId;
    }

    /** What the player registered with: its player type (1 AOD, 2 VOD, 3 TV, 4 radio). */
    public int getViewportId() {
        return viewportId;
    }

    public IMediaPlayerCallback getCallback() {
        return callback;
    }

    public int getPlayerState() {
        return playerState;
    }

    void setPlayerState(int playerState) {
        this.playerState = playerState;
    }
}
