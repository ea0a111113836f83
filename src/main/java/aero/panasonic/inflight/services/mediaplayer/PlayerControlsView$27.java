package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

final class PlayerControlsView$27 implements PopupRadioGroup.OnCheckedChangeListener {
    private PlayerControlsView this$0;

    PlayerControlsView$27(PlayerControlsView this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onCheckChanged(String soundtrack) {
        // Applies the chosen soundtrack and then closes the popup. Closing it runs the popup's
        // dismiss listener.
        Log.v(PlayerControlsView.TAG, "Soundtrack onCheckChanged() " + soundtrack);
        (this.this$0.mediaPlayer).setSoundTrack(soundtrack);
        (this.this$0.soundtrackPopup).dismiss();
    }
}
