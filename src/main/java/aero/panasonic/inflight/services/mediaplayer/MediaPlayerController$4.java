package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.os.RemoteException;

/**
 * Sends this player's bandwidth status to the service by instanceId. Nothing is sent when
 * serviceApi is null.
 */
class MediaPlayerController$4 implements Runnable {

    private MediaPlayerController obj;

    MediaPlayerController$4(final MediaPlayerController obj) {
        this.obj = obj;
    }

    public final void run() {
        try {
            if(obj.serviceApi != null) {
                obj.serviceApi.updatePlayerBWStatus(obj.instanceId);
            }
        } catch(RemoteException e) {
            // A failed remote call is logged and not rethrown.
            Log.exception(e);
        }
    }
}
