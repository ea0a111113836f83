/*
 * Runnable posted when a position drag ends: it seeks the media player to the captured position,
 * logging rather than propagating any failure, then fills whichever time labels exist with the
 * formatted position and remaining time.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

final class PlayerControlsView$4$4 implements Runnable {
    private PlayerControlsView$4 this$0;
    private int val$position;

    PlayerControlsView$4$4(PlayerControlsView$4 this$0, int position) {
        this.this$0 = this$0;
        this.val$position = position;
    }

    @Override
    public final void run() {
        try {
            (this.this$0.this$0.mediaPlayer).seek(this.val$position);
        } catch (Exception e) {
            Log.exception(e);
        }

        if (this.this$0.this$0.currentTimeText != null) {
            (this.this$0.this$0.currentTimeText)
                    .setText(this.this$0.this$0.formatTime(this.val$position));
        }

        // Remaining time is duration minus position, e.g. duration 90000 and position 30000 gives
        // 60000 before formatting.
        if (this.this$0.this$0.remainingTimeText != null) {
            (this.this$0.this$0.remainingTimeText)
                    .setText(this.this$0.this$0.formatTime((int) (this.this$0.this$0.duration - this.val$position)));
        }

    }
}
