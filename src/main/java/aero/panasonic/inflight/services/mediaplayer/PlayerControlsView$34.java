package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

final class PlayerControlsView$34 implements PopupRadioGroup.OnCheckedChangeListener {
    private PlayerControlsView this$0;

    PlayerControlsView$34(PlayerControlsView this$0) {
        this.this$0 = this$0;
    }

    /**
     * Sets the soundtrack without dismissing, so the combined popup stays open for a subtitle
     * choice.
     */
    @Override
    public final void onCheckChanged(String soundtrack) {
        StringBuilder message = new StringBuilder();
        message.append("SubtitleSoundtrack onCheckChanged() called for Soundtrack: ");
        message.append(soundtrack);
        Log.v(PlayerControlsView.TAG, message.toString());
        (this.this$0.mediaPlayer).setSoundTrack(soundtrack);
    }
}
