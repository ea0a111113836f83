/*
 * Runnable that shows the progress seek bar only when a media player exists and reports seekable
 * media, and, if playback is paused, passes the player's current time, cast to int, to
 * access$11600.
 */
package aero.panasonic.inflight.services.mediaplayer;

import android.view.View;

final class PlayerControlsView$30 implements Runnable {
    private PlayerControlsView this$0;

    PlayerControlsView$30(PlayerControlsView this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        if (this.this$0.mediaPlayer == null || !this.this$0.mediaPlayer.isMediaSeekable()) {
            return;
        }
        this.this$0.progressSeekBar.setVisibility(View.VISIBLE);
        if (this.this$0.mediaPlayer != null && (this.this$0.mediaPlayer).paused()) {
            PlayerControlsView.access$11600(this.this$0, (int) (this.this$0.mediaPlayer).getCurrentTime());
        }
    }
}
