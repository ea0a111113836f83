package aero.panasonic.inflight.services.mediaplayer;

import android.view.View;

final class PlayerControlsView$17 implements Runnable {
    private PlayerControlsView this$0;

    PlayerControlsView$17(PlayerControlsView this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        // mediaPlayer must be non-null here. Exactly one of the two full-screen buttons is visible
        // afterwards.
        if (this.this$0.mediaPlayer.isFullScreen()) {
            this.this$0.exitFullScreenButton.setVisibility(View.VISIBLE);
            this.this$0.fullScreenButton.setVisibility(View.GONE);
        } else {
            this.this$0.fullScreenButton.setVisibility(View.VISIBLE);
            this.this$0.exitFullScreenButton.setVisibility(View.GONE);
        }

    }
}
