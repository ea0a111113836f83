/*
 * Handles a tap on a row of the soundtrack chooser dialog, passing the matching key to the player
 * and closing the dialog.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.content.DialogInterface;

/**
 * SoundTrack Selection Listener
 */
final class SoundTrackSelectListener implements DialogInterface.OnClickListener {
    private MediaControlWidgets outer;
    private String[] labels;
    private String[] keys;

    SoundTrackSelectListener(MediaControlWidgets outer, String[] labels, String[] keys) {
        this.outer = outer;
        this.labels = labels;
        this.keys = keys;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which indexes both arrays, built in the same order; tapping row 1 of labels English and
        // French passes keys[1] to setSoundTrack.
        if (outer.mediaPlayerRef != null && outer.mediaPlayerRef.get() != null) {
            Log.v(MediaControlWidgets.TAG, "Selected Multi-Sound " + labels[which]);
            outer.mediaPlayerRef.get().setSoundTrack(keys[which]);
        }
        // The dialog closes even when the player is gone and nothing was set.
        dialog.dismiss();

    }
}
