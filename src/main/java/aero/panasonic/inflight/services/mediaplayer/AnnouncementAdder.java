/*
 * Adds the announcement label to the anchor view and makes it visible; it runs on the UI thread
 * after AnnouncementRemover has detached the label.
 */
package aero.panasonic.inflight.services.mediaplayer;

import android.view.View;

final class AnnouncementAdder implements Runnable {

    private MediaControlWidgets outer;

    AnnouncementAdder(MediaControlWidgets outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // Without an anchor, set by setAnchorView and cleared on removal, there is nowhere to add
        // the label.
        if (outer.anchorView != null) {
            outer.anchorView.addView(outer.announcementView);
            outer.announcementView.setVisibility(View.VISIBLE);
        }
    }
}
