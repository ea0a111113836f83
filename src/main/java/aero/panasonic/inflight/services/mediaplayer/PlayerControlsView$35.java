package aero.panasonic.inflight.services.mediaplayer;

final class PlayerControlsView$35 implements Runnable {
    private PlayerControlsView this$0;

    PlayerControlsView$35(PlayerControlsView this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        // Each popup is dismissed only if it exists and is showing. Either may be null.
        if (this.this$0.subtitlePopup != null && this.this$0.subtitlePopup.isShowing()) {
            this.this$0.subtitlePopup.dismiss();
        }

        if (this.this$0.soundtrackPopup != null && this.this$0.soundtrackPopup.isShowing()) {
            this.this$0.soundtrackPopup.dismiss();
        }

    }
}
