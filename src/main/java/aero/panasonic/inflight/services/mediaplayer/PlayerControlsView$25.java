/*
 * Runnable that re-enables the owning view's stop button when it runs.
 */
package aero.panasonic.inflight.services.mediaplayer;

final class PlayerControlsView$25 implements Runnable {
    private PlayerControlsView this$0;

    PlayerControlsView$25(PlayerControlsView this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.stopButton.setEnabled(true);
    }
}
