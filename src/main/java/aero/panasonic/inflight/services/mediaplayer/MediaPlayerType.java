package aero.panasonic.inflight.services.mediaplayer;

/**
 * The kind of media a player plays, with the number the IFE system and the media manager know it
 * by.
 */
public enum MediaPlayerType {
    AOD(1),
    VOD(2),
    TV(3),
    RADIO(4);

    private final int mediaPlayerType;

    MediaPlayerType(int mediaPlayerType) {
        this.mediaPlayerType = mediaPlayerType;
    }

    public int getMediaPlayerType() {
        return mediaPlayerType;
    }
}
