/*
 * Runnable posted on each volume bar change that reads the bar's progress when it runs, not when
 * posted, passes it to the view's volume observer as the new volume, then refreshes the volume
 * controller's asset if one is set.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.widget.SeekBar;

final class PlayerControlsView$1$3 implements Runnable{
    private PlayerControlsView$1 this$0;
    private SeekBar val$seekBar;

    PlayerControlsView$1$3(PlayerControlsView$1 this$0, SeekBar seekBar) {
        this.this$0 = this$0;
        this.val$seekBar = seekBar;
    }

    @Override
    public final void run() {
        int progress = this.val$seekBar.getProgress();
        Log.v(PlayerControlsView.TAG, "NativeSkinView Setting volume to :" + progress);
        (this.this$0.this$0.volumeObserver).setVolume(progress);
        if (this.this$0.this$0.volumeController != null) {
            (this.this$0.this$0.volumeController).refreshAsset();
        }

    }
}
