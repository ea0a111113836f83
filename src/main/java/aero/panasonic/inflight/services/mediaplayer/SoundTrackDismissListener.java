/*
 * Negative-button handler of the soundtrack chooser dialog; it closes the dialog and leaves the
 * current soundtrack unchanged.
 */
package aero.panasonic.inflight.services.mediaplayer;

import android.content.DialogInterface;

/**
 * Soundtrack Dismiss Listener
 */
final class SoundTrackDismissListener
        implements DialogInterface.OnClickListener {
    private MediaControlWidgets outer;

    SoundTrackDismissListener(MediaControlWidgets outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
