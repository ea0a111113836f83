/*
 * Seek-bar listener that turns progress changes into volume changes: with a media player present,
 * each change clears isReady, posts a PlayerControlsView$1$3 to updateHandler and calls
 * access$10800 with autohideDelay.
 */
package aero.panasonic.inflight.services.mediaplayer;

import android.widget.SeekBar;

final class PlayerControlsView$1 implements SeekBar.OnSeekBarChangeListener {
    final PlayerControlsView this$0;

    PlayerControlsView$1(PlayerControlsView this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
        // Pending message 2 is dropped so it does not fire while the thumb is held; isReady is
        // cleared again by the next progress change.
        this.this$0.isReady = true;
        if (this.this$0.mHandler != null) {
            this.this$0.mHandler.removeMessages(2);
        }
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (this.this$0.mediaPlayer == null) {
            return;
        }

        this.this$0.isReady = false;
        this.this$0.updateHandler.post(new PlayerControlsView$1$3(this, bar));
        PlayerControlsView.access$10800(this.this$0, this.this$0.autohideDelay);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
