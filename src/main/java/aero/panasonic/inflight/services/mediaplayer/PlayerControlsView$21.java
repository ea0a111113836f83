package aero.panasonic.inflight.services.mediaplayer;

final class PlayerControlsView$21 implements Runnable {
    private PlayerControlsView this$0;
    private long val$currentPos;

    PlayerControlsView$21(PlayerControlsView this$0, long currentPos) {
        this.this$0 = this$0;
        this.val$currentPos = currentPos;
    }

    @Override
    public final void run() {
        // The long position is narrowed to int because SeekBar progress is an int. Values above
        // Integer.MAX_VALUE would wrap.
        this.this$0.progressSeekBar.setProgress((int) this.val$currentPos);
    }
}
