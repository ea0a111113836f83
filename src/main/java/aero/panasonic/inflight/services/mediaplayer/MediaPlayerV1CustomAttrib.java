package aero.panasonic.inflight.services.mediaplayer;

/**
 * How loadMedia loads: whether it plays once loaded, the pay-per-view token, the soundtrack and
 * subtitle to choose, the bookmark to start at, and whether the player pauses for the aircraft's
 * system events (PA, decompression, network) by itself.
 */
public class MediaPlayerV1CustomAttrib {

    public boolean mAutoPlay;
    public String param1;
    public String mSoundTrack;
    public String mSubtitle;
    public MediaPlayerV1.Bookmark mBookmark;
    public boolean handleSystemEvents = true;
}
