/*
 * Receives system events from the IFE service over AIDL and drives the MediaPlayerController with
 * them. Decompression, passenger-announcement (PA) and local-network-loss events each lock the
 * player state, pause playback and post a bandwidth timeout. Three controller booleans record
 * which source holds the lock: isLoaded for decompression, ready for PA and isBuffering for
 * network loss. A clear event restores the previous state only when its own flag is set and the
 * other flags it checks are clear. After a restore the stub resumes if bandwidth is still
 * allocated, otherwise it reallocates, and the PA path can also start autoplay through
 * loadHandler.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.ifeservice.FlightDataDecompressionEventDetail;
import aero.panasonic.inflight.services.ifeservice.FlightDataPAEventDetail;
import aero.panasonic.inflight.services.ifeservice.NetworkConnectivityEventDetail;
import aero.panasonic.inflight.services.ifeservice.aidl.EventDetail;
import aero.panasonic.inflight.services.ifeservice.aidl.ISystemEventCallback;
import aero.panasonic.inflight.services.systemevents.SystemV1Events;
import aero.panasonic.inflight.services.utils.Log;

import android.os.RemoteException;

import java.util.List;

class SystemEventCallbackStub extends ISystemEventCallback.Stub {

    /**
     * The controller whose player state, lock flags and player object this stub reads and writes
     * directly.
     */
    final MediaPlayerController controller;

    SystemEventCallbackStub(final MediaPlayerController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onSystemEvent(final List<EventDetail> eventDetailList) throws RemoteException {
        Log.v(MediaPlayerController.TAG, new StringBuilder().append("EventDetail list size: ").append(eventDetailList.size()).toString());
        // Without a player state nothing can be locked or restored, so the whole batch is dropped,
        // not queued.
        if(controller.playerState == null) {
            return;
        }

        // Events are handled in list order, and each one sees the flags set by earlier events in
        // the same batch.
        for(EventDetail eventDetail : eventDetailList) {
            Log.v(MediaPlayerController.TAG, new StringBuilder().append("Callback received with eventID: ").append(eventDetail.myEventId).toString());
            if(eventDetail.myEventId == SystemV1Events.DECOMPRESSION) {

                // The cast relies on the event id matching the detail subclass; a mismatched
                // detail would throw ClassCastException out of the callback.
                FlightDataDecompressionEventDetail decompressionDetail = (FlightDataDecompressionEventDetail) eventDetail;
                Log.i(MediaPlayerController.TAG, "System event decompression received");

                if(decompressionDetail.getState() == true) {
                    Log.d(MediaPlayerController.TAG, "decompression is ON. Pause the mediaPlayer and set the state to LOCKED");
                    // Marks decompression as a lock source; the PA and network clear branches read
                    // it so they do not unlock while decompression is active.
                    controller.isLoaded = true;
                    if(controller.playerState != null) {
                        controller.playerState.lockState();
                    }

                    if(controller.mediaPlayerController != null) {
                        controller.mediaPlayerController.pause();
                    }
                    MediaPlayerController.postBandwidthTimeout(controller);

                } else if(decompressionDetail.getState() == false) {
                    Log.d(MediaPlayerController.TAG, "decompression is OFF. set the state to Previous state");
                    // Restores only when the state is not 4001, PA does not also hold the lock,
                    // and decompression did lock it. An OFF event with no earlier ON does nothing.
                    if(controller.playerState.getCurrentState() != 4001 && controller.ready != true && controller.isLoaded) {
                        // Cleared before restoring, so a repeated OFF event fails the check above.
                        controller.isLoaded = false;
                        if(controller.playerState != null) {
                            controller.playerState.restoreState();
                        } else {
                            continue;
                        }

                        // Only a restored state of 4008 or 4007 leads on to resume or
                        // reallocation; any other restored state is left as is.
                        if((controller.playerState.getCurrentState() != 4008 && controller.playerState.getCurrentState() != 4007)) {
                            continue;
                        }

                        // With bandwidth still held, the paused player just resumes; otherwise
                        // prepareReallocation runs before reallocateBandwidth, the same order
                        // every restore path here uses.
                        if(controller.isBandwidthAllocated()) {
                            if(controller.mediaPlayerController != null) {
                                controller.mediaPlayerController.resume();
                            }
                            continue;
                        }

                        controller.prepareReallocation();
                        controller.reallocateBandwidth();
                    }
                }

            } else if(eventDetail.myEventId == SystemV1Events.PA) {

                Log.i(MediaPlayerController.TAG, "System event PA received");
                final FlightDataPAEventDetail paDetail = (FlightDataPAEventDetail) eventDetail;
                // The PA state is an int: 1 locks, 0 may unlock, and any other value is ignored.
                if(paDetail.getState() == 1) {
                    // Set before locking, so the decompression and network clear branches see that
                    // PA still holds the lock.
                    controller.ready = true;

                    Log.d(MediaPlayerController.TAG, "PA is ON. Pause the mediaPlayer and set the state to LOCKED");

                    if(controller.playerState != null) {
                        controller.playerState.lockState();
                    }

                    if(controller.mediaPlayerController != null) {
                        controller.mediaPlayerController.pause();
                    }
                    MediaPlayerController.postBandwidthTimeout(controller);

                } else if(paDetail.getState() == 0) {

                    Log.v(MediaPlayerController.TAG, new StringBuilder().append("mIsDecompression ").append(controller.isLoaded)
                            .append(" mIsPA ").append(controller.ready).toString());

                    // Mirrors the decompression case: PA unlocks only if PA caused the lock and
                    // neither decompression nor network loss is active.
                    if(controller.playerState.getCurrentState() != 4001 && controller.isLoaded != true && controller.ready) {
                        // Network loss still holds the lock; the network-available event restores it.
                        if(controller.isBuffering) {
                            // ready is still cleared, so the later network-available event, which
                            // requires ready to be false, can perform the restore.
                            controller.ready = false;
                            continue;
                        }
                        Log.d(MediaPlayerController.TAG, new StringBuilder().append("PA is OFF. set the state to Previous state: ")
                                .append(controller.playerState.getCurrentState()).toString());

                        // Cleared before restoring, so a second PA OFF finds ready false and does
                        // nothing.
                        controller.ready = false;
                        controller.playerState.restoreState();

                        // If playback was running before the interruption it resumes or
                        // reallocates; if instead the OS had paused it, state 4010 is reported to
                        // the controller.
                        if(MediaPlayerController.wasPlayingBeforeInterruption(controller)) {
                            Log.v(MediaPlayerController.TAG, "Resume is needed");
                            if(controller.isBandwidthAllocated()) {
                                controller.mediaPlayerController.resume();
                            } else {
                                controller.prepareReallocation();
                                controller.reallocateBandwidth();
                            }
                        } else if(controller.osPauseState.isPausedByOS()) {
                            controller.onMPStateUpdate(4010);
                        }

                        // When the restored state is 4005 and autoplayHonored is false, autoplay
                        // is prepared and play is posted to loadHandler instead of being called
                        // inline.
                        if(controller.playerState.getCurrentState() == 4005 && !controller.autoplayHonored) {
                            Log.v(MediaPlayerController.TAG, "Starting playback after PA.");
                            controller.prepareAutoplay();

                            // With no loadHandler, prepareAutoplay has still run but play is never
                            // posted.
                            if(controller.loadHandler != null) {
                                controller.loadHandler.post(new Runnable() {
                                    public void run() {
                                        // play runs later on the handler's looper, after this
                                        // callback has returned, so its exceptions are caught and
                                        // logged here.
                                        try {
                                            controller.play();
                                        } catch(Exception e) {
                                            Log.e(MediaPlayerController.TAG, new StringBuilder().append("Error while calling play after load after PA ")
                                                    .append(e.getMessage()).toString());
                                            Log.exception(e);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            } else if(eventDetail.myEventId == SystemV1Events.LOCAL_NETWORK_AVAILABILITY) {
                Log.i(MediaPlayerController.TAG, "System event LOCAL_NETWORK_AVAILABILITY received");

                NetworkConnectivityEventDetail networkConnEventDetail = (NetworkConnectivityEventDetail) eventDetail;

                // When onSeatback is true, network availability events are ignored entirely.
                if(!controller.onSeatback) {

                    if(networkConnEventDetail.getState() == false) {

                        // Marks network loss as the lock source, so the network-available event
                        // can tell it caused the lock. Set before pausing, as the paused player
                        // reports WAITING for it.
                        controller.isBuffering = true;
                        // playerState was checked for null at the top of the method, so it is used
                        // here without another check.
                        controller.playerState.lockState();
                        if(controller.mediaPlayerController != null) {
                            controller.mediaPlayerController.pause();
                        }
                        MediaPlayerController.postBandwidthTimeout(controller);
                    } else if(networkConnEventDetail.getState() == true) {

                        // Restores only if network loss caused the lock and neither PA nor
                        // decompression still holds it; otherwise isBuffering stays set for a
                        // later network-available event.
                        if(!controller.ready && !controller.isLoaded && controller.isBuffering) {

                            Log.d(MediaPlayerController.TAG, "Network is Available. set the state to Previous state");
                            controller.playerState.restoreState();

                            controller.isBuffering = false;
                            if(MediaPlayerController.wasPlayingBeforeInterruption(controller)) {

                                if(controller.isBandwidthAllocated()) {
                                    controller.mediaPlayerController.resume();
                                } else {
                                    controller.prepareReallocation();
                                    controller.reallocateBandwidth();
                                }

                            } else if(controller.osPauseState.isPausedByOS()) {
                                controller.onMPStateUpdate(4010);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Completion of a subscription needs no action here.
     */
    @Override
    public void onSubscribeDone() throws RemoteException {
    }

    @Override
    public void onUnsubscribeDone() throws RemoteException {
        Log.v(MediaPlayerController.TAG, "Unsubscribe Done");
        // When customAttrib.handleSystemEvents is set, unsubscribing leaves the player state
        // untouched.
        if(controller.customAttrib.handleSystemEvents) {
            return;
        }

        // Otherwise a player left in state 4012 goes back to its previous state; any other state
        // is kept.
        if(controller.playerState != null && controller.playerState.getCurrentState() == 4012) {
            controller.playerState.restoreState();
        }

    }

    /**
     * Both status-change callbacks are no-ops; decompression and PA are handled only through
     * onSystemEvent.
     */
    @Override
    public void onDecompressionStatusChanged(boolean status) throws RemoteException {
    }

    @Override
    public void onPaStatusChanged(int status) throws RemoteException {
    }

}
