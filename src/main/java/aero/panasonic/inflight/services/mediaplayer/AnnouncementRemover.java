/*
 * Detaches the announcement label from its current parent so that AnnouncementAdder can add it
 * again or the announcement can end.
 */
package aero.panasonic.inflight.services.mediaplayer;

import android.view.ViewGroup;

final class AnnouncementRemover implements Runnable {

    private MediaControlWidgets outer;

    AnnouncementRemover(MediaControlWidgets outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // Only removes the label while an anchor is set and the label has a parent.
        if (outer.anchorView != null && outer.announcementView.getParent() != null) {
            ((ViewGroup) outer.announcementView.getParent()).removeView(outer.announcementView);
        }
    }
}
