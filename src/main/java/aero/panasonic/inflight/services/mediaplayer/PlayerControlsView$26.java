package aero.panasonic.inflight.services.mediaplayer;

import android.widget.PopupWindow;

final class PlayerControlsView$26 implements PopupWindow.OnDismissListener {
    private PlayerControlsView this$0;

    PlayerControlsView$26(PlayerControlsView this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onDismiss() {
        // Closing the popup restarts the hide timer with autohideDelay.
        this.this$0.show(this.this$0.autohideDelay);
    }
}
