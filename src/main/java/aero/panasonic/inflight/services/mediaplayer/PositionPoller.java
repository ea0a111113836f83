/*
 * Polls the player's position once a second on the event thread. Each run reschedules itself and
 * then, while media is playing, asks the player's message thread for CURRENT_POSITION.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.mediaplayer.ExoPlayerHandlerThread.PlayerCommand;
import aero.panasonic.inflight.services.utils.Log;

import android.os.Bundle;
import android.os.Message;

/**
 * Re-posts itself every second and requests the current position while playing.
 *
 */
@SuppressWarnings("nls")
final class PositionPoller implements Runnable {

    /**
     * Owner thread.
     */
    private ClientEventPostThread owner;

    /**
     * build new class instance.
     *
     * @param ownerArg
     *            the owner.
     */
    PositionPoller(final ClientEventPostThread ownerArg) {
        this.owner = ownerArg;
    }

    @Override
    public final void run() {
        Log.v(owner.TAG, "Post TIME_GET_RUNNABLE");
        // Rescheduling comes first so the one-second cycle continues even when no request is sent;
        // the null-player branch cancels it through stopSelf.
        owner.handler.postDelayed(owner.positionRunnable, 1000);

        Log.v(owner.TAG, "sendTimeUpdateToClientHandler()");
        if (owner.player.getPlayer() == null) {
            owner.stopSelf();
            return;
        }

        if (owner.player.getMediaState().isPlaying()) {
            Bundle bundle = new Bundle();
            // The command travels as its enum ordinal under MESSAGE_TYPE, so the receiver must
            // decode it with the same enum order.
            bundle.putInt("MESSAGE_TYPE", PlayerCommand.CURRENT_POSITION.ordinal());

            Message msg = new Message();
            msg.setData(bundle);
            owner.player.getMessageThread().sendRequest(msg);
        }
    }
}
