package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.InFlightIntentExtras;
import aero.panasonic.inflight.services.InFlightServices;
import aero.panasonic.inflight.services.ifeservice.aidl.IIfeServiceApi;
import aero.panasonic.inflight.services.ifeservice.aidl.IMediaPlayerCallback;
import aero.panasonic.inflight.services.ifeservice.aidl.IPacInternalEventCallback;
import aero.panasonic.inflight.services.ifeservice.aidl.ISystemEventCallback;
import aero.panasonic.inflight.services.ifeservice.aidl.dynamiclogging.IDynamicLoggingService;
import aero.panasonic.inflight.services.log.PacInternalEventHelper;
import aero.panasonic.inflight.services.media.MediaItemBase;
import aero.panasonic.inflight.services.systemevents.SystemV1Events;
import aero.panasonic.inflight.services.utils.DeviceInfo;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.ServiceUtil;
import aero.panasonic.inflight.services.utils.SortedMediaMetaData;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Implements the media manager, player, SDK, playlist and skin listener interfaces so that every
 * asynchronous reply lands on this one object. Initialize adds it to its own listener list, and
 * that is how dispatched events reach onMediaPlayerEventUpdate.
 */
class MediaPlayerController implements IMediaManagerEventListener, IMediaPlayerEventListener, IMediaPlayerSDKListener, IPlayListEventListener, SkinManager.SkinListener {
    
    static final String TAG = "\u2071";
    /**
     * Static, so it is shared by every instance: remove and the two playMedia steps of all players
     * take turns on the same monitor while they check or set removeCalled.
     */
    private static volatile Object LOCK = new Object();
    
    private SkinManager skinManager;
    private PlayerControlsView nativeSkinView;
    /**
     * Items from the last loadMedia(List) call, kept so that ServiceLinkCallbacks.run can replay
     * the load if it came in before the service was bound.
     */
    private List<MediaItemBase> pendingMediaItems;

    /**
     * Handed to MediaPlayerController2 when it is constructed; pause() and
     * wasPlayingBeforeInterruption read isPausedByOS from it to tell OS pauses from user pauses.
     */
    protected OsPauseState osPauseState = null;
    /**
     * Holds the current, previous, target and bandwidth states. Teardown sets it to null, after
     * which the null-guarded entry points do nothing.
     */
    protected PlayerState2 playerState = null;
    protected PlaylistManager playlist = null;
    protected MediaPlayerController2 mediaPlayerController = null;
    protected MediaManagerAdapter mediaManager = null;
    /**
     * ReallocTask posted on playbackHandler with a 90000 ms delay while stalled, and removed again
     * when playback resumes after a stall or at teardown.
     */
    private ReallocTask bandwidthRequest = null;
    protected Context context = null;
    protected String mediaTypeName = null;
    protected int playerType = 0;
    /**
     * Set to hashCode() in initialize and passed to every serviceApi call as this player's
     * identity; it is 0 until then.
     */
    protected int instanceId = 0;
    private boolean initialized = false;
    private Rect viewPort = null;
    /**
     * When true, no media manager call is made; dispatchDummyResult calls the completion callbacks
     * directly instead.
     */
    boolean onSeatback = false;
    private ArrayList<IMediaPlayerSDKListener> listeners = null;
    /**
     * Replaced by each OnMediaManagerWarning with the URI list that came with the warning.
     */
    private ArrayList<String> lastWarningUris = null;
    private long currentTime = 0;
    private long duration = 0;
    private MediaItem currentMedia = null;
    IIfeServiceApi serviceApi = null;
    /**
     * Set by the 4009 state update; handleStopped reads it to move on to the next track and
     * playNextTrack clears it.
     */
    private boolean playbackCompleted = false;
    /**
     * Marks a stop that the app asked for, so handleStopped reports PAUSE and STOP rather than
     * treating the stop as the end of a track.
     */
    private boolean stopRequested = false;
    /**
     * True only for pauses that did not come from the OS; handlePaused reads it to decide whether
     * to report PAUSE and whether the next play should resume.
     */
    private boolean pausedByUser = false;
    /**
     * Set by the service's deactivatePlayer; activatePlayerDone then reactivates the existing
     * player instead of starting playback.
     */
    private boolean isDeactivated = false;
    /**
     * Cleared before each play call so that the first CAN_PLAY after it also produces one
     * LOADED_DATA event.
     */
    private boolean canPlayLoaded = false;
    /**
     * When true, continuePlayMedia resumes the current item instead of playing it from the start.
     * Pauses and prepareReallocation set it; loads, stops and the 4007 update clear it.
     */
    boolean resumeNeeded = false;
    boolean ready = false;
    boolean isLoaded = false;
    boolean isBuffering;
    /**
     * Replaced by the caller's object in the loadMedia overloads that take attributes, so later
     * reads of autoplay, token, soundtrack and subtitle use the last load's values.
     */
    MediaPlayerV1CustomAttrib customAttrib = null;
    /**
     * Set when the item being played is removed from the playlist; handleStopped then removes
     * currentItemIndex once the stop has finished.
     */
    private boolean removeAfterStop;
    private int currentItemIndex;
    private IfeAodServiceConnection aodServiceConnection = null;
    private boolean notifyPlaylistChanges = true;
    /**
     * Grows by three entries on each initialize call that gets past the early return;
     * systemEventOrdinals is rebuilt from it each time.
     */
    private ArrayList<SystemV1Events> systemEvents = new ArrayList<>();
    Handler playbackHandler;
    /**
     * Volatile because the binder connection callbacks and the app thread both read it; it keeps
     * unbindService from being called twice.
     */
    private volatile boolean serviceBound = false;
    private static final boolean TRUE = true;
    private static final boolean FALSE = false;
    private String serviceInstanceId;
    /**
     * Set when a load arrives before the service is bound; onServiceConnected then posts the
     * replay of the stored load.
     */
    private boolean loadPendingServiceBind = FALSE;
    /**
     * 0 for play() and prepareReallocation, 1 for the playlist play calls. It is carried through
     * playMedia, pendingPlayIndexes and continuePlayMedia, where it chooses between resuming and
     * starting fresh.
     */
    private int playSource = 0;
    private ServiceConnection serviceConnection;

    /**
     * Created anew by each load on the calling thread's Looper. The stored-load replay, the
     * autoplay after load and the play after reallocation are all posted to it.
     */
    Handler loadHandler = null;
    private ArrayList<String> pendingUris;
    /**
     * Cleared when autoplay is asked for while in state 4012, because the play is then skipped;
     * prepareAutoplay sets it again before the held-back autoplay runs.
     */
    boolean autoplayHonored = TRUE;
    /**
     * Set by remove under LOCK and cleared by whichever teardown callback finishes the removal;
     * while it is set, playMedia and continuePlayMedia return without playing.
     */
    private boolean removeCalled;
    private ArrayList<Integer> pendingIndexes;
    /**
     * Ordinals of systemEvents, used for every subscribe and unsubscribe call to the service.
     */
    private ArrayList<Integer> systemEventOrdinals;
    /**
     * -1 means no forced state. forcePlayState sets it to 4007, and wasPlayingBeforeInterruption
     * reads it once and resets it.
     */
    int forcedState = -1;
    /**
     * Holds the source argument of playMedia (0 or 1) while an ad lookup is pending.
     * onMediaAdLoadLookUpComplete removes one entry per completed lookup, in FIFO order.
     */
    private ConcurrentLinkedQueue<Integer> pendingPlayIndexes;

    /**
     * Binder callback registered with the service on connect; logging updates from the service are
     * forwarded to PacInternalEventHelper.
     */
    private final IPacInternalEventCallback.Stub pacEventCallback = new IPacInternalEventCallback.Stub() {

        @Override
        public void onPacInternalEventUpdate(String inflightAppName) throws RemoteException {
            Log.v(TAG, "onPacInternalEventUpdate() " + inflightAppName);
            PacInternalEventHelper.handleLoggingSet(inflightAppName);
        }

        @Override
        public void onConnectionReset() throws RemoteException {
        }
    };

    /**
     * Registered with the service after each load and each reallocation, so the service can
     * deactivate and activate this player and confirm each step.
     */
    private final IMediaPlayerCallback.Stub playerCallback = new IMediaPlayerCallback.Stub() {
        // Sets the target to 4018. In state 4011, which onMPStateUpdate treats as stopped, there
        // is nothing to deactivate, so the active state is toggled and completion is reported at
        // once. Otherwise the player is told to deactivate, and deactivatePlayerDone is sent later
        // from onMPStateUpdate when a 4017 update comes in.
        @Override
        public void deactivatePlayer() throws RemoteException {
            Log.d(TAG, "Received deactivate player: " + instanceId);
            Log.v(TAG, "VIEWPORT: My callback stub is: " + this);
            isDeactivated = true;
            if (playerState != null) {
                playerState.setTargetState(4018);
            }
            Log.d(TAG, "VIEWPORT: Deactivating: " + instanceId);
            if (mediaPlayerController != null) {
                //check if mediaplayer is stopped as sometimes we get deactivate after that
                if (playerState.getCurrentState() == 4011) {

                    playerState.toggleActiveState();
                    try {
                        Log.d(TAG, "deactivatePlayerDone: " + instanceId);
                        if (serviceApi != null) {
                            serviceApi.deactivatePlayerDone(instanceId);
                        }
                    } catch (RemoteException e) {
                        Log.exception(e);
                    }

                } else {
                    mediaPlayerController.deactivate();
                }
            }
        }

        // Records 4019 as the target and requests bandwidth again; off seatback,
        // reallocateBandwidth then replaces that target with 4017 until the reallocation
        // completes.
        @Override
        public void activatePlayer() throws RemoteException {
            Log.d(TAG, "Received activate player: " + instanceId);
            Log.v(TAG, "VIEWPORT: My callback stub is: " + this);
            if (playerState != null) {
                playerState.setTargetState(4019);
            }
            Log.d(TAG, "VIEWPORT: Activating: " + instanceId);
            reallocateBandwidth();
        }

        @Override
        public void unregisterPlayerDone() throws RemoteException {

        }

        // If this player was never deactivated, it plays the item using the last playSource. A
        // deactivated player is reactivated instead, and its later 4016 update calls
        // playMedia(1).
        @Override
        public void activatePlayerDone() throws RemoteException {
            Log.d(TAG, "Received activate player done:" + instanceId);
            Log.v(TAG, "VIEWPORT: My callback stub is: " + this);
            if (!isDeactivated) {
                Log.v(TAG, "playMedia: " + instanceId);
                if (playerState != null) {
                    playerState.toggleActiveState();
                }
                playMedia(playSource);
            } else {
                Log.d(TAG, "Activate media player: " + instanceId);
                Log.v(TAG, "VIEWPORT: Activating: " + instanceId);
                if (mediaPlayerController != null) {
                    mediaPlayerController.activate();
                }
            }
        }
    };

    final class ServiceLinkCallbacks implements ServiceConnection, Runnable {
        /**
         * Runs on connect. It registers the logging callback, subscribes to logging updates,
         * copies the current log level from the internal logging service, and subscribes to the
         * system events listed by systemEventOrdinals. Binder failures are logged and do not stop
         * the rest of the setup.
         */
        public synchronized final void onServiceConnected(ComponentName className, IBinder iService) {

            Log.i(TAG, "Service connected");
            serviceApi = IIfeServiceApi.Stub.asInterface(iService);
            if (serviceApi!= null) {
                try {
                    serviceApi.registerPacInternalEvent(instanceId, pacEventCallback);
                    serviceApi.subscribeLoggingUpdateEvent(instanceId);
                    IDynamicLoggingService mlogInService = IDynamicLoggingService.Stub.asInterface(serviceApi.requestService(InFlightServices.INTERNAL.name()));
                    if (mlogInService != null) {
                        // The remote log level is used as an index into LOG_LEVEL.values(), so it
                        // must lie within that enum's range.
                        Log.v(TAG, "Current log level: " + Log.LOG_LEVEL.values()[mlogInService.getLogLevel()]);
                        PacInternalEventHelper.setCurrentLogLevel(Log.LOG_LEVEL.values()[mlogInService.getLogLevel()]);
                    }
                } catch (RemoteException e) {
                    Log.exception(e);
                }
            }
            ArrayList<Integer> observableSystemEvents = new ArrayList<Integer>();
            for(int i = 0; i < systemEvents.size(); i++)
            {
                observableSystemEvents.add(systemEvents.get(i).ordinal());
            }

            try {
                Log.v(TAG, "VIEWPORT: Subscribing with instanceId: " + instanceId);

                if(serviceApi != null)
                {
                    // State 4002 marks the connected state: the initialize calls return early from
                    // it, and handleLoadUris falls back to it when the list is empty.
                    playerState.setCurrentState(4002);
                    serviceApi.subscribe(systemEventOrdinals, instanceId, systemEventCallback);
                }
            } catch (RemoteException e1) {
                Log.exception(e1);
            }

            // serviceBound is set before the stored load is posted, so the replayed loadMedia
            // finds the service ready and loads directly instead of deferring again.
            serviceBound = TRUE;
            if (loadPendingServiceBind) {
                loadHandler.post(this);
            }
        }

