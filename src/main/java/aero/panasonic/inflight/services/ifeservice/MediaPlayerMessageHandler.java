/*
 * Keeps one client media player active at a time by handling messages on the service's queue.
 * Registration adds a client as active, an update marks it non-active, and unregistration removes
 * it. A deactivate request tells every other active client to deactivate and usually records the
 * requester in pendingRefId. If nothing was deactivated, the requester is activated at once;
 * otherwise a later activate message activates the recorded id. Entries whose remote callback
 * throws RemoteException are removed from the list that getListenerDetails returned.
 */
package aero.panasonic.inflight.services.ifeservice;

import aero.panasonic.inflight.services.ifeservice.aidl.IMediaPlayerCallback;
import aero.panasonic.inflight.services.utils.Log;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * MediaPlayer Message Handler class
 */

class MediaPlayerMessageHandler extends Handler {

    /**
     * The LOG_TAG of the class
     */

    private static final String LOG_TAG = "aero.panasonic.inflight.services.ifeservice.\u02cb";
    /**
     * Set once by the constructor; every case reaches playerManager through it.
     */
    private MediaPlayerService service = null;
    /**
     * Fetched again at the start of cases 4002 and 4004, so each of those cases works on the list
     * current at that moment.
     */
    private ArrayList<MediaPlayerEntry> listenerDetails;
    /**
     * Ref id that case 4004 activates; it stays 0 until case 4002 first assigns it and keeps its
     * last value between requests.
     */
    private int pendingRefId;

    /**
     * Constructor of MediaPlayer Message handler
     *
     * @param mediaPlayerService is the service context
     */
    MediaPlayerMessageHandler(final MediaPlayerService mediaPlayerService) {
        service = mediaPlayerService;
    }

