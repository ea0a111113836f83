/*
 * Click handler for the previous button: it asks the player to start the previous playlist item
 * and then refreshes all controls through MediaControlWidgets.refreshControls.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.view.View;

/**
 * Media Player Previous Button click listener
 */
final class PreviousClickListener
        implements View.OnClickListener {

    private MediaControlWidgets outer;

    PreviousClickListener(MediaControlWidgets outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View view) {

        try {
            // The inner try lets refreshControls run even when the player throws, so the buttons
            // still show the current playlist state.
            try {
                if (outer.mediaPlayerRef != null && outer.mediaPlayerRef.get() != null) {
                    outer.mediaPlayerRef.get().playlistPlayPrevious();
                }
            } catch (Exception ex) {
                Log.exception(ex);
            }

            outer.refreshControls();

        } catch (Exception ex) {
            Log.e(MediaControlWidgets.TAG, "Play exception");
        }
    }
}
