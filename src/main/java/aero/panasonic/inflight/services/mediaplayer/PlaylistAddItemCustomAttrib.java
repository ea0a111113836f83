package aero.panasonic.inflight.services.mediaplayer;

/**
 * Where playlistAddItem inserts the items: before the item at the index (0 or less: at the end).
 */
public class PlaylistAddItemCustomAttrib {

    private final int index;

    public PlaylistAddItemCustomAttrib(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
