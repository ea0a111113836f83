/*
 * Applies the subtitle flag set on LOADED_META_DATA to the subtitle button. refreshControls posts
 * it on every refresh, so the button's visibility tracks the flag.
 */
package aero.panasonic.inflight.services.mediaplayer;

import android.view.View;

final class SubtitlesButtonUpdater implements Runnable {

    private MediaControlWidgets outer;

    SubtitlesButtonUpdater(MediaControlWidgets outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        if (outer.subtitlesButton == null) {
            return;
        }
        if (outer.subtitlesEnabled) {
            outer.subtitlesButton.setEnabled(true);
            outer.subtitlesButton.setVisibility(View.VISIBLE);
        } else {
            // A disabled flag only hides the button; the enabled state set earlier by
            // MediaEventReceiver is left unchanged.
            outer.subtitlesButton.setVisibility(View.GONE);
        }
    }
}
