package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

final class PlayerControlsView$29 implements PopupRadioGroup.OnCheckedChangeListener {
    private PlayerControlsView this$0;

    PlayerControlsView$29(PlayerControlsView this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onCheckChanged(String subtitle) {
        Log.v(PlayerControlsView.TAG, "Subtitle onCheckChanged() " + subtitle);
        // "closedcaption" turns closed captions on instead of selecting a subtitle track. Any
        // other value turns captions off before setting the subtitle. The popup is always closed.
        if ("closedcaption".equals(subtitle)) {
            (this.this$0.mediaPlayer).enableClosedCaption(true);
        } else {
            (this.this$0.mediaPlayer).enableClosedCaption(false);
            (this.this$0.mediaPlayer).setSubtitle(subtitle);
        }

        (this.this$0.subtitlePopup).dismiss();
    }
}
