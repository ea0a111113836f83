package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.view.View;

final class PlayerControlsView$16 implements Runnable {
    private PlayerControlsView this$0;
    private int val$pa;

    PlayerControlsView$16(PlayerControlsView this$0, int paState) {
        this.this$0 = this$0;
        this.val$pa = paState;
    }

    @Override
    public final void run() {
        StringBuilder message = new StringBuilder();
        message.append("isPaOverlayShown: ");
        message.append(PlayerControlsView.access$11400(this.this$0));
        message.append(", pa state: ");
        message.append(this.val$pa);
        message.append("Play is shown? ");
        message.append(this.this$0.playOverlayView);
        Log.v(PlayerControlsView.TAG, message.toString());
        // Acts only when the pa state disagrees with the value logged as isPaOverlayShown. Any
        // state other than 1 hides the PA overlay and restores the other overlays.
        if (this.val$pa != 1 && PlayerControlsView.access$11400(this.this$0)) {
            this.this$0.paOverlayView.setVisibility(View.GONE);
            if (this.this$0.autohideView != null) {
                this.this$0.autohideView.setVisibility(View.VISIBLE);
            }

            if (this.this$0.playOverlayView != null) {
                this.this$0.playOverlayView.setVisibility(View.VISIBLE);
            }

            if (this.this$0.bufferingOverlayView != null) {
                this.this$0.bufferingOverlayView.setVisibility(View.VISIBLE);
            }

            // The ad overlay comes back only if skipping ads is allowed. Otherwise it stays
            // hidden.
            if (this.this$0.adOverlay != null && this.this$0.isSkippingAdAllowed2()) {
                this.this$0.adOverlay.setVisibility(View.VISIBLE);
            }
        } else if (this.val$pa == 1 && !PlayerControlsView.access$11400(this.this$0)) {
            if (this.this$0.autohideView != null) {
                this.this$0.autohideView.setVisibility(View.GONE);
            }

            if (this.this$0.soundtrackPopup != null) {
                this.this$0.soundtrackPopup.dismiss();
            }

            if (this.this$0.subtitlePopup != null) {
                this.this$0.subtitlePopup.dismiss();
            }

            if (this.this$0.soundtrackSubtitlePopup != null) {
                this.this$0.soundtrackSubtitlePopup.dismiss();
            }

            this.this$0.paOverlayView.setVisibility(View.VISIBLE);
            if (this.this$0.playOverlayView != null) {
                this.this$0.playOverlayView.setVisibility(View.GONE);
            }

            if (this.this$0.bufferingOverlayView != null) {
                this.this$0.bufferingOverlayView.setVisibility(View.GONE);
            }

            if (this.this$0.adOverlay != null) {
                this.this$0.adOverlay.setVisibility(View.GONE);
            }

            // Unlike the popup dismiss listeners, this passes -1 instead of autohideDelay.
            this.this$0.show(-1);
        }

    }
}
