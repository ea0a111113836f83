/*
 * Negative-button handler of the subtitle chooser dialog; it closes the dialog and leaves the
 * current subtitle unchanged.
 */
package aero.panasonic.inflight.services.mediaplayer;

import android.content.DialogInterface;

/**
 * Subtitle Dismiss Listener
 */
final class SubtitleDismissListener
        implements DialogInterface.OnClickListener {
    private MediaControlWidgets outer;

    SubtitleDismissListener(MediaControlWidgets outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
