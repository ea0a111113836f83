package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

final class PlayerControlsView$31 implements PopupRadioGroup.OnCheckedChangeListener {
    private PlayerControlsView this$0;

    PlayerControlsView$31(PlayerControlsView this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onCheckChanged(String subtitle) {
        StringBuilder message = new StringBuilder();
        message.append("SubtitleSoundtrack onCheckChanged() called for Subtitle: ");
        message.append(subtitle);
        Log.v(PlayerControlsView.TAG, message.toString());
        // Same handling as the subtitle-only popup, but the combined popup stays open so a
        // soundtrack can also be picked.
        if ("closedcaption".equals(subtitle)) {
            (this.this$0.mediaPlayer).enableClosedCaption(true);
        } else {
            (this.this$0.mediaPlayer).enableClosedCaption(false);
            (this.this$0.mediaPlayer).setSubtitle(subtitle);
        }

    }
}
