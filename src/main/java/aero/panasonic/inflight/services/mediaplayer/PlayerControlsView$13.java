package aero.panasonic.inflight.services.mediaplayer;

import android.view.View;

final class PlayerControlsView$13 implements Runnable {
    private PlayerControlsView this$0;

    PlayerControlsView$13(PlayerControlsView this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        // GONE removes the spinner from layout entirely instead of leaving an invisible gap.
        if (this.this$0.isBuffering) {
            this.this$0.loadingSpinner.setVisibility(View.VISIBLE);
        } else {
            this.this$0.loadingSpinner.setVisibility(View.GONE);
        }

    }
}
