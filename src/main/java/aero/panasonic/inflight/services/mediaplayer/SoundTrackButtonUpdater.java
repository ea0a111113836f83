/*
 * Applies the soundtrack flag set on LOADED_META_DATA to the soundtrack button. refreshControls
 * posts it on every refresh, so the button's visibility tracks the flag.
 */
package aero.panasonic.inflight.services.mediaplayer;

import android.view.View;

final class SoundTrackButtonUpdater implements Runnable {

    private MediaControlWidgets outer;

    SoundTrackButtonUpdater(MediaControlWidgets outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        if (outer.soundTrackButton == null) {
            return;
        }
        if (outer.soundTrackEnabled) {
            outer.soundTrackButton.setEnabled(true);
            outer.soundTrackButton.setVisibility(View.VISIBLE);
        } else {
            // A disabled flag only hides the button; the enabled state set earlier by
            // MediaEventReceiver is left unchanged.
            outer.soundTrackButton.setVisibility(View.GONE);
        }
    }
}