        /**
         * Tears this player down through remove first; an IllegalStateException from a state that
         * forbids removal is caught so the unsubscribe and unbind still run.
         */
        public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "IFEService stopped unexpectedly: Call remove");
            try {
                remove();
            } catch (Exception e) {
                Log.exception(e);
            }
            Log.v(TAG, "MediaController calling unbindService");
            if (context != null && serviceConnection != null) {
                try {
                    serviceApi.unsubscribeLoggingUpdateEvent(instanceId);
                    serviceApi.unregisterPacInternalEvent(instanceId);
                } catch (RemoteException e) {
                    Log.exception(e);
                    Log.e(TAG, "ServiceConnection.onServiceConnected() error!");
                }
                if (serviceBound) {
                    context.unbindService(serviceConnection);
                    serviceBound = FALSE;
                }
            }
            serviceApi = null;
            Log.v(TAG, "Service disconnected");
        }

        /**
         * Replays the stored load with the current customAttrib. URIs take precedence;
         * loadMedia(List) sets pendingUris to null, so a list load reaches the item branch.
         */
        public final void run() {
            try {
                Log.d(TAG, "Calling Load after service has connected. " + pendingUris + ", " + pendingMediaItems);
                if (pendingUris != null && pendingUris.size() > 0) {
                    loadMedia(pendingUris, customAttrib);
                } else if (pendingMediaItems != null && pendingMediaItems.size() > 0) {
                    loadMedia(pendingMediaItems, customAttrib);
                }
            } catch (Exception ex) {
                Log.d(TAG, "Error occurred while calling Load after service has connected. ");
            }
        }
    }

    private final ISystemEventCallback.Stub systemEventCallback = new SystemEventCallbackStub(this);

    /**
     * Only stores the application context, builds the state, pause, playlist and attribute
     * objects, and starts binding to the AOD service. The IFE service binding, listener wiring and
     * instanceId wait for an initialize call.
     */
    protected MediaPlayerController(Context contextReference, String serviceInstanceId) {
        serviceConnection = new ServiceLinkCallbacks();
        context = contextReference.getApplicationContext();
        this.serviceInstanceId = serviceInstanceId;
        onSeatback = ServiceUtil.isOnSeatback();
        listeners = new ArrayList<>();
        lastWarningUris = new ArrayList<>();
        pendingIndexes = new ArrayList<>();
        playerState = new PlayerState2();
        osPauseState = new OsPauseState();
        playlist = new PlaylistManager();
        customAttrib = new MediaPlayerV1CustomAttrib();
        Log.v(TAG, "Setting mIsRemoveCalled to false");
        removeCalled = false;
        DeviceInfo.setAppPrivatePath(context);
        IfeAodServiceConnection.bindToService(context);
        aodServiceConnection = IfeAodServiceConnection.getInstance();
        pendingPlayIndexes = new ConcurrentLinkedQueue<Integer>();
    }

    final void setSkinManager(SkinManager skinManager) {
        this.skinManager = skinManager;
    }

    /**
     * In state 4002 or later, only the GUI and view are set up again. Otherwise it creates the
     * player and wires this object to the playlist, player and media manager. If PlayerState2
     * allows action 0, it also maps the type to mediaTypeName and binds the IFE service, and
     * initialization finishes in onServiceConnected.
     */
    protected final void initializeWithView(int pType, Rect vPort, View skin, View viewContainer) throws Exception {
        Log.v(TAG, "PlayerType is:" + String.valueOf(pType));
        if (viewContainer != null) {
            Log.d(TAG, "viewContainer is:" + String.valueOf(viewContainer.toString()));
        }
        Log.v(TAG, "skin is:" + String.valueOf(skin));
        Log.v(TAG, "MediaController is:" + instanceId);

        if (playerState != null) {
            //if controller is already initialized
            if (playerState.getCurrentState() >= 4002) {
                Log.d(TAG,"Initialize: MediaController already initialized");
                if (mediaPlayerController != null) {
                    configureGui(skin);
                    mediaPlayerController.initialize(context, vPort, pType, viewContainer);
                }
                return;
            }

            if (mediaPlayerController == null) {
                mediaPlayerController = new MediaPlayerController2(osPauseState);
            }

            if (playerState.getCurrentState() != 4002) {
                playerType = pType;
                viewPort = vPort;
                if (listeners != null) {
                    Log.v(TAG, "Adding a listener");
                    listeners.add(this);
                }
                // Every later service call identifies this player by this value, so it must be set
                // before the service is bound.
                instanceId = this.hashCode();

                mediaManager = new MediaManagerAdapter(context, instanceId);
                bandwidthRequest = new ReallocTask(this);
                playbackHandler = new Handler();
                notifyPlaylistChanges = TRUE;
                if (playlist != null) {
                    playlist.addPlayListEventListener(this);
                }
                if (mediaPlayerController != null) {
                    mediaPlayerController.setEventListener(this);
                }

                if (mediaManager != null) {
                    mediaManager.registerListener(this);
                }

                playerState.setCurrentState(4001);
            }
            systemEvents.add(aero.panasonic.inflight.services.systemevents.SystemV1Events.DECOMPRESSION);
            systemEvents.add(aero.panasonic.inflight.services.systemevents.SystemV1Events.PA);
            systemEvents.add(aero.panasonic.inflight.services.systemevents.SystemV1Events.LOCAL_NETWORK_AVAILABILITY);

            systemEventOrdinals = new ArrayList<>();
            for(int i = 0; i < systemEvents.size(); i++)
            {
                systemEventOrdinals.add(systemEvents.get(i).ordinal());
            }

            if (playerState != null) {
                if (playerState.isActionAllowed(0)) {
                    Log.v(TAG, "Initialize called");
                    initialized = TRUE;
                    notifyPlaylistChanges = TRUE;

                    // Types not listed leave mediaTypeName null, and it is passed on with every
                    // media manager request.
                    if (pType == MediaPlayerType.AOD.getMediaPlayerType()) {
                        mediaTypeName = "aod";
                    } else if (pType == MediaPlayerType.VOD.getMediaPlayerType()) {
                        mediaTypeName = "vod";
                    } else if (pType == MediaPlayerType.TV.getMediaPlayerType()) {
                        mediaTypeName = "tv";
                    } else if (pType == MediaPlayerType.RADIO.getMediaPlayerType()) {
                        mediaTypeName = "radio";
                    }

                    if (playerState != null) {
                        playerState.initialize();
                    }

                    if (playlist != null) {
                        playlist.initialize();
                    }

                    // The bind is asynchronous; subscription and state 4002 follow in
                    // onServiceConnected.
                    new ServiceUtil(context).bindToIfeService(serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
                    if(null != mediaPlayerController)
                    mediaPlayerController.attachControlWidgets(skin);
                    if(null != context)
                    mediaPlayerController.initialize(context, viewPort, playerType, viewContainer);
                }
            } else {
                MediaPlayerV1Exception.Throw("IllegalStateException");
            }
        }
    }

    /**
     * Same sequence as initializeWithView, but the controls come from a skin. loadSkin is asked
     * for type 1 and onSkinReady builds the view later, so setSkinManager must be called first.
     */
    protected final void initializeWithSkin(int pType, Rect vPort, final String skinPath, View viewContainer) throws Exception {
        Log.v(TAG, "PlayerType is:" + String.valueOf(pType));
        if (viewContainer != null) {
            Log.d(TAG, "viewContainer is:" + String.valueOf(viewContainer.toString()));
        }
        Log.v(TAG, "skin is:" + String.valueOf(skinPath));
        Log.v(TAG, "MediaController is:" + instanceId);

        if (playerState != null) {
            // find resources from the skin path
            skinManager.loadSkin(serviceInstanceId, skinPath, this, 1);

            //if controller is already initialized
            if (playerState.getCurrentState() >= 4002) {
                Log.d(TAG,"Initialize: MediaController already initialized");
                if (mediaPlayerController != null) {
                    mediaPlayerController.initialize(context, vPort, pType, viewContainer);
                }
                return;
            }

            if (mediaPlayerController == null) {
                mediaPlayerController = new MediaPlayerController2(osPauseState);
            }

            if (playerState.getCurrentState() != 4002) {
                playerType = pType;
                viewPort = vPort;
                if (listeners != null) {
                    Log.v(TAG, "Adding a listener");
                    listeners.add(this);
                }
                instanceId = this.hashCode();

                mediaManager = new MediaManagerAdapter(context, instanceId);
                bandwidthRequest = new ReallocTask(this);
                playbackHandler = new Handler();
                notifyPlaylistChanges = TRUE;
                if (playlist != null) {
                    playlist.addPlayListEventListener(this);
                }
                if (mediaPlayerController != null) {
                    mediaPlayerController.setEventListener(this);
                }

                if (mediaManager != null) {
                    mediaManager.registerListener(this);
                }

                playerState.setCurrentState(4001);
            }
            systemEvents.add(aero.panasonic.inflight.services.systemevents.SystemV1Events.DECOMPRESSION);
            systemEvents.add(aero.panasonic.inflight.services.systemevents.SystemV1Events.PA);
            systemEvents.add(aero.panasonic.inflight.services.systemevents.SystemV1Events.LOCAL_NETWORK_AVAILABILITY);

            systemEventOrdinals = new ArrayList<>();
            for(int i = 0; i < systemEvents.size(); i++)
            {
                systemEventOrdinals.add(systemEvents.get(i).ordinal());
            }

            if (playerState != null) {
                if (playerState.isActionAllowed(0)) {
                    Log.v(TAG, "Initialize called");
                    initialized = TRUE;
                    notifyPlaylistChanges = TRUE;

                    if (pType == MediaPlayerType.AOD.getMediaPlayerType()) {
                        mediaTypeName = "aod";
                    } else if (pType == MediaPlayerType.VOD.getMediaPlayerType()) {
                        mediaTypeName = "vod";
                    } else if (pType == MediaPlayerType.TV.getMediaPlayerType()) {
                        mediaTypeName = "tv";
                    } else if (pType == MediaPlayerType.RADIO.getMediaPlayerType()) {
                        mediaTypeName = "radio";
                    }

                    if (playerState != null) {
                        playerState.initialize();
                    }

                    if (playlist != null) {
                        playlist.initialize();
                    }

                    new ServiceUtil(context).bindToIfeService(serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);

                    if(null != context)
                    mediaPlayerController.initialize(context, viewPort, playerType, viewContainer);
                }
            } else {
                MediaPlayerV1Exception.Throw("IllegalStateException");
            }
        }
    }


    /**
     * Removal is asynchronous. The removeCalled flag is set under the static LOCK, so any
     * playMedia or continuePlayMedia already running finishes first and every later one returns
     * early. Above 4003 the bandwidth is released and OnDeallocationComplete (or
     * OnMediaManagerError) finishes the teardown. In 4002 or 4003 only REMOVE is sent and the
     * listeners are cleared. In that case the fields are kept, the service is unbound and
     * removeCalled stays true.
     */
    protected final void remove() throws Exception {

        synchronized (LOCK) {
            if (playerState != null) {
                if (playerState.isActionAllowed(10)) {
                    Log.v(TAG, "Calling MediaPlayerController remove");
                    if (mediaPlayerController != null) {
                        mediaPlayerController.remove();
                    }

                    if (nativeSkinView != null) {
                        nativeSkinView.unregisterListeners();
                    }

                    Log.v(TAG, "Setting mIsRemoveCalled to true: " + this);
                    removeCalled = TRUE;
                    // On seatback, dispatchDummyResult(null, 2) calls OnDeallocationComplete
                    // directly, so the whole teardown finishes inside this synchronized block.
                    if (!onSeatback) {
                        Log.v(TAG, "MediaManager deallocate: " + this);
                        // Past 4003 the bandwidth request may exist, so it is released and
                        // teardown waits for the reply. In 4002 or 4003 no request has gone out
                        // yet.
                        if (mediaManager != null && playerState.getCurrentState() > 4003) {
                            requestBandwidthDeallocation();
                        } else if (mediaManager != null && playerState.getCurrentState() >= 4002) {
                            if (listeners != null) {
                                Log.v(TAG, "Broadcasting Remove event:");
                                dispatchEvent(MediaPlayerV1Events.REMOVE, null);
                                listeners.clear();
                            }
                            if (serviceBound) {
                                context.unbindService(serviceConnection);
                                serviceBound = FALSE;
                            }
                        }
                    } else {
                        dispatchDummyResult(null, 2);
                    }
                } else {
                    MediaPlayerV1Exception.Throw("IllegalStateException");
                }
            }
        }
    }

    /**
     * Filters out empty strings before sending the load. For example, ["a", "", "b"] sends ["a",
     * "b"] and moves to 4003 and then 4004. [""] sends nothing and leaves the state unchanged, and
     * an empty list resets the state to 4002. Unless the app handles system events itself, the
     * subscription is dropped first.
     */
    private void handleLoadUris(ArrayList<String> mediaURIList) throws Exception {
        ArrayList<String> invalidUris = new ArrayList<>();
        Log.v(TAG, "In handleLoadAPI");

        Log.v(TAG, "The URI List is:");
        for (String item : mediaURIList) {
            Log.v(TAG, item);
        }

        try {
            if(serviceApi != null && customAttrib.handleSystemEvents == false) {
                Log.v(TAG, "Unsubscribing systemV1 Events");
                serviceApi.unsubscribe(systemEventOrdinals, instanceId, systemEventCallback);
            }
        } catch (RemoteException e1) {
            Log.exception(e1);
        }

        if (playerState != null) {
            // A load is also accepted in state 4012, which otherwise would block it, so the app
            // can load while that state lasts.
            if (!playerState.isActionAllowed(1) && (playerState.getCurrentState() != 4012)) {
                MediaPlayerV1Exception.Throw("IllegalStateException");
            } else {
                Log.v(TAG, "Loading...");

                resumeNeeded = FALSE;
                // OnLoadComplete returns early in 4012 without autoplaying; clearing
                // autoplayHonored records that the autoplay was held back.
                if ((playerState.getCurrentState() == 4012) && customAttrib.mAutoPlay) {
                    Log.v(TAG, "Setting autoplay honored to false as PA is ON");
                    autoplayHonored = FALSE;
                }
                if (!mediaURIList.isEmpty()) {
                    Log.v(TAG, "mediaURIList size:" + mediaURIList.size());
                    boolean validUrlFound = FALSE;
                    for (int counter = 0; counter < mediaURIList.size(); counter++) {
                        Log.v(TAG, "Length of the string: " + mediaURIList.get(counter).length());
                        if (mediaURIList.get(counter).length() != 0) {
                            validUrlFound = TRUE;
                            // Only the non-empty URIs go into invalidUris, and that list is what
                            // is sent to the media manager or handed to dispatchDummyResult.
                            invalidUris.add(mediaURIList.get(counter));
                        }
                    }
                    if (validUrlFound) {
                        Log.v(TAG, "Set state to Loading");
                        if (playerState != null) {
                            playerState.setCurrentState(4003);
                        }
                        if (onSeatback) {
                            // dispatchDummyResult sets 4004 itself and calls OnLoadComplete
                            // directly, so the load finishes within this call.
                            dispatchDummyResult(invalidUris, 0);
                        } else {
                            Log.v(TAG, "Calling MediaManager Load");
                            if (mediaManager != null) {
                                Log.v(TAG, "PPVToken: " + customAttrib.param1);
                                // set PPV token before requesting
                                mediaManager.setPpvToken(customAttrib.param1);
                                mediaManager.setSoundtrackCode(customAttrib.mSoundTrack);
                                mediaManager.requestLoadByUri(invalidUris, mediaTypeName);
                                if (playerState != null) {
                                    playerState.setCurrentState(4004);
                                }
                            }
                        }
                    }
                } else {
                    Log.w(TAG, "MediaURI list empty. Setting back to init");
                    if (playerState != null) {
                        playerState.setCurrentState(4002);
                    }
                }
            }
        }
    }

    /**
     * Same checks as handleLoadUris, except that the whole list is sent when at least one item has
     * a non-empty URI, and nothing is dispatched on seatback.
     */
    private void handleLoadMediaItems(List<MediaItemBase> mMediaItemBaseList) throws Exception {
        Log.v(TAG, "In handleLoadAPI with MediaItemBase");

        Log.v(TAG, "The URI List is:");
        for (MediaItemBase item : mMediaItemBaseList) {
            Log.v(TAG, item.getMediaUri());
        }

        try {
            if(serviceApi != null && customAttrib.handleSystemEvents == false) {
                Log.v(TAG, "Unsubscribing systemV1 Events");
                serviceApi.unsubscribe(systemEventOrdinals, instanceId, systemEventCallback);
            }
        } catch (RemoteException e1) {
            Log.exception(e1);
        }

        if (playerState != null) {
            if (!playerState.isActionAllowed(1) && (playerState.getCurrentState() != 4012)) {
                MediaPlayerV1Exception.Throw("IllegalStateException");
            } else {
                Log.v(TAG, "Loading...");

                resumeNeeded = FALSE;
                if ((playerState.getCurrentState() == 4012) && customAttrib.mAutoPlay) {
                    Log.v(TAG, "Setting autoplay honored to false as PA is ON");
                    autoplayHonored = FALSE;
                }
                if (!mMediaItemBaseList.isEmpty()) {
                    Log.v(TAG, "mMediaItemBaseList size:" + mMediaItemBaseList.size());
                    boolean validUrlFound = FALSE;
                    for (int counter = 0; counter < mMediaItemBaseList.size(); counter++) {
                        Log.v(TAG, "Length of the string: " + mMediaItemBaseList.get(counter).getMediaUri().length());
                        if (mMediaItemBaseList.get(counter).getMediaUri().length() != 0) {
                            validUrlFound = TRUE;
                        }
                    }
                    if (validUrlFound) {
                        Log.v(TAG, "Set state to Loading");
                        if (playerState != null) {
                            playerState.setCurrentState(4003);
                        }
                        if (!onSeatback) {
                            Log.v(TAG, "Calling MediaManager Load");
                            if (mediaManager != null) {
                                Log.v(TAG, "PPVToken: " + customAttrib.param1);
                                // set PPV token before requesting
                                mediaManager.setPpvToken(customAttrib.param1);
                                mediaManager.setSoundtrackCode(customAttrib.mSoundTrack);
                                mediaManager.requestLoadItems(mMediaItemBaseList, mediaTypeName);
                                if (playerState != null) {
                                    playerState.setCurrentState(4004);
                                }
                            }
                        }
                    }
                } else {
                    Log.w(TAG, "MediaURI list empty. Setting back to init");
                    if (playerState != null) {
                        playerState.setCurrentState(4002);
                    }
                }
            }
        }
    }

    private void dispatchDummyResult(ArrayList<String> mediaURIList, int event) {
        int index = 0;
        ArrayList<MediaItem> mediaInfo = new ArrayList<>();
        ArrayList<MediaItem> children = new ArrayList<>();

        if (mediaURIList != null) {
            for (String mid : mediaURIList) {
                Log.v(TAG, "mid: "+ mid);
                String uri = "pac_rtsp://mid:" + mid;
                Log.v(TAG, "url: "+ uri);
                MediaItem media = new MediaItem(mid, uri, "", "", customAttrib.mSoundTrack, "");
                children = new ArrayList<MediaItem>();
                children.add(media);
                children.add(media);
                children.add(media);
                media.setChildren(children);
                mediaInfo.add(index, media);
                index++;
            }
        }
        Log.v(TAG, "MediaInfo list is:");
        for (MediaItem item : mediaInfo) {
            Log.v(TAG, "Media URI is: " + item.getMediaUri());
        }
        if (event == 0) {
            playerState.setCurrentState(4004);
            Log.v(TAG, "Dummy: Calling onLoadComplete");
            this.OnLoadComplete(mediaInfo);
        } else if (event == 1) {
            Log.v(TAG, "Dummy: Calling OnLookUpComplete");
            this.OnLookUpComplete(mediaInfo);
        }
        else if (event == 2) {
            Log.v(TAG, "Dummy: Calling onDeallocationComplete");
            this.OnDeallocationComplete();
        }
        else if (event == 3) {
            Log.v(TAG, "Dummy: Calling onReallocationComplete");
            this.OnReallocationComplete();
        }
    }

    /**
     * Sets autoplay and clears param1 on the existing attributes. Unlike the attribute overloads,
     * it does not fill the token from the AOD connection.
     */
    protected final void loadUrisAutoPlay(ArrayList<String> mediaURIList, Boolean autoplay) throws Exception {
        customAttrib.mAutoPlay = autoplay;
        customAttrib.param1 = null;

        loadHandler = new Handler();
        if (serviceApi != null && serviceBound) {
            handleLoadUris(mediaURIList);
        } else {
            Log.d(TAG, "Load happened before service has bound ");
            loadPendingServiceBind = TRUE;
            pendingUris = mediaURIList;
            new ServiceUtil(context).bindToIfeService(serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
        }
    }

    /**
     * Reuses the current customAttrib. If the service is not yet bound, it stores the URIs and
     * binds, and the load runs from ServiceLinkCallbacks.run.
     */
    protected final void loadMedia(ArrayList<String> mediaURIList) throws Exception {
        loadHandler = new Handler();
        if (serviceApi != null && serviceBound) {
            handleLoadUris(mediaURIList);
        } else {
            Log.d(TAG, "Load happened before service has bound ");
            loadPendingServiceBind = TRUE;
            pendingUris = mediaURIList;
            new ServiceUtil(context).bindToIfeService(serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
        }
    }

    /**
     * Takes the caller's attributes and bookmark. A missing or empty PPV token is filled from the
     * AOD service connection before the load goes out now or after binding.
     */
    protected final void loadMedia(ArrayList<String> mediaURIList, MediaPlayerV1CustomAttrib customAttributes) throws Exception {
        customAttrib = customAttributes;
        mBookmark = customAttrib.mBookmark;
        loadHandler = new Handler();

        if (aodServiceConnection != null) {
            Log.v(TAG,"In loadMedia(): "+aodServiceConnection.getPpvToken());
            if (customAttributes.param1 == null || customAttributes.param1.isEmpty())
                customAttrib.param1 = aodServiceConnection.getPpvToken();
        }
        if (serviceApi != null && serviceBound) {
            handleLoadUris(mediaURIList);
        } else {
            Log.d(TAG, "Load happened before service has bound ");
            loadPendingServiceBind = TRUE;
            pendingUris = mediaURIList;
            new ServiceUtil(context).bindToIfeService(serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
        }
    }
    /**
     * Keeps the items in pendingMediaItems and sets pendingUris to null, so a replay after binding
     * takes the item branch.
     */
    protected final void loadMedia(List<MediaItemBase> mediaItems, MediaPlayerV1CustomAttrib customAttributes) throws Exception {
        customAttrib = customAttributes;
        mBookmark = customAttrib.mBookmark;
        pendingMediaItems = mediaItems;
        loadHandler = new Handler();
        if (aodServiceConnection != null) {
            if (customAttributes.param1 == null || customAttributes.param1.isEmpty())
                customAttrib.param1 = aodServiceConnection.getPpvToken();
        }
        if (serviceApi != null && serviceBound) {
            handleLoadMediaItems(pendingMediaItems);
        } else {
            Log.d(TAG, "Load happened before service has bound ");
            loadPendingServiceBind = TRUE;
            pendingUris = null;
            new ServiceUtil(context).bindToIfeService(serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
        }
    }

    public final MediaItem getCurrentMedia() {
        if (playlist != null) {
            return playlist.getCurrentItem();
        } else {
            return null;
        }
    }

    /**
     * Action 2 must be allowed. If no bandwidth is held and none is being requested, bandwidth is
     * requested and playback continues from OnReallocationComplete. If bandwidth is held, an
     * inactive player (target 4017) is activated through the service, and an active one (4016)
     * plays at once. While a reallocation is under way (4022), nothing more happens here.
     */
    protected final void play() throws Exception {
        if (playerState != null) {
            if (playerState.isActionAllowed(2)) {
                Log.v(TAG, "Valid Play API");
                dispatchEvent(MediaPlayerV1Events.PLAY, null);
                playSource = 0;
                // From 4010 the next play resumes the current item instead of starting it again.
                if (playerState != null && (playerState.getCurrentState() == 4010)) {
                    resumeNeeded = TRUE;
                }
                if (needsBandwidth()) {
                    reallocateBandwidth();
                } else if (isBandwidthAllocated()){
                    playbackCompleted = FALSE;
                    if (playerState.getTargetState() == 4017) {
                        Log.d(TAG, "Activate Player: " + instanceId);
                        playerState.setTargetState(4019);
                        if (serviceApi != null) {
                            serviceApi.activatePlayer(instanceId);
                        }
                    } else if (playerState.getTargetState() == 4016) {
                        Log.d(TAG, " Player active calling playMedia: " +instanceId);
                        playMedia(playSource);
                    }
                }
            } else {
                MediaPlayerV1Exception.Throw("IllegalStateException");
            }
        }
    }

    /**
     * Only a pause made while the OS has not paused playback counts as a user pause.
     */
    protected final void pause() throws Exception {
        if (!osPauseState.isPausedByOS()) {
            pausedByUser = TRUE;
        }
        Log.v(TAG, "Calling mediaPlayerController pause");
        if (mediaPlayerController != null) {
            mediaPlayerController.pause();
        }
    }

    /**
     * Set before stopping, because handleStopped reads the flag when the stop update arrives.
     */
    protected final void stop() throws Exception {
        stopRequested = TRUE;
        Log.v(TAG, "Valid stop API");
        if (mediaPlayerController != null) {
            mediaPlayerController.stop();
        }
    }

    /**
     * Action 4 must be allowed, and the seek is forwarded only while the target is 4016; otherwise
     * it is dropped without an error.
     */
    protected final void seek(int offset) throws Exception {
        if (playerState != null) {
            if (playerState.isActionAllowed(4)) {
                Log.v(TAG, "Calling mediaPlayerController stop");
                if (mediaPlayerController != null)
                    if (playerState.getTargetState() == 4016) {
                        mediaPlayerController.seek(offset);
                    }
            } else {
                MediaPlayerV1Exception.Throw("IllegalStateException");
            }
        }
    }

    /**
     * Returns 0 unless the target state is 4016.
     */
    protected final long getDuration() {
        long durationInternal = 0;

        if (mediaPlayerController != null) {
            if (playerState.getTargetState() == 4016) {
                durationInternal = mediaPlayerController.getDuration();
            }
        }
        Log.v(TAG, "Duration is:" + durationInternal);
        return durationInternal;
    }

    protected final long getCurrentTime() {
        long currentTimeInternal = 0;
        if (mediaPlayerController != null) {

            if (playerState.getTargetState() == 4016) {
                currentTimeInternal = mediaPlayerController.getCurrentTime();
            }
        }
        Log.v(TAG, "currentTime is:"+currentTimeInternal);
        return currentTimeInternal;
    }

    protected final int playlistGetCurrentItemIndex() {
        int currentIndex = -1;

        if (playlist != null) {
            currentIndex = playlist.playlistGetCurrentItemIndex();
        }
        Log.v(TAG, "current item index is:"+currentIndex);
        return currentIndex;
    }

    protected final ArrayList<String> playlistGetInfo() {
        ArrayList<String> info = null;
        Log.v(TAG, "Get info from the playlist");
        if (playlist != null) {
            info = playlist.getMediaField("mediaURI");
        }
        return info;
    }

    protected final void show() {
        Log.v(TAG, "Mediaplayer controller show");
        if (playerState.isActionAllowed(12)) {
            mediaPlayerController.show();
        }
    }

    /**
     * mediaTypeName holds lowercase values, so the case-insensitive compare matches "vod" and
     * "tv"; the other types are not hidden.
     */
    protected final void hide() {
        Log.v(TAG, "Pause and hide the Mediaplayer: " +mediaTypeName);
        if (mediaTypeName.equalsIgnoreCase("VOD") || mediaTypeName.equalsIgnoreCase("TV")) {
            if (mediaPlayerController != null)
                mediaPlayerController.hide();
        }
    }

    /**
     * Reports paused when no player exists.
     */
    protected final boolean paused() {
        boolean paused = true;

        if (mediaPlayerController != null) {
            paused = mediaPlayerController.paused();
        }
        Log.v(TAG, "Paused: "+paused);

        return paused;
    }

    /**
     * A pause in 4012, or one caused by losing audio focus, is reported at once. Otherwise only a
     * user pause is reported, and it sets resumeNeeded so the next play resumes. In that last
     * branch a BandwidthTimeoutTask is also posted for 90000 ms.
     */
    private void handlePaused() {

        if (playerState != null) {
            playerState.setReadyState(pausedByUser);
        }
        if ((playerState != null) && ((playerState.getCurrentState() == 4012))) {
            dispatchEvent(MediaPlayerV1Events.PAUSE, null);
            if (isBuffering) {
                dispatchEvent(MediaPlayerV1Events.WAITING, null);
            }
        } else if (AudioFocusManager.getInstance(context).isPlaybackPausedDueToFocusLost()) {
            dispatchEvent(MediaPlayerV1Events.PAUSE, null);
        } else  {

            if (pausedByUser) {
                dispatchEvent(MediaPlayerV1Events.PAUSE, null);
                pausedByUser = FALSE;
                if (!resumeNeeded) {
                    resumeNeeded = TRUE;
                }
            }
            if (playbackHandler != null) {
                playbackHandler.postDelayed(new BandwidthTimeoutTask(this),90000);
            }
        }
    }

    private void handlePlaying() {

        // Coming out of 4015, the reallocation that handleStalled scheduled is no longer needed,
        // so it is cancelled.
        if (playerState != null && playerState.getPreviousState() ==  4015) {
            playbackHandler.removeCallbacks(bandwidthRequest);
        }

        dispatchEvent(MediaPlayerV1Events.PLAYING, null);

    }

    /**
     * A requested stop reports PAUSE and STOP and clears the resume flag. A stop after completion
     * reports PAUSE and moves to the next track; a failure there is rethrown as
     * IllegalStateException, which onMPStateUpdate logs. A pending removal of the playing item is
     * done last.
     */
    private void handleStopped() throws Exception {
        if (stopRequested) {
            dispatchEvent(MediaPlayerV1Events.PAUSE, null);
            dispatchEvent(MediaPlayerV1Events.STOP, null);
            Log.d(TAG,"Deallocate bandwidth");
            stopRequested = FALSE;
            resumeNeeded = FALSE;
        } else {
            if (playbackCompleted) {
                dispatchEvent(MediaPlayerV1Events.PAUSE, null);
                try {
                    Log.d(TAG, "Playback completed. Play next track");
                    playNextTrack(true);
                } catch (Exception e) {
                    MediaPlayerV1Exception.Throw("IllegalStateException");
                }
            }
            if (removeAfterStop) {
                removeAfterStop = FALSE;
                Log.d(TAG, "Remove item from the list");
                if (playlist != null) {
                    playlist.playlistRemoveItemByIndex(currentItemIndex);
                }
            }
        }
    }

    /**
     * Waits 90000 ms before asking for bandwidth again; handlePlaying cancels this if playback
     * resumes first.
     */
    private void handleStalled() {

        dispatchEvent(MediaPlayerV1Events.STALLED, null);
        if (!onSeatback) {
            playbackHandler.postDelayed(bandwidthRequest, 90000);
        }
    }

    /**
     * ENDED is reported only when a completed track has a next item; the index is advanced first,
     * so playlistHasNext looks beyond the new position.
     */
    private void playNextTrack(boolean autoComplete ) throws Exception {
        int nextIndex = playlist.advanceCurrentItemIndex(autoComplete);
        Log.v(TAG, "Calling playlist Play with index: "+nextIndex);
        if (playbackCompleted) {
            playbackCompleted = FALSE;
            if (playlist.playlistHasNext()) {
                dispatchEvent(MediaPlayerV1Events.ENDED, null);
            }
        }
        playlistPlayIndex(nextIndex, autoComplete);
    }

    /**
     * Under LOCK, it does nothing once remove has been called. If the current item needs an ad
     * lookup, the source is queued and onMediaAdLoadLookUpComplete continues later; otherwise it
     * continues at once. The lock is re-entrant, so the nested continuePlayMedia can take it
     * again.
     */
    private void playMedia(int source) {
        Log.v(TAG, "In playMedia");

        int index = 0;

        synchronized(LOCK) {
            if (removeCalled) {
                return;
            }

            if (playlist != null) {
                index = playlist.playlistGetCurrentItemIndex();
                Log.v(TAG, "Current media index: " + index);
                currentMedia = playlist.getMediaItemAt(index);
            }

            if (isAdLoadNeeded()) {
                if (currentMedia != null) {
                    pendingPlayIndexes.add(source);
                    Log.v(TAG, "Calling MediaManager lookup for ad load");
                    if (mediaManager != null) {
                        mediaManager.requestAdLoadLookup(currentMedia, mediaTypeName);
                    }
                }
            } else {
                Log.v(TAG, "No need to call MediaManager lookup for ad load");
                continuePlayMedia(source);
            }
        }
    }

    /**
     * Source 0 starts the item from the beginning unless the state is 4010 or resumeNeeded is set,
     * in which case it resumes. Source 1 resumes only when resumeNeeded is set and the index is
     * unchanged. For example, resumeNeeded true with previous index 2 and current index 3 starts
     * item 3 afresh.
     */
    private void continuePlayMedia(int source) {
        Log.v(TAG, "In continuePlayMedia");
        int index = -1;
        int prevIndex = -1;

        synchronized(LOCK) {
            if (removeCalled) {
                return;
            }
            if (playlist != null) {
                index = playlist.playlistGetCurrentItemIndex();
                prevIndex = playlist.getPreviousItemIndex();
                currentMedia = playlist.getCurrentItem();
            }

            if (source == 0) {  //play without playlist API call
                Log.v(TAG, "Not playlist API: isResumeNeeded: " + resumeNeeded + ", is new item ? " + (prevIndex == index ? FALSE : TRUE) + ", CurrentState: " + playerState.getCurrentState());
                if (currentMedia != null && playerState != null) {
                    if ((playerState.getCurrentState() != 4010) && !resumeNeeded) {
                        dispatchEvent(MediaPlayerV1Events.LOAD_START, null);
                        Log.d(TAG, "Calling MediaPlayerplay with media url " + currentMedia.getMediaId());
                        if (mediaPlayerController != null) {
                            canPlayLoaded = FALSE;
                            Log.i(TAG, "playMedia()");
                            // With a bookmark, playback starts at the first non-ad entry; the seek
                            // to the bookmarked time happens when the 4007 update arrives.
                            if (mBookmark != null && mBookmark.getElapsedTime() > 0) {
                                Log.i(TAG, mBookmark.toString());
                                currentMedia.setCurrentIndex(currentMedia.getFirstNonAdvertisementIndex());
                            } else {
                                currentMedia.setCurrentIndex(0);
                            }
                            // A negative return from play is reported to the app as ERROR with
                            // code 1005.
                            int drmrc = mediaPlayerController.play(currentMedia);

                            if (drmrc < 0) {
                                Bundle b = new Bundle();
                                b.putInt("code", 1005);
                                dispatchEvent(MediaPlayerV1Events.ERROR, b);
                            }
                        }
                    }  else {
                        Log.d(TAG, "Calling MediaPlayer resume with media url " + currentMedia.getMediaId());
                        if (mediaPlayerController != null) {
                            mediaPlayerController.resume();
                        }
                    }
                }
            } else {
                Log.v(TAG, "Playlist API: isResumeNeeded: " + resumeNeeded + ", is new item ? " + (prevIndex == index ? FALSE : TRUE) + ", CurrentState: " + playerState.getCurrentState());

                if (currentMedia != null && playerState != null) {
                    if (playerState != null) {
                        if (resumeNeeded && (prevIndex == index)) {
                            Log.d(TAG, "Calling MediaPlayer resume with media url " + currentMedia.getMediaId());
                            if (mediaPlayerController != null) {
                                mediaPlayerController.resume();
                            }
                        } else {
                            dispatchEvent(MediaPlayerV1Events.LOAD_START, null);
                            Log.d(TAG, "Calling MediaPlayerplay with media url " + currentMedia.getMediaId());
                            if (mediaPlayerController != null) {
                                canPlayLoaded = FALSE;
                                if (mBookmark != null && mBookmark.getElapsedTime() > 0) {
                                    currentMedia.setCurrentIndex(currentMedia.getFirstNonAdvertisementIndex());
                                } else {
                                    currentMedia.setCurrentIndex(0);
                                }
                                int drmrc = mediaPlayerController.play(currentMedia);
                                if (drmrc < 0) {
                                    Bundle b = new Bundle();
                                    b.putInt("code", 1005);
                                    dispatchEvent(MediaPlayerV1Events.ERROR, b);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


///////////////////SDK API Implementation ///////////////////////////////////////

    protected final void playlistAddItemByMediaURI(ArrayList<String> items) {
        if (onSeatback) {
            dispatchDummyResult(items, 1);
        } else {
            Log.v(TAG, "Calling MediaManager lookup");
            if (mediaManager != null) {
                mediaManager.requestLookupByUri(items, mediaTypeName);
            }
        }
    }

    /**
     * The insert position is stored on the playlist before the asynchronous lookup, whose result
     * is added in OnLookUpComplete.
     */
    protected final void playlistInsertUris(ArrayList<String> items, int index) {
        if (playlist != null) {
            Log.v(TAG, "Calling playlistAddItemByMediaURI setIndexPosition: " + index);
            playlist.setAddIndexPosition(index);
        }
        if (onSeatback) {
            dispatchDummyResult(items, 1);
        } else {
            Log.v(TAG, "Calling MediaManager lookup");
            if (mediaManager != null) {
                mediaManager.requestLookupByUri(items, mediaTypeName);
            }
        }

    }
    protected final void playlistAddItem(List<MediaItemBase> items, PlaylistAddItemCustomAttrib addItemCustomAttrib) {

        // The position is applied only when it is greater than 0; index 0 is not recorded. On
        // seatback no lookup is made.
        if ((playlist != null) && (addItemCustomAttrib != null) && (addItemCustomAttrib.getIndex() > 0)) {
            Log.v(TAG, "Calling playlistAddItem: "
                    + "MediaItemBase: " + items + ", "
                    + addItemCustomAttrib
            );

            playlist.setAddIndexPosition(addItemCustomAttrib.getIndex());
        }

        if (!onSeatback) {
            Log.v(TAG, "Calling MediaManager lookup");
            if (mediaManager != null) {
                mediaManager.requestLookupItems(items, mediaTypeName);
            }
        }

    }

    /**
     * While in 4007, 4008 or 4010, removing the playing item stops the player and puts off the
     * removal until the stop is reported, returning true before the item is gone. Other indexes,
     * or any index in other states, are removed at once.
     */
    protected final boolean playlistRemoveItemByIndex(int index) {
        boolean removed = FALSE;
        if (playlist != null) {
            currentItemIndex = playlist.playlistGetCurrentItemIndex();
        }
        Log.v(TAG, "Current item index that is playing: " + currentItemIndex);

        if (playerState != null) {
            if ((playerState.getCurrentState() != 4007) && (playerState.getCurrentState() != 4008) && (playerState.getCurrentState() != 4010)) {
                Log.d(TAG, "Calling playlist Manager remove");
                if (playlist != null) {
                    removed = playlist.playlistRemoveItemByIndex(index);
                }
            } else {
                if (currentItemIndex == index) {
                    removeAfterStop = TRUE;
                    Log.d(TAG, "Stop required. Remove the item when the STOPPED event comes");
                    if (mediaPlayerController != null) {
                        mediaPlayerController.stop();
                    }
                    removed = TRUE;
                } else {
                    Log.d(TAG, "Calling playlist Manager remove");
                    if (playlist != null) {
                        removed = playlist.playlistRemoveItemByIndex(index);
                    }
                }
            }
        }

        return removed;
    }

    /**
     * A URI not found in the playlist gives -1, which is passed on to playlistRemoveItemByIndex.
     */
    protected final boolean playlistRemoveItemByMediaURI(String mediaURI) {
        boolean result = FALSE;

        if (mediaURI != null) {
            int index = -1;
            Log.v(TAG, "Media URI to be removed: " + mediaURI);
            if (playlist != null) {
                index = playlist.getIndexOfMediaUri(mediaURI);
            }
            Log.v(TAG, "Index to be removed: " + index);
            result = playlistRemoveItemByIndex(index);
        }
        return result;
    }

    /**
     * PLAY is reported before the URI is checked, so a false result can follow a PLAY event. The
     * bandwidth and activation steps match play(), with playSource 1.
     */
    protected final boolean playlistPlayItemByMediaURI(String mediaURI) throws Exception {
        boolean success = TRUE;
        if (playerState != null) {
            if (playerState.isActionAllowed(11)) {
                dispatchEvent(MediaPlayerV1Events.PLAY, null);
                Log.v(TAG, "Play by MediaURI: " + mediaURI);
                playSource = 1;
                int index = 0;
                if (playlist != null) {
                    index = playlist.getIndexOfMediaUri(mediaURI);
                }
                Log.v(TAG, "Index to play: " + index);
                if (index != -1) {
                    if (playlist == null) {
                        return success;
                    }
                    if (playlist.setCurrentItemIndex(index, FALSE)) {
                        if (needsBandwidth()) {
                            reallocateBandwidth();
                        } else if (isBandwidthAllocated()) {
                            if (playerState.getTargetState() == 4017) {
                                Log.d(TAG, "Activate Player: " + instanceId);
                                playerState.setTargetState(4019);
                                if (serviceApi != null) {
                                    serviceApi.activatePlayer(instanceId);
                                }
                            } else if (playerState.getTargetState() == 4016) {
                                Log.d(TAG, " Player active calling playMedia: " +instanceId);
                                playMedia(playSource);
                            }
                        }
                    } else {
                        Log.e(TAG, "Invalid index");
                        success = FALSE;
                    }
                } else {
                    Log.e(TAG, "Invalid index");
                    success = FALSE;
                }
            } else {
                MediaPlayerV1Exception.Throw("IllegalStateException");
            }
        }
        return success;
    }

    /**
     * Unlike the URI variant, once bandwidth is held it plays for any target other than 4017, not
     * only 4016.
     */
    protected final boolean playlistPlayItemByIndex(int index) throws Exception {
        boolean success = TRUE;
        if (playerState != null) {
            if (playerState.isActionAllowed(11)) {
                dispatchEvent(MediaPlayerV1Events.PLAY, null);
                playSource = 1;
                Log.v(TAG, "Play by index: " + index);
                if (index != -1) {
                    if (playlist == null) {
                        return success;
                    }
                    if (playlist.setCurrentItemIndex(index, FALSE)) {
                        if (needsBandwidth()) {
                            reallocateBandwidth();
                        } else if (isBandwidthAllocated()){
                            Log.v(TAG, "Play media");
                            if (playerState.getTargetState() == 4017) {
                                Log.d(TAG, "Activate Player playlistPlayItemByIndex: " + instanceId);
                                playerState.setTargetState(4019);
                                if (serviceApi != null) {
                                    serviceApi.activatePlayer(instanceId);
                                }
                            } else {
                                playMedia(playSource);
                            }
                        }
                    } else {
                        Log.e(TAG, "Invalid index");
                        success = FALSE;
                    }
                } else {
                    Log.e(TAG, "Invalid index");
                    success = FALSE;
                }
            } else {
                MediaPlayerV1Exception.Throw("IllegalStateException");
            }
        }
        return success;
    }

    /**
     * Set by the attribute loads and by playlistPlayItemByBookmark. continuePlayMedia and
     * OnLoadComplete read it, and the 4007 update seeks to it and clears it.
     */
    private MediaPlayerV1.Bookmark mBookmark = null;

    /**
     * A bookmark whose URI is not in the playlist plays the current item instead.
     */
    protected final boolean playlistPlayItemByBookmark(MediaPlayerV1.Bookmark bookmark) throws Exception {
        boolean success = TRUE;
        if (playerState != null) {
            if (playerState.isActionAllowed(11)) {
                dispatchEvent(MediaPlayerV1Events.PLAY, null);
                mBookmark = bookmark;
                int index = playlist.getIndexOfMediaUri(bookmark.getMediaUri());
                if (index == -1){
                    index = playlistGetCurrentItemIndex();
                }
                playSource = 1;
                Log.v(TAG, "Play by index: " + index);
                if (index != -1) {
                    if (playlist == null) {
                        return success;
                    }
                    if (playlist.setCurrentItemIndex(index, FALSE)) {
                        if (needsBandwidth()) {
                            reallocateBandwidth();
                        } else if (isBandwidthAllocated()){
                            Log.v(TAG, "Play media");
                            if (playerState.getTargetState() == 4017) {
                                Log.d(TAG, "Activate Player playlistPlayItemByIndex: " + instanceId);
                                playerState.setTargetState(4019);
                                if (serviceApi != null) {
                                    serviceApi.activatePlayer(instanceId);
                                }
                            } else {
                                playMedia(playSource);
                            }
                        }
                    } else {
                        Log.e(TAG, "Invalid index");
                        success = FALSE;
                    }
                } else {
                    Log.e(TAG, "Invalid index");
                    success = FALSE;
                }
            } else {
                MediaPlayerV1Exception.Throw("IllegalStateException");
            }
        }
        return success;
    }

    /**
     * Shared by next and previous. When no item exists at the index and the state is 4011 with
     * repeat mode 0, it reports PLAYLIST_END and ENDED, releases the bandwidth, hides the player
     * and deactivates it locally. In any other state nothing happens.
     */
    private void playlistPlayIndex(int index, boolean autoComplete) throws Exception {
        if (playerState != null) {
            if (playerState.isActionAllowed(11)) {
                if (playlist != null) {
                    if (playlist.setCurrentItemIndex(index, autoComplete)) {
                        dispatchEvent(MediaPlayerV1Events.PLAY, null);
                        playSource = 1;
                        if (playerState != null) {
                            if (needsBandwidth()) {
                                reallocateBandwidth();
                            } else if (isBandwidthAllocated()){
                                if (playerState.getTargetState() == 4017) {
                                    Log.d(TAG, "Activate Player: " + instanceId);
                                    playerState.setTargetState(4019);
                                    if (serviceApi != null) {
                                        serviceApi.activatePlayer(instanceId);
                                    }
                                } else if (playerState.getTargetState() == 4016) {
                                    Log.d(TAG, " Player active calling playMedia: " +instanceId);
                                    playMedia(playSource);
                                }
                            }
                        }
                    } else {
                        if (playerState.getCurrentState() == 4011) {
                            dispatchEvent(MediaPlayerV1Events.PLAYLIST_END, null);
                            dispatchEvent(MediaPlayerV1Events.ENDED, null);
                            if (!onSeatback) {
                                if(playlist.playlistGetRepeatMode() == 0) {
                                    Log.d(TAG, "Deallocate bandwidth");
                                    requestBandwidthDeallocation();
                                    mediaPlayerController.hide();
                                    playerCallback.deactivatePlayer();
                                }
                            } else {
                                if (playlist.playlistGetRepeatMode() == 0) {
                                    Log.d(TAG, "dummy Deallocate bandwidth");
                                    dispatchDummyResult(null, 2);
                                }
                            }
                        }
                    }
                }
            } else {
                MediaPlayerV1Exception.Throw("IllegalStateException");
            }
        }
    }

    /**
     * Marks 4022 so needsBandwidth returns false while the request is pending. Off seatback it
     * sets the target to 4017 so that OnReallocationComplete asks the service to activate, and it
     * reallocates for the whole playlist with the current soundtrack. On seatback
     * OnReallocationComplete is called directly.
     */
    final void reallocateBandwidth() {

        playerState.setBandwidthState(4022);
        if (!onSeatback) {
            if (playerState != null) {
                playerState.setTargetState(4017);
            }

            Log.v(TAG, "Bandwidth deallcoated. Reallocate BW");
            if (mediaManager != null && playlist != null) {
                mediaManager.setSoundtrackCode(mediaPlayerController.getSoundTrack());
                mediaManager.requestRealloc(playlist.getMediaList(), mediaTypeName);
            }

        } else {
            playbackCompleted = FALSE;
            dispatchDummyResult(null, 3);

        }
    }

    protected final void playlistPlayNext() throws Exception {

        Log.v(TAG, "Playlist play next");
        playNextTrack(false);
    }


    protected final void playlistPlayPrevious() throws Exception {

        Log.v(TAG, "Playlist play prev");
        int prevIndex = 0;
        if (playlist != null) {
            prevIndex = playlist.decreaseCurrentItemIndex();
        }
        playlistPlayIndex(prevIndex,FALSE);
    }

    /**
     * The listeners include this object, so each event also reaches onMediaPlayerEventUpdate and
     * is broadcast.
     */
    private void dispatchEvent(MediaPlayerV1Events event, Bundle b){

        Iterator <IMediaPlayerSDKListener>iterator;

        if (listeners != null) {
            iterator = listeners.iterator();
            while (iterator.hasNext()) {
                IMediaPlayerSDKListener mediaPlayerListener = iterator.next();
                Log.v(TAG, "sending MediaPlayerEventUpdate ");
                mediaPlayerListener.onMediaPlayerEventUpdate(event.toString(), b);
            }
            Log.d(TAG, "MediaPlayerEventUpdatae sent: ");
        }
    }

    /**
     * Returns true whenever a player exists, and forwards to the player only while the target is
     * 4016.
     */
    protected final boolean cancelFullScreen() {
        boolean result = FALSE;

        if (mediaPlayerController != null) {
            if(playerState.getTargetState() == 4016) {
                mediaPlayerController.enterFullScreen();
            }
            result = TRUE;
        }
        return result;
    }

    protected final String getDisplayState() {

        String state = MediaPlayerFullScreenType.NORMAL.getScreenType();

        boolean result = FALSE;
        if (mediaPlayerController != null) {
            result = mediaPlayerController.isFullScreen();
        }
        if (result) {
            //full screen
            state = MediaPlayerFullScreenType.FULL_SCREEN.getScreenType();
        }

        return state;
    }

    protected final int playlistGetRepeatMode() {

        int status = 0;
        if (playlist != null) {
            status = playlist.playlistGetRepeatMode();
        }
        return status;
    }

    /**
     * The change event is dispatched even when the playlist is null.
     */
    protected final void playlistSetRepeatMode(int repeatType) {

        if (playlist != null) {
            playlist.playlistSetRepeatMode(repeatType);
        }
        Bundle b = new Bundle();
        b.putInt(InFlightIntentExtras.REPEAT_MODE.getKeyName(), repeatType);
        dispatchEvent(MediaPlayerV1Events.PLAYLIST_REPEAT_MODE_CHANGE, b);
    }

    protected final boolean playlistGetShuffleMode() {
        boolean status = false;

        if (playlist != null) {
            status = playlist.playlistGetShuffleMode();
        }
        return status;
    }

    protected final void playlistSetShuffleMode(boolean on) {
        if (playlist != null) {
            playlist.setShuffleMode(on);
        }
        Bundle b = new Bundle();
        b.putBoolean(InFlightIntentExtras.SHUFFLE_MODE.getKeyName(), on);
        dispatchEvent(MediaPlayerV1Events.PLAYLIST_SHUFFLE_MODE_CHANGE, b);
    }

    protected final boolean isFullScreen() {
        boolean result = FALSE;
        if (mediaPlayerController != null) {
            result = mediaPlayerController.isFullScreen();
        }
        return result;
    }

    protected final boolean requestFullScreen() {
        if (mediaPlayerController != null) {
            Log.i(TAG,"requestFullScreen() api called");
            Log.i(TAG, "requestFullScreen() api called... 1");
            mediaPlayerController.requestFullScreen();
            return TRUE;
        } else
            return FALSE;
    }

    protected final String getSoundTrack() {

        return mediaPlayerController.getSoundTrack();
    }

    /**
     * The choice is recorded on the playlist and then applied to the player.
     */
    protected final void setSoundTrack(String mSC) {

        playlist.applySoundtrack(mSC);
        mediaPlayerController.setSoundTrack(mSC);
    }

    protected final String getSubtitle() {

        return mediaPlayerController.getSubtitle();
    }

    protected final void setSubtitle(String mSC) {

        playlist.applySubtitle(mSC);
        mediaPlayerController.setSubtitle(mSC);
    }

    final void enableClosedCaption(boolean status) {
        PlaylistManager.enableClosedCaption(status);
        mediaPlayerController.enableClosedCaption(status);
    }

    final boolean hasClosedCaption() {
        return mediaPlayerController.hasClosedCaption();
    }

    final boolean isClosedCaptionEnabled() {
        return mediaPlayerController.isClosedCaptionEnabled();
    }

    //////////////////Implementing Media Manager callbacks//////////////////////////////////////////////
    @Override
    public void OnMediaManagerError(int error, String msg, ArrayList<String> list) {
        if(playerState != null) {

            if(playerState.getCurrentState() != 4015) {
                Log.i(TAG, "Received Media Manager error: " + error + "Msg:" + msg);
                Bundle b = new Bundle();
                b.putInt("code", error);
                dispatchEvent(MediaPlayerV1Events.ERROR, b);

                if (!notifyPlaylistChanges) {
                    onPlayListChange();
                }
                if (playlist != null) {
                    playlist.flushPlaylist();
                }

                if ((playerState != null) && (playerState.getPreviousState() == 4007 || playerState.getPreviousState() == 4010
                        || playerState.getPreviousState() == 4008)) {
                    Log.d(TAG, "Mediaplayer active. Stop the mediaplayer");
                    if (mediaPlayerController != null) {
                        mediaPlayerController.stop();
                    }
                }
            }
            else {  //error during stalled state is not dispatched to the app
                Log.i(TAG,"Received Media Manager error: " + error + "Msg:" + msg);
                if (error == 2002) {
                    try {
                        Log.d(TAG, "Received Media Manager error: " + error + "Msg:" + msg + " inCase when we were trying to deallocate bandwidth and the request did not reach the server, we have to still update the status in the service");
                        if (serviceApi != null) {
                            serviceApi.updatePlayerBWStatus(instanceId);
                        }
                    } catch (RemoteException e) {
                        Log.exception(e);
                    }
                }
            }

                if (removeCalled) {
                    Log.v(TAG, "2.Setting mIsRemoveCalled to false");
                    removeCalled = FALSE;

                    if (onSeatback) {
                        try {
                            if (serviceApi != null) {
                                serviceApi.unregisterPlayer(instanceId);
                            }
                        } catch (RemoteException e) {
                            Log.exception(e);
                        }
                    }
                    try {
                        if (serviceApi != null) {
                            serviceApi.unsubscribe(systemEventOrdinals, instanceId, systemEventCallback);
                        }
                    } catch (RemoteException e) {
                        Log.exception(e);
                    }
                    mediaManager.remove();
                    if (playerState != null) {
                        playerState.setCurrentState(4001);
                    }
                    playbackHandler.removeCallbacks(bandwidthRequest);
                    if (serviceBound) {
                        context.unbindService(serviceConnection);
                        serviceBound = FALSE;
                    }
                    if (playlist != null) {
                        playlist.remove();
                    }
                    playlist = null;
                    playerState = null;
                    playbackHandler = null;
                    if (mediaPlayerController != null) {
                        mediaPlayerController.setEventListener(null);
                    }
                    mediaPlayerController = null;
                    mediaManager = null;
                    lastWarningUris = null;
                    pendingIndexes = null;
                    bandwidthRequest = null;
                    playbackHandler = null;
                    mediaTypeName = null;
                    if (nativeSkinView != null) {
                        nativeSkinView.unregisterListeners();
                    }

                    // REMOVE is dispatched before context is set to null, since
                    // onMediaPlayerEventUpdate needs the context to broadcast it.
                    Log.v(TAG, "Broadcasting Remove event:");
                    dispatchEvent(MediaPlayerV1Events.REMOVE, null);
                    if (listeners != null) {
                        listeners.clear();
                    }
                    listeners = null;
                    context = null;
                }
        }
    }

    /**
     * Called when the media manager has completed the bandwidth deallocation.
     */
    @Override
    public void OnDeallocationComplete() {
        if (playerState != null) {
            playerState.setBandwidthState(4023);
        }
        Log.v(TAG, "Received OnDeallocationComplete: " + removeCalled);
        Log.v(TAG, "Received OnDeallocationComplete: " + this);
        try {
           if(serviceApi != null ) {
               serviceApi.updatePlayerBWStatus(instanceId);
            }
        } catch (RemoteException e) {
            Log.exception(e);
        }
        Log.v(TAG, "Received OnDeallocationComplete: " + removeCalled);
        Log.v(TAG, "Received OnDeallocationComplete: " + this);
        if (removeCalled) {
            Log.v(TAG, "3.Setting mIsRemoveCalled to false");
            removeCalled = FALSE;

            if (onSeatback) {
                try {
                    if (serviceApi != null)
                    {
                        serviceApi.unregisterPlayer(instanceId);
                    }
                } catch (RemoteException e) {
                    Log.exception(e);
                }
            }
            try {
                 if (serviceApi != null) {
                    Log.v(TAG, "unsubscribe system events: " + instanceId);
                    serviceApi.unsubscribe(systemEventOrdinals, instanceId, systemEventCallback);
                }
            } catch (RemoteException e) {
                Log.exception(e);
            }
            if (mediaManager != null) {
                mediaManager.remove();
            }
            if (playerState != null) {
                playerState.setCurrentState(4001);
            }
            if (mediaManager != null) {
                playbackHandler.removeCallbacks(bandwidthRequest);
            }
            if (serviceBound) {
                context.unbindService(serviceConnection);
                serviceBound = FALSE;
            }
            if (playlist != null) {
                playlist.remove();
            }
            playlist = null;
            playerState = null;
            playbackHandler = null;
            mediaPlayerController.setEventListener(null);
            mediaPlayerController = null;
            mediaManager = null;
            lastWarningUris = null;
            pendingIndexes = null;
            bandwidthRequest = null;
            playbackHandler = null;
            mediaTypeName = null;
            if (listeners != null) {
                Log.v(TAG, "Broadcasting Remove event:");
                dispatchEvent(MediaPlayerV1Events.REMOVE, null);
                listeners.clear();
            }
            listeners = null;
            context = null;
        }
    }

    @Override
    public void OnLookUpComplete(ArrayList<MediaItem> info) {

        Log.v(TAG, "Received OnLookUpComplete: " + info);
        if (playlist != null) {
            playlist.addMediaItems(info);
        }
    }

    /**
     * Takes one queued source for each lookup reply, even when the reply is discarded. Playback
     * continues only if the first returned item is still the current item; otherwise that play
     * request is dropped.
     */
    @Override
    public void onMediaAdLoadLookUpComplete(ArrayList<MediaItem> info) {
        Log.v(TAG, "Received onMediaAdLoadLookUpComplete: " + info);
        MediaItem item = null;
        Integer source = pendingPlayIndexes.poll();

        if ((info != null) && (!info.isEmpty())) {
            item = info.get(0);
            if ((item != null) && (playlist != null) && playlist.isCurrentItem(item)) {
                if ((playlist.getCurrentItem() != null) && playlist.getCurrentItem().equals(item)) {
                    Log.v(TAG, "Updating playlist current media item: " + item);
                    playlist.updateCurrentItem(item);
                    currentMedia = item;

                    continuePlayMedia(source.intValue());
                }
            }
        }
    }


    @Override
    public void OnLoadComplete(ArrayList<MediaItem> info) {
        if ((!customAttrib.mAutoPlay) && (playerState != null) && (playerState.getPreviousState() == 4007 || playerState.getPreviousState() == 4010
            || playerState.getPreviousState() == 4008)) {
            Log.d(TAG, "Mediaplayer active. Stop the mediaplayer");
            if (mediaPlayerController != null) {
                mediaPlayerController.stop();
            }
        }
        if (playlist != null) {
            playlist.flushPlaylist();
            playlist.addMediaItems(info);
            if (customAttrib != null) {
                playlist.selectSubtitle(customAttrib.mSubtitle);
                playlist.selectSoundtrack(customAttrib.mSoundTrack);
            }
        }
        if (playerState != null) {
            playerState.setBandwidthState(4021);
        }
        try {
            Log.v(TAG, "OnLoadComplete registering player instance");
            Log.v(TAG, "VIEWPORT: REgistering with callback: " + playerCallback);
            Log.v(TAG, "VIEWPORT: REgistering with instanceId: " + instanceId);
            Log.v(TAG, "VIEWPORT: REgistering with type: " + instanceId);
            serviceApi.register(playerCallback, instanceId, playerType);
        } catch (RemoteException e) {
            Log.exception(e);
        }
        Log.v(TAG, "OnLoadComplete can ready be sent? " + (playerState.getCurrentState() > 4003));
        if (playerState != null && playerState.getCurrentState() > 4003){
            playerState.setCurrentState(4005);
            dispatchEvent(MediaPlayerV1Events.READY, null);
        }

        if (playerState.getCurrentState() ==  4012) {
            if (customAttrib.mAutoPlay) {
                autoplayHonored = FALSE;
            }
            return;
        }

        resumeNeeded = FALSE;
        if(mBookmark != null) {
            MediaPlayerV1.Bookmark bookmark = mBookmark;
            int index = playlist.getIndexOfMediaUri(bookmark.getMediaUri());
            if ((index != -1) && (index != playlistGetCurrentItemIndex())) {
                playlist.setCurrentItemIndex(index, FALSE);
            }
        }
        if(customAttrib.mAutoPlay) {
            // play() is posted to the load caller's looper, so it runs after this callback
            // returns.
            loadHandler.post(new Runnable() {
                @Override
                public final void run() {
                    try
                    {
                        play();
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "Error while calling play after load " + e.getMessage());
                        Log.exception(e);
                    }
                }
            });
        }
    }

    @Override
    public void OnReallocationComplete() {
        Log.v(TAG, "Received OnReallocationComplete: " + playerState.getCurrentState());
        try {
            if (serviceApi != null) {
                serviceApi.register(playerCallback, instanceId, playerType);
            }
        } catch (RemoteException e) {
            Log.exception(e);
        }

        if (playerState != null) {
            playerState.setBandwidthState(4021);

            if ((playerState.getCurrentState() != 4015)) {
                Log.v(TAG,"Received OnReallocationComplete state is not stalled");
                if ((playerState != null) && (playerState.getCurrentState() != 4007)) {
                    playerState.setCurrentState(4005);
                }
                // reallocateBandwidth sets the target to 4017 except on seatback. Normally this
                // branch asks the service to activate, and the posted playMedia path runs only
                // when the target has changed.
                if (playerState.getTargetState() == 4017) {
                    try {
                        Log.d(TAG, "Activate player realloc complete:" +instanceId);
                        playerState.setTargetState(4019);
                        if (serviceApi != null) {
                            serviceApi.activatePlayer(instanceId);
                        }
                    } catch (RemoteException e) {
                        Log.exception(e);
                    }
                } else {
                    loadHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                playMedia(playSource);
                            } catch (Exception e) {
                                Log.e(TAG, "Error while calling play after load " + e.getMessage());
                                Log.exception(e);
                            }
                        }
                    });
                }
            }  else { //wait for 90 seconds before making a bandwidth request
                Log.d(TAG,"Posting bandwidth request after 90 sec");
                playbackHandler.postDelayed(bandwidthRequest, 90000);
            }
        }
    }

    //////////////////Implementing Media Player callbacks//////////////////////////////////////////////
    @Override
    public void onBufferingUpdate(MediaPlayerV1Events event) {

        Log.v(TAG, "Received onBufferingUpdate: " + event);
        // The first CAN_PLAY after each play call also reports LOADED_DATA ahead of it.
        if (playerState != null && event.equals(MediaPlayerV1Events.CAN_PLAY) && !canPlayLoaded) {
            dispatchEvent(MediaPlayerV1Events.LOADED_DATA, null);
            canPlayLoaded = TRUE;
        }
        dispatchEvent(event, null);
    }

    @Override
    public void onMPError(int code, String msg) {
        Log.v(TAG, "Received onMPError: "+ code + "Msg: " + msg);
        Bundle b = new Bundle();
        b.putInt("code", code);
        // Codes above 3000 go out as DEBUG, the rest as ERROR; for example 3001 is DEBUG and 3000
        // is ERROR.
        if (code > 3000) {
            dispatchEvent(MediaPlayerV1Events.DEBUG, b);
        } else {
            dispatchEvent(MediaPlayerV1Events.ERROR, b);
        }
    }

    @Override
    public void onTimeUpdate(int currentTimeInt) {
        // Time updates are suppressed while in 4011.
        if (playerState.getCurrentState() != 4011) {
            currentTime = currentTimeInt;
            Bundle b = new Bundle();
            b.putLong("currentTime", currentTime);
            dispatchEvent(MediaPlayerV1Events.TIME_UPDATE, b);
        }
    }

    @Override
    public void onDurationChange() {
        if (mediaPlayerController != null) {
            duration = mediaPlayerController.getDuration();
        }
        Bundle b = new Bundle();
        b.putLong("duration", duration);
        dispatchEvent(MediaPlayerV1Events.DURATION_CHANGE, b);
    }

    @Override
    public void onSeekComplete() {
        Log.v(TAG, "Received onSeekComplete");
        // Both events are sent, SEEKED first, for the same completed seek.
        dispatchEvent(MediaPlayerV1Events.SEEKED, null);
        dispatchEvent(MediaPlayerV1Events.SEEK_COMPLETE, null);
    }

    @Override
    public void onSeekStart() {
        Log.v(TAG, "Received onSeekStart");
        dispatchEvent(MediaPlayerV1Events.SEEKING, null);
    }

    @Override
    public void OnMediaManagerWarning(int warning, String msg, ArrayList<String> warningUriList) {

        lastWarningUris = warningUriList;
        Log.i(TAG,"Received OnMediaManagerWarning: "+ warning + "Msg: "+msg);

        Bundle b = new Bundle();
        b.putInt("code", warning);
        dispatchEvent(MediaPlayerV1Events.WARNING, b);
    }

    @Override
    public void onPlayListChange()
    {
        Log.d(TAG, "Received PLAYLIST_CHANGE");
        Bundle b = new Bundle();
        b.putStringArrayList("playlist", playlist.getMediaField("mediaURI"));
        dispatchEvent(MediaPlayerV1Events.PLAYLIST_CHANGE, b);

    }

    @Override
    public void onCanSeek() {

        dispatchEvent(MediaPlayerV1Events.CAN_SEEK, null);
    }

    @Override
    public void onPlayListIndexChange() {
        Log.d(TAG, "Received PLAYLIST_INDEX_CHANGE");
        Bundle b = new Bundle();
        b.putInt("currentIndex", playlist.playlistGetCurrentItemIndex());
        dispatchEvent(MediaPlayerV1Events.PLAYLIST_INDEX_CHANGE, b);
    }

    @Override
    public void onMPStateUpdate(int state) {
        if (playerState != null) {
            Log.i(TAG, "Received: " + state);
        }

        if ((state == 4017) || (state == 4016)) {
            if (playerState != null) {
                Log.d(TAG, "MediaController toggle deactivate:" + instanceId);
                playerState.toggleActiveState();
            }
        } else {
            if (playerState != null && state != 4025) {
                playerState.setCurrentState(state);
            }
        }

        if (state == 4009) {
            Log.v(TAG, "Playback completed");
            Log.v(TAG, "Playback completed");
            playbackCompleted = TRUE;
        } else if (state == 4011) {
            Log.v(TAG, "Stop received");
            try {
                handleStopped();
            } catch (Exception e) {
                Log.exception(e);
            }
        } else if (state == 4007) {
            Log.v(TAG, "Play received");
            if (resumeNeeded) {
                resumeNeeded = FALSE;
            }

            //resume position to be set from here...
            Log.i(TAG, "bookmard == null ? " + (mBookmark != null ? FALSE : TRUE));
            if ((mBookmark != null) && (mBookmark.getElapsedTime() > 0)) {
                try {
                    MediaPlayerV1.Bookmark bookmark = mBookmark;
                    int position = (int) bookmark.getElapsedTime();
                    // The bookmark is cleared before seeking so a later 4007 does not seek again.
                    mBookmark = null;

                    Log.i(TAG,"call seek "+position );
                    seek(position);
                } catch (Exception e) {
                    Log.exception(e);
                }
            }
            // In 4012 or during an OS pause, the player is paused again as soon as it starts.
            if ((playerState.getCurrentState() != 4012) && !osPauseState.isPausedByOS()) {
                handlePlaying();
            } else {
                Log.v(TAG, "Locked.hence pause the player");
                mediaPlayerController.pause();
            }
        } else if (state == 4006) {
            Log.v(TAG, "Prepared received");

            // On prepare, the subtitle and soundtrack are resolved from the stream's info and
            // applied to both playlist and player. Metadata, duration and seek range are then
            // reported; SEEK_DELAY_CHANGE reuses the seek range bundle.
            Map<String, String> info = mediaPlayerController.getAdditionalInfo();
            Map<String, String> metadata = mediaPlayerController.getMetadata();
            String sc = playlist.resolveSubtitle(info);
            playlist.applySubtitle(sc);
            mediaPlayerController.setSubtitle(sc);
            String sa = playlist.resolveSoundtrack(metadata);
            playlist.applySoundtrack(sa);
            mediaPlayerController.setSoundTrack(sa);

            SortedMediaMetaData sortedMediaMetaData = new SortedMediaMetaData(info, metadata);
            Bundle b = new Bundle();
            b.putParcelable("internal1", sortedMediaMetaData);
            dispatchEvent(MediaPlayerV1Events.LOADED_META_DATA, b);

            b = new Bundle();
            b.putLong("duration", mediaPlayerController.getDuration());
            dispatchEvent(MediaPlayerV1Events.DURATION_CHANGE, b);

            b = new Bundle();
            b.putLong("seek_range_info", mediaPlayerController.getItemDuration());
            dispatchEvent(MediaPlayerV1Events.SEEK_RANGE_CHANGE, b);
            dispatchEvent(MediaPlayerV1Events.SEEK_DELAY_CHANGE, b);

        } else if (state == 4010){
            Log.v(TAG,"Paused received");
            handlePaused();
        } else  if (state == 4015){
            Log.d(TAG,"Stalled received");
            handleStalled();
        } else if (state == 4017){
            Log.d(TAG, "DEACTIVATED received: " + instanceId);
            // A deactivation during playback is reported as a pause and recorded as 4010, unless
            // playback had completed or stopped; the service's wait ends with
            // deactivatePlayerDone.
            if ((playerState.getCurrentState() != 4009) && (playerState.getCurrentState() != 4011)) {
                dispatchEvent(MediaPlayerV1Events.PAUSE, null);
                playerState.setCurrentState(4010);
            }
            try {
                Log.d(TAG, "deactivatePlayerDone: " + instanceId);
                if (serviceApi != null) {
                    serviceApi.deactivatePlayerDone(instanceId);
                }
            } catch (RemoteException e) {
                Log.exception(e);
            }
        } else if(state == 4016){
            Log.d(TAG, "ACTIVATEDed received:"+instanceId);
            Log.d(TAG, "Activated received: " +instanceId);
            Log.v(TAG, "handleStateActivated...");
            if (playerState.getCurrentState() == 4012) {
                if (customAttrib.mAutoPlay) {
                    autoplayHonored = FALSE;
                }
                return;
            }
            // Source 1, so an item paused before deactivation resumes when resumeNeeded is set and
            // the index is unchanged.
            playMedia(1);
        } else if(state == 4025){
            Log.d(TAG, "METATDATA_UPDATE received:"+instanceId);
            Map<String, String> info = mediaPlayerController.getAdditionalInfo();
            Map<String, String> metadata = mediaPlayerController.getMetadata();
            // The subtitle is resolved again only when closed captions are absent or turned off,
            // so an enabled caption track is left as it is.
            if(!mediaPlayerController.hasClosedCaption() || !mediaPlayerController.isClosedCaptionEnabled()) {
                String sc = playlist.resolveSubtitle(info);
                playlist.applySubtitle(sc);
                mediaPlayerController.setSubtitle(sc);
            }
            String sa = playlist.resolveSoundtrack(metadata);
            playlist.applySoundtrack(sa);
            mediaPlayerController.setSoundTrack(sa);

            SortedMediaMetaData sortedMediaMetaData = new SortedMediaMetaData(info, metadata);
            Bundle b = new Bundle();
            b.putParcelable("internal1", sortedMediaMetaData);
            dispatchEvent(MediaPlayerV1Events.LOADED_META_DATA, b);
        }
    }

    @Override
    public void onMediaPlayerEventUpdate(String event, Bundle data) {

        Intent intent = new Intent();
        Log.v(TAG, "ID: MEdiaController ref is: " + this);
        Log.v(TAG, "ID: Sending event to: " + serviceInstanceId);

        intent.setAction("aero.panasonic.inflight.services.mediaplayer.MEDIA_PLAYER_EVENT");
        intent.putExtra("eventName", event);
        intent.putExtra("data", data);
        intent.putExtra("serviceInstanceId", serviceInstanceId);

        if(null != context)
        {
        Log.v(TAG, "4 "+intent.getStringExtra("eventName"));

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    protected final void setViewPort(Rect vPort) {
        if (mediaPlayerController != null) {
            mediaPlayerController.setViewPort(vPort);
        }
    }

    protected final void attachAnchorView(View view) {
        if (mediaPlayerController != null) {
            mediaPlayerController.setAnchorView(view);
        }
    }

    /**
     * Views are reset only once the player reports itself initialized.
     */
    protected final void refreshControls() {

        if (mediaPlayerController != null) {
            if (mediaPlayerController.initialized) {
                mediaPlayerController.resetViews();
            }
        }
    }

    protected final void configureGui(View skin) {
        Log.v(TAG, "configureGUI called:");

        if (mediaPlayerController != null) {
            mediaPlayerController.attachControlWidgets(skin);

            Log.v(TAG, "configureGUI: setControlWidgetsView called");
            mediaPlayerController.setControlWidgetsView();
        }
    }

    /**
     * Loads the skin as type 0, against type 1 in initializeWithSkin; the result arrives in
     * onSkinReady.
     */
    final void configureSkin(String skinPath) {
        Log.v(TAG, "configureGUI called:");
        if(skinManager != null) {
            skinManager.loadSkin(serviceInstanceId, skinPath, this, 0);
        }

    }

    /**
     * Returns the player position.
     */
    protected final long buffered() {

        long durationInternal = 0;

        if (mediaPlayerController != null) {
            durationInternal = mediaPlayerController.getPlayerPosition();
        }
        return durationInternal;
    }

    @Override
    public void onSoundTrackChange() {
        Log.d(TAG, "Received SOUNDTRACK_CHANGE");
        Bundle b = new Bundle();
        b.putString("soundtrack", mediaPlayerController.getSoundTrack());
        dispatchEvent(MediaPlayerV1Events.SOUNDTRACK_CHANGE, b);
    }

    @Override
    public void onSubtitleChange() {
        Log.d(TAG, "Received SUBTITLE_CHANGE");
        Bundle b = new Bundle();
        b.putString("subtitle", mediaPlayerController.getSubtitle());
        dispatchEvent(MediaPlayerV1Events.SUBTITLE_CHANGE, b);

    }

    @Override
    public void onDisplayStateChange() {
        Bundle b = new Bundle();
        b.putString("displayState", getDisplayState());
        dispatchEvent(MediaPlayerV1Events.FULL_SCREEN_CHANGE, b);
    }

    /**
     * Maps 1 to 4 to AOD, VOD, TV and RADIO by name; any other value gives null.
     */
    final MediaPlayerType getMediaPlayerType() {
        MediaPlayerType playerType;
        Log.v(TAG, "Player Type "+ this.playerType);
        switch (this.playerType) {
            case 1:
                playerType = MediaPlayerType.valueOf("AOD");
                break;
            case 2:
                playerType = MediaPlayerType.valueOf("VOD");
                break;
            case 3:
                playerType = MediaPlayerType.valueOf("TV");
                break;
            case 4:
                playerType = MediaPlayerType.valueOf("RADIO");
                break;
            default:
                playerType = null;
        }
        return playerType;
    }

    final void playlistItemReorderByIndex(int fromIndex, int toIndex, int count) {

        // The playlist takes the count before the target index; PLAYLIST_CHANGE is reported only
        // when the reorder succeeds.
        if (playlist.reorderMediaItems(fromIndex, count, toIndex)) {
            onPlayListChange();
        }
    }

    final boolean playlistHasNext() {
        boolean result = FALSE;
        if (playlist != null) {
            result = playlist.playlistHasNext();
        }
        return result;
    }

    final boolean playlistHasPrevious() {
        boolean result = FALSE;

        if (playlist != null) {
            result = playlist.playlistHasPrevious();
        }
        return result;
    }

    /**
     * Returns the target state, not the current one.
     */
    final int getPlayerStateValue() {
        return playerState.getTargetState();
    }

    /**
     * In 4012, the previous state decides. For example, previous 4007 gives true, and previous
     * 4010 gives false after a user pause but true otherwise. In other states it is true unless
     * the state is 4020, 4001, 4002, 4009, 4011 or 4010.
     */
    final boolean isInPlaybackState() {
        boolean isInPlaybackState = FALSE;
        if ((playerState != null) && (playerState.getCurrentState() == 4012 )) {
            if ((playerState != null) && ((playerState.getPreviousState() != 4020) && (playerState.getPreviousState() != 4001)
                    && (playerState.getPreviousState() != 4002) && (playerState.getPreviousState() != 4009)
                    && (playerState.getPreviousState() != 4011)
                    && (!pausedByUser || (playerState.getPreviousState() != 4010)))) {
                isInPlaybackState = TRUE;
           }
        } else if ((playerState != null) && ((playerState.getCurrentState() != 4020) && (playerState.getCurrentState() != 4001)
                    && (playerState.getCurrentState() != 4002) && (playerState.getCurrentState() != 4009)
                    && (playerState.getCurrentState() != 4011) && (playerState.getCurrentState() != 4010)))  {
                isInPlaybackState = TRUE;
        }
        return isInPlaybackState;
    }

    protected final int getPlayerState() {
        // -1 after teardown has set playerState to null.
        return playerState != null ? playerState.getCurrentState() : -1;
    }

    protected final void forcePlayState() {
        forcedState = 4007;
    }

    /**
     * True unless bandwidth is held (4021) or being requested (4022), so requests already under
     * way are not repeated.
     */
    private boolean needsBandwidth() {
        Log.v(TAG, "Current BW state: " + ClosedCaptionNotifier.stateName(playerState.getBandwidthState()));
        return playerState != null && playerState.getBandwidthState() != 4022
                && playerState.getBandwidthState() != 4021;
    }

    protected final boolean isBandwidthAllocated() {
        Log.v(TAG, "Current BW state: " + ClosedCaptionNotifier.stateName(playerState.getBandwidthState()));
        return playerState != null && (playerState.getBandwidthState() == 4021);
    }

    /**
     * Marks 4024 and asks the media manager to stop. The reply arrives in OnDeallocationComplete,
     * or in OnMediaManagerError when the request fails.
     */
    void requestBandwidthDeallocation() {
        if (playerState != null) {
            Log.v(TAG, "Current BW state while requesting deallocation: " + ClosedCaptionNotifier.stateName(playerState.getBandwidthState()));
            if ((playerState.getBandwidthState() != 4024)
                    || (playerState.getBandwidthState() != 4023)) {
                playerState.setBandwidthState(4024);
                if (mediaManager != null) {
                    mediaManager.requestStop(mediaTypeName);
                }
            }
        }
    }

    final boolean isMediaSeekable() {

        return mediaPlayerController != null ?mediaPlayerController.isMediaSeekable() : FALSE;
    }

    final boolean isAdvertisement() {

        return ((mediaPlayerController != null) ? mediaPlayerController.isAdvertisement() : FALSE);
    }

    /**
     * Skipping is tried only during an ad and outside 4012.
     */
    final boolean skipAdvertisement() {
        boolean success = FALSE;

        if ((mediaPlayerController != null) && (mediaPlayerController.isAdvertisement())) {
            if (playerState.getCurrentState() != 4012 && mediaPlayerController != null) {
                    success = mediaPlayerController.skipAdvertisement();
                }
            }
        return success;
    }

    /**
     * True when the current item has a non-empty advertisement id and the state is 4007 or 4011,
     * or is 4012 after 4007 or 4011. For example, 4010 gives false, so a resume after a pause
     * makes no ad lookup.
     */
    private boolean isAdLoadNeeded() {
        boolean adLoadNeeded = FALSE;

        if (   (playlist != null)
            && (playlist.getCurrentItem() != null)
            && (playlist.getCurrentItem().getAdvertisementItem() != null)
            && (!playlist.getCurrentItem().getAdvertisementItem().getAdvertisementId().isEmpty())) {
            if ((playerState != null) && (playerState.getCurrentState() == 4012)) {
                if ((playerState != null) && ((playerState.getPreviousState() == 4007) || (playerState.getPreviousState() == 4011))) {
                    adLoadNeeded = TRUE;
                }
            } else if ((playerState != null) && ((playerState.getCurrentState() == 4007) || (playerState.getCurrentState() == 4011))) {
                adLoadNeeded = TRUE;
            }
        }

        return adLoadNeeded;
    }

    @Override
    public void onSkinReady(final WeakReference<MediaPlayerV1> mediaPlayer, int type) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (context != null && mediaPlayer != null) {
                    Log.i(TAG, "creating NativeSkinView.");
                    if (nativeSkinView != null) {
                        nativeSkinView.unregisterListeners();
                        nativeSkinView = null;
                    }
                    nativeSkinView = new PlayerControlsView(mediaPlayer.get().mSelf, skinManager, serviceInstanceId);
                    nativeSkinView.initialize(skinManager, serviceInstanceId);
                    nativeSkinView.registerListeners();
                    nativeSkinView.setMediaPlayer(mediaPlayer.get());
                    if (mediaPlayerController != null) {
                        configureGui(nativeSkinView);
                    }
                }
            }
        });
    }

    /**
     * Posts a BandwidthTimeoutTask for 90000 ms, but only while playbackHandler exists, which is
     * from initialize until teardown.
     */
    static void postBandwidthTimeout(MediaPlayerController controller) {
        if (controller.playbackHandler != null) {
            controller.playbackHandler.postDelayed(new BandwidthTimeoutTask(controller), 90000L);
        }
    }

    /**
     * Before asking for the bandwidth again after an interruption: the play that follows the
     * reallocation resumes the current item where it stopped.
     */
    final void prepareReallocation() {
        resumeNeeded = TRUE;
        playSource = 0;
    }

    /** The autoplay that an interruption held back is about to run. */
    final void prepareAutoplay() {
        autoplayHonored = TRUE;
    }

    // Consumes the forced state and tells whether playback was running and not paused by the OS
    static boolean wasPlayingBeforeInterruption(MediaPlayerController controller) {
        // For example, after forcePlayState and a pause to 4010, the first call returns true when
        // the OS has not paused playback, and the next call returns false.
        int lastForcedState = controller.forcedState;
        controller.forcedState = -1;
        Log.v(TAG, "MediaPlayerV1.isPausedByOS " + controller.osPauseState.isPausedByOS());
        return controller.playerState != null
                && (controller.playerState.getCurrentState() == 4008 || controller.playerState.getCurrentState() == 4007
                        || lastForcedState == 4008 || lastForcedState == 4007)
                && !controller.osPauseState.isPausedByOS();
    }
}