    @Override
    public void handleMessage(Message msg) {

        // arg1 carries a client ref id in every case except 4004; arg2 and obj are read only on
        // registration.
        switch (msg.what) {

            case 4002:

                Log.d(LOG_TAG, "Received MSG_DEACTIVATE_OTHER_MEDIAPLAYER_CLIENT");

                // Becomes true only if at least one other active client was deactivated without a
                // RemoteException; this decides whether the requester is activated here or left
                // for case 4004.
                boolean sendDeactivation = false;

                listenerDetails = service.playerManager.getListenerDetails();

                if (null != listenerDetails) {

                    Iterator<MediaPlayerEntry> it = listenerDetails.iterator();
                    while (it.hasNext()) {
                        MediaPlayerEntry mediaplayer = it.next();
                        Log.v(LOG_TAG, "mediaplayer.getRefId(): " + mediaplayer.getRefId());
                        Log.v(LOG_TAG, "msg.arg1: " + msg.arg1);
                        Log.v(LOG_TAG, "mediaplayer.getPlayerState(): " + mediaplayer.getPlayerState());
                        // Only active entries with a different ref id are deactivated; with client
                        // 7 active and requester 9 (arg1 = 9), only 7 is told to deactivate.
                        if (mediaplayer.getRefId() != msg.arg1 && mediaplayer.getPlayerState() == 1/*Active state*/) {
                            Log.d(LOG_TAG, "Send deactivate player ");
                            try {
                                // The manager is notified before the remote callback, so the
                                // manager has already been told about this id even when
                                // deactivatePlayer throws.
                                service.playerManager.sendActivation(mediaplayer.getRefId(), 0);
                                Log.v(LOG_TAG, "VIEWPORT: Deactivate sent to: " + mediaplayer.getCallback());
                                Log.d(LOG_TAG, "VIEWPORT: Deactivate sent to: " + mediaplayer.getRefId());
                                Log.d(LOG_TAG, "VIEWPORT: Deactivate sent to: " + mediaplayer.getViewportId());
                                mediaplayer.getCallback().deactivatePlayer();
                                sendDeactivation = true;
                            } catch (RemoteException e) {
                                Log.exception(e);
                                Log.v(LOG_TAG, "Removing MediaPlayer " + mediaplayer.getRefId());
                                // Removing through the iterator keeps the loop valid; removing
                                // from the list directly would make the next it.next() throw
                                // ConcurrentModificationException.
                                it.remove();
                            }

                        } else {
                            // Runs for the requester itself and for any non-active client, so an
                            // entry whose ref id equals arg1 always sets it; if every entry is
                            // another active client, the previous value is kept.
                            pendingRefId = msg.arg1;
                        }
                    }
                }
                // Nothing was deactivated, or every deactivation failed, so the requester is
                // activated now rather than waiting for case 4004.
                if (!sendDeactivation && null != listenerDetails) {
                    Iterator<MediaPlayerEntry> it = listenerDetails.iterator();
                    while (it.hasNext()) {
                        MediaPlayerEntry mediaplayer = it.next();
                        Log.v(LOG_TAG, "mediaplayer.getRefId(): " + mediaplayer.getRefId());
                        Log.v(LOG_TAG, "msg.arg1: " + msg.arg1);
                        if (mediaplayer.getRefId() == msg.arg1) {
                            Log.d(LOG_TAG, "Send activate player done");
                            try {
                                service.playerManager.sendActivation(mediaplayer.getRefId(), 1);
                                Log.v(LOG_TAG, "VIEWPORT: activate sent to: " + mediaplayer.getCallback());
                                Log.d(LOG_TAG, "VIEWPORT: activate sent to: " + mediaplayer.getRefId());
                                Log.d(LOG_TAG, "VIEWPORT: activate sent to: " + mediaplayer.getViewportId());
                                mediaplayer.getCallback().activatePlayerDone();
                            } catch (RemoteException e) {
                                Log.v(LOG_TAG, "Removing MediaPlayer " + mediaplayer.getRefId());
                                it.remove();
                                Log.exception(e);
                            }

                        }
                    }


                }

                break;
            case 4004:
                Log.d(LOG_TAG, "Received MSG_ACTIVATE_CURRENT_MEDIAPLAYER_CLIENT");
                listenerDetails = service.playerManager.getListenerDetails();
                if (null != listenerDetails) {
                    Iterator<MediaPlayerEntry> it = listenerDetails.iterator();
                    while (it.hasNext()) {
                        MediaPlayerEntry mediaplayer = it.next();
                        // Case 4004 carries no id of its own and relies on the id saved by the
                        // last case 4002.
                        if (mediaplayer.getRefId() == pendingRefId) {
                            Log.v(LOG_TAG, "Send activate player done");
                            try {
                                service.playerManager.sendActivation(mediaplayer.getRefId(), 1);
                                Log.v(LOG_TAG, "VIEWPORT: activate done sent to: " + mediaplayer.getCallback());
                                Log.d(LOG_TAG, "VIEWPORT: activate done sent to: " + mediaplayer.getRefId());
                                Log.d(LOG_TAG, "VIEWPORT: activate done sent to: " + mediaplayer.getViewportId());
                                if(null != mediaplayer.getCallback()) {
                                    mediaplayer.getCallback().activatePlayerDone();
                                }
                            } catch (RemoteException e) {
                                Log.exception(e);
                                Log.v(LOG_TAG, "Removing MediaPlayer " + mediaplayer.getRefId());
                                it.remove();
                            }
                        }
                    }
                }

                break;

            case 4001: {
                Log.v(LOG_TAG, "Received MSG_REGISTER_MEDIAPLAYER_CLIENT");
                IMediaPlayerCallback client = (IMediaPlayerCallback) msg.obj;
                Log.v(LOG_TAG, "Callback received is: " + client);
                Log.v(LOG_TAG, "Registering Mediacontroller: " + msg.arg1);
                // arg1 is the ref id and arg2 is passed through as the second registration
                // argument; obj must be an IMediaPlayerCallback or the cast throws
                // ClassCastException.
                service.playerManager.registerListener(msg.arg1, msg.arg2, client);
                // New registrations start active, so a later deactivate request from a different
                // client will deactivate this one.
                service.playerManager.updatePlayerState(msg.arg1, 1/*Active state*/);
                break;
            }

            case 4003:
                Log.v(LOG_TAG, "Received MSG_UNREGISTER_MEDIAPLAYER_CLIENT: " + msg.arg1);
                service.playerManager.unregisterListener(msg.arg1);
                break;

            case 4005:
                Log.v(LOG_TAG, "Received MSG_UPDATE_MEDIAPLAYER_CLIENT_BW for: " + msg.arg1);
                // State 0 keeps the client registered but excludes it from deactivation in case
                // 4002.
                service.playerManager.updatePlayerState(msg.arg1, 0/*Non-Active state*/);
                break;

            default:
                // Unrecognised codes are only logged and change no state.
                Log.d(LOG_TAG, "Received Unknown msg");

        }
    }
}
