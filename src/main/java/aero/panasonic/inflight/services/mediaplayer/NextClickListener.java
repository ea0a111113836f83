/*
 * Click handler for the next button: it asks the player to start the next playlist item, then
 * refreshes the controls so that the next and previous icons reflect the new position. Any
 * exception is logged.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.view.View;

/**
 * Media Player Next Button click listener
 */
final class NextClickListener implements View.OnClickListener {

    private MediaControlWidgets outer;

    NextClickListener(MediaControlWidgets outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View view) {
        try {
            if (outer.mediaPlayerRef != null && outer.mediaPlayerRef.get() != null) {
                outer.mediaPlayerRef.get().playlistPlayNext();
                // Refreshing right after the move re-reads playlistHasNext and playlistHasPrevious
                // for the new item.
                outer.refreshControls();
            }
        } catch (Exception ex) {
            Log.e(MediaControlWidgets.TAG, "Play exception");
        }

    }
}
