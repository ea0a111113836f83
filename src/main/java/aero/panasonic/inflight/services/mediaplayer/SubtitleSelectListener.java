/*
 * Handles a tap on a row of the subtitle chooser dialog, passing the matching key to the player
 * and closing the dialog.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.content.DialogInterface;

/**
 * Subtitle Selection Listener
 */
final class SubtitleSelectListener implements DialogInterface.OnClickListener {
    private String[] labels;
    private String[] keys;
    private MediaControlWidgets outer;

    SubtitleSelectListener(MediaControlWidgets outer, String[] labels, String[] keys) {
        this.outer = outer;
        this.labels = labels;
        this.keys = keys;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which indexes both arrays, built in the same order, so keys[which] is the tapped label's
        // key, which may be null.
        if (outer.mediaPlayerRef != null && outer.mediaPlayerRef.get() != null) {
            Log.v(MediaControlWidgets.TAG, "Selected Multi-Text " + labels[which]);
            outer.mediaPlayerRef.get().setSubtitle(keys[which]);
        }
        // The dialog closes even when the player is gone and nothing was set.
        dialog.dismiss();

    }
}
