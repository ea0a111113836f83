/*
 * Listener for the playback position bar: a drag start marks the view as dragging and drops
 * pending handler messages, progress changes are only logged, and releasing the thumb posts a
 * PlayerControlsView$4$4 that seeks to the released progress, then calls access$10800 with
 * autohideDelay.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.widget.SeekBar;

final class PlayerControlsView$4 implements SeekBar.OnSeekBarChangeListener {
    final PlayerControlsView this$0;

    PlayerControlsView$4(PlayerControlsView this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        if (this.this$0.mediaPlayer == null) {
            return;
        }

        // Progress is read once here and captured by the runnable, so later bar movement does not
        // alter this seek target.
        int progress = bar.getProgress();
        Log.v(PlayerControlsView.TAG, "mDragging : " + this.this$0.isDragging);
        this.this$0.updateHandler.post(new PlayerControlsView$4$4(this, progress));
        PlayerControlsView.access$10800(this.this$0, this.this$0.autohideDelay);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
        // isDragging is set here and cleared by no code in this class. Pending messages 1 and 2 are
        // removed so they do not act during the drag.
        this.this$0.isDragging = true;
        Log.v(PlayerControlsView.TAG, "mDragging : " + this.this$0.isDragging);
        if (this.this$0.mHandler != null) {
            this.this$0.mHandler.removeMessages(2);
            this.this$0.mHandler.removeMessages(1);
        }
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        Log.v(PlayerControlsView.TAG, "onProgressChanged : " + progress);
    }
}
