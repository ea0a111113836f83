/*
 * Connects a JavaScript page, reached through IJsCallbacks, to native MediaPlayerV1 players that
 * are kept by player id. A load stores the PlayerSession in mediaItems and registers the media
 * event receiver. It then either asks SkinManager for a skin, whose readiness leads to
 * MediaPlayerV1.initService, or calls initService directly. When the service arrives in
 * onInitServiceComplete, it is matched back to its session through the "fragmentID" argument,
 * initialized into a view, stored in players and given its media; later page calls look the player
 * up by id and forward to it. A separately registered receiver turns system events into JSON
 * booleans for the page, and destroy and reset tear the players and receivers down again.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.IInFlightCallback;
import aero.panasonic.inflight.services.InFlight;
import aero.panasonic.inflight.services.InFlightIntentActions;
import aero.panasonic.inflight.services.InFlightIntentExtras;
import aero.panasonic.inflight.services.InFlightServices;
import aero.panasonic.inflight.services.media.MediaItemBase;
import aero.panasonic.inflight.services.mediaplayer.MediaPlayerFullScreenType;
import aero.panasonic.inflight.services.mediaplayer.MediaPlayerType;
import aero.panasonic.inflight.services.mediaplayer.MediaPlayerV1;
import aero.panasonic.inflight.services.mediaplayer.MediaPlayerV1CustomAttrib;
import aero.panasonic.inflight.services.mediaplayer.MediaPlayerV1Events;
import aero.panasonic.inflight.services.systemevents.SystemV1Events;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.Utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page side calls in through IAvod, the services answer through IInFlightCallback and
 * SkinManager answers through SkinListener. The shared maps are ConcurrentHashMaps, and load,
 * onSkinReady and onInitServiceComplete are synchronized on this instance.
 */
class Avod implements IInFlightCallback, IAvod, SkinManager.SkinListener {

    static final String logTag = Avod.class.getSimpleName();
    /**
     * Broadcast receiver that handles the MediaPlayer events
     */
    BroadcastReceiver mediaEventReceiver = null;
    /**
     * Receives the forwarded system events and the VOLUME_CHANGE events, and is also handed to
     * each SkinView built in onSkinReady.
     */
    IJsCallbacks jsCallbacks;
    Activity activity;
    private InFlight inFlight;
    private SkinManager skinManager;
    private Handler mainHandler;
    private View playerView;
    private View fixedContainer;
    private View absoluteContainer;
    /**
     * Records which container playerView was last moved into by setViewportPosition. It starts as
     * ABSOLUTE, so a first session that is also ABSOLUTE causes no move at all.
     */
    private ViewportPosition viewportPosition = ViewportPosition.ABSOLUTE;
    /**
     * Broadcast receiver that handles the SYSTEM events
     */
    private BroadcastReceiver systemEventReceiver = null;
    /**
     * The session of the most recent load; releaseResources sets it back to null.
     */
    private PlayerSession currentMedia;
    private boolean useSkinView;
    private int[] viewport;
    private String displayState;
    /**
     * playlist, playlistIndex, currentTime, duration, displayState and volume hold the last value
     * their getter obtained. Each getter returns that held value unchanged when the player is
     * missing or throws, so it may come from an earlier call or another player id.
     */
    private String[] playlist = null;
    private int playlistIndex = -1;
    private long currentTime = 0;
    private long duration = 0;
    private String skinFile;
    private double volume = -1;
    private HashMap<String, String> playerProperties;

    /**
     * True while mediaEventReceiver is registered with LocalBroadcastManager. load registers it
     * only when this is false, and remove (on failure), reset, destroy and releaseResources set it
     * back to false.
     */
    boolean receiverRegistered = false;
    SkinView skinView;
    /**
     * The handler passed to the latest load. onInitServiceComplete posts its work here with this
     * instance as token, and releaseResources removes those posts and sets it to null.
     */
    Handler callbackHandler = null;

    /**
     * Sessions by player id, filled by load before any service exists. onInitServiceComplete,
     * updateViewport, configureGUI and scaleMediaView read them.
     */
    ConcurrentHashMap<String, PlayerSession> mediaItems;
    /**
     * Initialized players by the session's player id, filled only by onInitServiceComplete.
     * getMediaPlayer reads from here, and destroy and reset empty it.
     */
    ConcurrentHashMap<String, MediaPlayerV1> players;
    ConcurrentHashMap<String, Map<String, String>> subtitleLists;
    ConcurrentHashMap<String, Map<String, String>> soundtrackLists;

    /**
     * Overwritten by every system event that arrives, so it only ever holds the data of the latest
     * one.
     */
    Bundle eventData;
    /**
     * The service object from the most recent onInitServiceComplete callback. loadMediaItems and
     * the existing-player branch act on it, not on a map lookup.
     */
    private MediaPlayerV1 currentPlayer;

    /**
     * Set to true by remove() just before player.remove(). While it is true, load only records the
     * player id as pending and returns.
     */
    boolean removing;

    /**
     * load sets this to false for each load that proceeds; remove() logs it.
     */
    boolean playerReady;
    /**
     * Set by a load that arrives during a removal, together with pendingPlayerId. A load that
     * proceeds clears it again.
     */
    boolean loadPending;
    String pendingPlayerId;

    /**
     * When updateViewport finds no player yet, the id, indices and parsed position are kept here
     * and viewportPending is set. A later updateViewport for an existing player clears the flag.
     */
    String viewportPlayerId;
    int[] pendingViewport;
    ViewportPosition pendingViewportPosition = ViewportPosition.ABSOLUTE;
    boolean viewportPending;
    int pendingIndex = -1;
    /**
     * Set when seek() failed with an IllegalStateException
     */
    boolean seekFailed;
    /**
     * Player ID of the failed seek
     */
    String seekPlayerId;

    /**
     * Position of the failed seek
     */
    int seekPosition;
    /**
     * Set to 1 when changeOrientation forces landscape. revertOrientation and
     * changeOrientationAllowedWhenPlayingFinish act only on 1, and the latter sets it back to 0.
     */
    int orientationChanged;
    /**
     * Set through setVideoFullScreenMode. Only FULL_SCREEN_LANDSCAPE lets changeOrientation and
     * revertOrientation change the activity's orientation.
     */
    VideoFullScreenOrientationMode orientationMode;
    /**
     * The orientation that the app asked for before its first content was ready; null once it is
     * restored.
     */
    private Integer appOrientation;

    /**
     * Builds the empty maps, the InFlight instance, the SkinManager and a handler on the main
     * looper. The system event receiver is registered here at once, and it stays registered until
     * destroy.
     */
    public Avod(ViewGroup fixedContainer, ViewGroup absoluteContainer, ViewGroup playerView,
            IJsCallbacks jsCallbacks, Activity activity) {
        Log.d(logTag, " Creating AVOD");
        this.playerView = playerView;
        this.fixedContainer = fixedContainer;
        this.absoluteContainer = absoluteContainer;
        this.jsCallbacks = jsCallbacks;
        this.activity = activity;

        players = new ConcurrentHashMap<>();
        mediaItems = new ConcurrentHashMap<>();
        subtitleLists = new ConcurrentHashMap<>();
        soundtrackLists = new ConcurrentHashMap<>();

        playerProperties = new HashMap<>();
        inFlight = new InFlight();
        skinManager = new SkinManager(this.activity);
        mainHandler = new Handler(Looper.getMainLooper());

        // Only created here; it is registered for ACTION_MEDIAPLAYER_EVENT by the first load.
        mediaEventReceiver = new AvodMediaEventReceiver(this);

        systemEventReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                String systemEvent = intent
                        .getStringExtra(InFlightIntentExtras.EVENT_NAME.getKeyName());
                String systemIntentId = intent
                        .getStringExtra(InFlightIntentExtras.SERVICE_INSTANCE_ID.getKeyName());
                eventData = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());

                Log.i(logTag, "System Event in ShellApp Received " + systemEvent);
                Log.i(logTag, "System Intent Id in ShellApp Received " + systemIntentId);

                // Each branch turns the STATE int into a boolean, 0 giving false and any other
                // value true (for example 3 becomes true), and forwards it under the event's own
                // name. The name is matched against the enum's toString ignoring case.
                if (systemEvent.equalsIgnoreCase(SystemV1Events.PA.toString())) {

                    JSONObject jPaState = new JSONObject();
                    try {
                        jPaState.put(InFlightIntentExtras.PA_STATE.getKeyName(),
                                (eventData.getInt(InFlightIntentExtras.STATE.getKeyName()) == 0) ?
                                        false :
                                        true);
                    } catch (JSONException e) {
                        // A JSONException is only printed; the event is still dispatched with
                        // whatever the object holds.
                        e.printStackTrace();
                    }
                    jsCallbacks.onDispatchEvent(systemEvent, jPaState);

                } else if (systemEvent
                        .equalsIgnoreCase(SystemV1Events.DECOMPRESSION.toString())) {

                    JSONObject jDecompressionState = new JSONObject();
                    try {
                        jDecompressionState.put(InFlightIntentExtras.DECOMPRESSION_STATE.getKeyName(),
                                (eventData.getInt(InFlightIntentExtras.STATE.getKeyName()) == 0) ?
                                        false :
                                        true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsCallbacks.onDispatchEvent(systemEvent, jDecompressionState);

                } else if (systemEvent.equalsIgnoreCase(SystemV1Events.LOCAL_NETWORK_AVAILABILITY.toString())) {

                    JSONObject jLocalNetworkState = new JSONObject();
                    try {
                        jLocalNetworkState.put(InFlightIntentExtras.LOCAL_NETWORK_AVAILABILITY_STATE.getKeyName(),
                                (eventData.getInt(InFlightIntentExtras.STATE.getKeyName()) == 0) ?
                                        false :
                                        true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsCallbacks.onDispatchEvent(systemEvent, jLocalNetworkState);

                } else if (systemEvent.equalsIgnoreCase(SystemV1Events.WEIGHT_ON_WHEELS.toString())) {

                    JSONObject jWoWState = new JSONObject();
                    try {
                        jWoWState.put(InFlightIntentExtras.WEIGHT_ON_WHEELS_STATE.getKeyName(),
                                (eventData.getInt(InFlightIntentExtras.STATE.getKeyName()) == 0) ?
                                        false :
                                        true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsCallbacks.onDispatchEvent(systemEvent, jWoWState);

                } else if (systemEvent.equalsIgnoreCase(SystemV1Events.NO_OP.toString())) {
                    // Do nothing
                }

            }
        };

        // LocalBroadcastManager delivers only broadcasts sent inside this process. reset leaves
        // this receiver registered; only destroy unregisters it.
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(this.systemEventReceiver,
                new IntentFilter(InFlightIntentActions.ACTION_SYSTEM_EVENT.getIntentAction()));

    }

    @Override
    public void destroy() {

        // Removes every player and both receivers, then clears cached state. The whole body is in
        // one try, so destroy never throws to its caller.
        Log.i(logTag, "destroy: Broadcast Reciever registered?  " + receiverRegistered);
        try {
            if (skinView != null) {
                skinView.unregisterListeners();
            }
            // Removing through the iterator is allowed on a ConcurrentHashMap while iterating. A
            // player whose remove() throws is logged, its entry is still dropped, and the loop
            // goes on to the rest.
            Iterator<Map.Entry<String, MediaPlayerV1>> iterator = players.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, MediaPlayerV1> pairs = iterator.next();
                try {
                    pairs.getValue().remove();
                } catch (Exception e) {
                    Log.e(logTag,
                            "Removing player :" + pairs.getKey() + ", error: " + e.getMessage());
                }
                iterator.remove();
            }

            // The media receiver is unregistered only when receiverRegistered says it was
            // registered.
            if (activity != null && mediaEventReceiver != null && receiverRegistered) {
                Log.d(logTag, "Unregister the listener in destroy()");
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(mediaEventReceiver);
                receiverRegistered = false;
            }

            if (activity != null && systemEventReceiver != null) {
                Log.d(logTag, "Unregister the System events listener in destroy()");
                LocalBroadcastManager.getInstance(activity)
                        .unregisterReceiver(systemEventReceiver);
            }
            // Clearing callbackHandler here makes any later onInitServiceComplete return before
            // doing anything.
            releaseResources();

        } catch (Exception e) {
            Log.e(logTag, "Error while destroying Avod. " + e.getMessage());
        }
    }

    @Override
    public synchronized void load(PlayerSession playerInfo, Handler callbackHandler) {

        // Each load replaces the handler, so the next service callback is posted to the handler of
        // the latest load.
        this.callbackHandler = callbackHandler;
        if (currentMedia != null) {
            currentMedia = null;
        }
        currentMedia = playerInfo;

        // Must stay ahead of the removing check. onInitServiceComplete resolves the PlayerSession
        // from this map by the fragment id, and a deferred load needs the entry too.
        mediaItems.put(currentMedia.getPlayerId(), currentMedia);

        // While a removal is in flight, the load is only recorded as pending, by player id. The
        // entry was already put into mediaItems above, so whatever resumes the load can look the
        // PlayerSession up by that id.
        if (removing) {
            Log.d(logTag, "Load came before REMOVE event. postponding load:");
            loadPending = true;
            pendingPlayerId = currentMedia.getPlayerId();
            return;
        }

        // From here on the load proceeds: the flags are reset and the media receiver is registered
        // at most once until something clears receiverRegistered.
        playerReady = false;
        loadPending = false;
        if (!receiverRegistered && (mediaEventReceiver != null)) {
            Log.d(logTag, "Registering Broadcast receivers: " + receiverRegistered);
            receiverRegistered = true;

            LocalBroadcastManager.getInstance(activity).registerReceiver(mediaEventReceiver,
                    new IntentFilter(InFlightIntentActions.ACTION_MEDIAPLAYER_EVENT.getIntentAction()));
        }

        // The previous skin's listeners are detached before a new skin or service is requested for
        // this load.
        if (skinView != null) {
            skinView.unregisterListeners();
        }

        // An audio language of null, "" or "null" in any case leads to the plain path with no
        // skin. Any other string is passed to setSkin with mode 0, and the session is marked
        // active so onInitServiceComplete attaches the skin view.
        if (currentMedia.getAudioLanguage() != null && !currentMedia.getAudioLanguage().isEmpty()
                && !currentMedia.getAudioLanguage().equalsIgnoreCase("null")) {
            useSkinView = true;
            currentMedia.setActive(true);
            Log.i(logTag, "View not available in cache");
            skinManager.setSkin(currentMedia.getPlayerId(), currentMedia.getAudioLanguage(), this, 0);
        } else {
            useSkinView = false;
            currentMedia.setActive(false);
            // The service is started from ShellAppV1's parent activity, not the activity field.
            // When that is null, no service is requested and this load ends without a player.
            if (ShellAppV1.getParentActivity() != null) {
                MediaPlayerV1.initService(ShellAppV1.getParentActivity(), currentMedia.getPlayerId(), this, null);
            } else {
                Log.e(logTag, "Activity has been destroyed");
            }
        }

    }

    @Override
    public synchronized void onSkinReady(final String playerId, final int mode) {

        if (mainHandler != null) {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ShellAppV1.getParentActivity() != null) {

                        Log.i(logTag, "creating CustomSkinView.");

                        // An old SkinView has its listeners unregistered before it is replaced by
                        // the new one.
                        if (skinView != null) {
                            Log.v(logTag,
                                    "onSkinReady: Calling unInitialize: " + mode);
                            if (skinView != null) {
                                skinView.unregisterListeners();
                            }
                            skinView = null;
                        }

                        // The new view is set up in this order: initialize, initViews, then
                        // createWidgetsView. Only after that are its receivers registered and a
                        // player requested or bound.
                        skinView = new SkinView(ShellAppV1.getParentActivity());
                        skinView.initialize(Avod.this, skinManager, jsCallbacks, playerId);
                        skinView.initViews();
                        skinView.createWidgetsView();

                        // With mode 0 no player exists yet. The service requested here reaches
                        // onInitServiceComplete, which binds this skinView to the player when the
                        // session is active.
                        if (mode == 0) {
                            skinView.registerReceivers();
                            if (ShellAppV1.getParentActivity() != null) {
                                MediaPlayerV1
                                        .initService(ShellAppV1.getParentActivity(), playerId, Avod.this, null);
                            }
                        } else if (mode == 1) {
                            MediaPlayerV1 p = getMediaPlayer(playerId);
                            Log.i(logTag,
                                    "ConfigureGui called on onSkinReady: " + p);
                            if (p != null) {
                                skinView.registerReceivers();
                                skinView.setMediaPlayer(p);

                            }
                            if (p != null) {
                                p.configureGui(skinView);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public synchronized void onInitServiceComplete(final Object service, final String serviceName) {

        Log.i(logTag, "Callback received for: " + serviceName);

        Log.i(logTag, "Callback received for: " + service);
        // With no handler, after reset or destroy or before any load, the callback is dropped.
        if (callbackHandler == null) {
            return;
        }

        // Posting with this instance as token lets releaseResources cancel work that has not run
        // yet. Passing the current uptime runs it as soon as the handler's queue allows.
        callbackHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (serviceName.equals(InFlightServices.MEDIA_PLAYER_V1_SERVICE.getServiceName())) {
                    Log.i(logTag, "Initialize MediaPlayerV1: ");
                    // currentPlayer is replaced even when no session matches below, so later
                    // loadMediaItems calls act on this newest service.
                    currentPlayer = (MediaPlayerV1) service;
                    Bundle bundle = currentPlayer.getArguments();
                    String fragmentID = bundle.getString("fragmentID");
                    Log.v(logTag, "Fragment Id from Media playerV1: " + fragmentID);
                    // The PlayerSession is found only through the "fragmentID" argument carried by
                    // the service. A missing or empty id leaves playerInfo null, and the callback
                    // then does nothing.
                    PlayerSession playerInfo = (fragmentID != null && !fragmentID.isEmpty()) ?
                            mediaItems.get(bundle.getString("fragmentID")) :
                            null;

                    if (playerInfo != null) {

                        Log.v(logTag,
                                "Fragment Id from Media playerV1: " + playerInfo.getPlayerId());
                        Log.v(logTag, "MediaUri's: " + playerInfo.getItems());
                        Log.v(logTag, "Viewport: " + playerInfo.getIndices());
                        Log.v(logTag, "PlayerType: " + playerInfo.getContentId());
                        Log.v(logTag, "Autoplay: " + playerInfo.isLive());
                        Log.v(logTag, "PPVtoken: " + playerInfo.getPpvToken());
                        Log.v(logTag, "Json skin: " + playerInfo.getAudioLanguage());
                        Log.v(logTag, "Soundtrack: " + playerInfo.getImageUrl());
                        Log.v(logTag, "Subtitle: " + playerInfo.getSubtitle());
                        Log.v(logTag, "Bookmark: " + playerInfo.getBookmark());

                        Log.v(logTag, "Has Custom Skin? : " + playerInfo.isActive());
                        Log.v(logTag, "Has CategoryIds? : " + playerInfo.getGenres());
                        Log.v(logTag, "Viewport Position? : " + playerInfo.getViewportPosition());

                        // The skin is attached only for sessions that load marked active.
                        if (skinView != null && playerInfo.isActive()) {
                            skinView.setMediaPlayer(currentPlayer);
                        }

                        // A fragment id that is not yet in players gets a new player. One that is
                        // already there is reconfigured in the else branch.
                        if (getMediaPlayer(fragmentID) == null) {
                            // The view is moved to the fixed or absolute container before
                            // initialize, so the player is created in its target container.
                            setViewportPosition(playerInfo.getViewportPosition());
                            try {
                                // The content id is matched ignoring case, for example "VOD" gives
                                // MediaPlayerType.VOD. Any other value only logs a warning and
                                // passes a null type to initialize. A null content id throws here
                                // and ends in the catch below.
                                String mediaType = playerInfo.getContentId();
                                MediaPlayerType playerType = null;
                                if (mediaType.equalsIgnoreCase("aod")) {
                                    playerType = MediaPlayerType.AOD;
                                } else if (mediaType.equalsIgnoreCase("vod")) {
                                    playerType = MediaPlayerType.VOD;
                                } else if (mediaType.equalsIgnoreCase("tv")) {
                                    playerType = MediaPlayerType.TV;
                                } else if (mediaType.equalsIgnoreCase("radio")) {
                                    playerType = MediaPlayerType.RADIO;
                                } else {
                                    Log.w(logTag, "Media Type not found");
                                }

                                Log.i(logTag, "MediaPlayerType : " + playerType);
                                // Both initialize branches use the same rect. They differ only in
                                // passing skinView or null as the skin.
                                Rect rect = getViewportRect(playerInfo);
                                if (skinView != null && playerInfo.isActive()) {
                                    currentPlayer.initialize(playerType, rect, skinView, playerView);
                                } else {
                                    currentPlayer.initialize(playerType, rect, null, playerView);
                                }
                                // The key is the session's player id, which equals the fragment id
                                // used for the lookup, so getMediaPlayer finds this player by the
                                // page's id.
                                players.put(playerInfo.getPlayerId(), currentPlayer);

                                Log.v(logTag, "Player added in map are : ");
                                Iterator entries = players.keySet().iterator();
                                while (entries.hasNext()) {
                                    Object key = entries.next();
                                    Log.v(logTag, "player ID : " + key + " and Player: " +
                                            players.get(key));
                                }
                                // Media is loaded only after the player is initialized and stored.
                                loadMediaItems(playerInfo);
                            } catch (Exception e) {
                                Log.e(logTag, "Error:" + e.getMessage());
                                e.printStackTrace();
                            }

                        } else {
                            // For an existing player the current skinView, possibly null, is
                            // applied, the viewport is recomputed from the session, and
                            // loadMediaItems loads the session's media into it.
                            if (currentPlayer != null) {
                                try {
                                    Log.i(logTag,
                                            "ConfigureGui skinView for existing player: " +
                                                    skinView);
                                    currentPlayer.configureGui(skinView);

                                    Log.i(logTag,
                                            "UpdateViewport for existing player: " + getViewportRect(
                                                    playerInfo));
                                    currentPlayer.setViewPort(getViewportRect(playerInfo));

                                    loadMediaItems(playerInfo);
                                } catch (Exception e) {
                                    Log.e(logTag,
                                            "Error while loading existing player:" + e.getMessage());
                                    Log.exception(e);
                                }

                            }

                        }

                    }
                }
            }
        }, this, SystemClock.uptimeMillis());

    }

    /**
     * Also used by scaleMediaView, which then multiplies each side by its zoom factor.
     */
    private Rect getViewportRect(PlayerSession playerInfo) {
        Rect rect = new Rect();
        int[] indices = playerInfo.getIndices();
        if (indices != null) {
            for (int index : indices) {
                Log.i(logTag, "viewport : " + index);
            }
            // The four indices are read as left, top, right, bottom and scaled with
            // Utils.convertSizeToDeviceDependent. A null array or one without exactly four entries
            // yields an empty Rect.
            if (indices.length == 4) {
                rect = new Rect(Utils.convertSizeToDeviceDependent(indices[0], activity),
                        Utils.convertSizeToDeviceDependent(indices[1], activity), Utils
                        .convertSizeToDeviceDependent(indices[2], activity), Utils
                        .convertSizeToDeviceDependent(indices[3], activity));
            } else {
                Log.e(logTag, "viewport is not a valid argument");
            }
        } else {
            Log.e(logTag, "viewport is null");
        }
        // An invalid or missing viewport gives new Rect(), with all four sides 0.
        return rect;

    }

    /**
     * Builds the media list and custom attributes from the PlayerSession, then loads them into
     * currentPlayer. Nothing is loaded if currentPlayer is null.
     */
    private void loadMediaItems(PlayerSession playerInfo) {
        Log.v(logTag, "loadMedia : " + playerInfo.getPlayerId());


        try {
            // Items are paired with genres only when both lists exist and have the same size. For
            // example, 3 items with 3 genres give 3 MediaItemBase objects, while 3 items with 2
            // genres leave this list empty and the raw item list is loaded at the else branch.
            List<MediaItemBase> listItems = new ArrayList();
            if (playerInfo.getGenres() != null && playerInfo.getItems() != null
                    && (playerInfo.getItems().size() == playerInfo.getGenres().size())) {
                Iterator<String> iterator = playerInfo.getItems().iterator();
                Iterator<String> iteratorGenres = playerInfo.getGenres().iterator();
                if (iterator != null && iteratorGenres != null) {
                    while (iterator.hasNext() && iteratorGenres.hasNext()) {
                        listItems.add(new MediaItemBase(iterator.next(), iteratorGenres.next()));
                    }
                }
            }

            // The attributes are read from the session as they are: isLive goes to mAutoPlay,
            // getImageUrl to mSoundTrack and getPpvToken to param1. handleSystemEvents is always
            // TRUE.
            MediaPlayerV1CustomAttrib customAttrib = new MediaPlayerV1CustomAttrib();
            customAttrib.mAutoPlay = playerInfo.isLive();
            customAttrib.mSoundTrack = playerInfo.getImageUrl();
            customAttrib.mSubtitle = playerInfo.getSubtitle();
            customAttrib.param1 = playerInfo.getPpvToken();
            customAttrib.handleSystemEvents = Boolean.TRUE;
            customAttrib.mBookmark = playerInfo.getBookmark();
            if (currentPlayer != null) {
                // The paired list is preferred whenever it has entries; otherwise the plain items
                // are passed, even when they are null.
                if (listItems.size() > 0) {
                    currentPlayer.loadMedia(listItems, customAttrib);
                } else {
                    currentPlayer.loadMedia(playerInfo.getItems(), customAttrib);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Error:" + e.getMessage());
            Log.exception(e);
        }

    }

    @Override
    public void play(String playerID) {

        // Like most page calls below, the player is looked up by id and the call is forwarded. An
        // unknown id is only logged, and any exception is caught and logged, so nothing is thrown
        // back to the page.
        Log.i(logTag, "play() called: ");
        try {

            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                player.play();
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in play()");
            }
        } catch (Exception e) {
            Log.w(logTag, "Error in Play()" + e.getMessage());
        }
    }

    @Override
    public void pause(String playerID) {

        Log.i(logTag, "pause() called: ");
        try {

            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                player.pause();
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in pause()");
            }
        } catch (Exception e) {
            Log.w(logTag, "Error in Pause() " + e.getMessage());
        }
    }

    @Override
    public void hideNativeControls(String playerId) {
        hide(playerId);
    }

    /**
     * The page's new scale moves and sizes every player's view as the page does. The web view's
     * scale holds the screen density, which getViewportRect already applies.
     */
    @Override
    public void scaleMediaView(float value) {

        Log.i(logTag, "scaleMediaView() called: " + value);
        // zoom divides the density out of the page scale because getViewportRect already applied
        // it. For example, a value of 3.0 at density 2.0 gives a zoom of 1.5, so a left edge of
        // 100 becomes 150.
        float zoom = value / activity.getResources().getDisplayMetrics().density;
        // Each player was loaded from its session under the same id.
        for (Map.Entry<String, MediaPlayerV1> entry : players.entrySet()) {
            // The rect is recomputed from the session's indices each time, so repeated scales do
            // not compound.
            Rect rect = getViewportRect(mediaItems.get(entry.getKey()));
            entry.getValue().setViewPort(new Rect(Math.round(rect.left * zoom), Math.round(rect.top * zoom),
                    Math.round(rect.right * zoom), Math.round(rect.bottom * zoom)));
        }
    }

    @Override
    public void showNativeControls(String playerId) {
        show(playerId);
    }

    @Override
    public void remove(String playerID) {

        // A failure inside player.remove() also detaches the skin listeners and unregisters the
        // media receiver.
        Log.i(logTag, "remove() called: Is player ready: ? " + playerReady);
        try {
            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                // removing is set before the call so that a load arriving meanwhile is deferred.
                // It is not set when the id is unknown.
                removing = true;
                player.remove();
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in remove()");
            }
        } catch (Exception e) {
            if (skinView != null) {
                skinView.unregisterListeners();
            }
            if (receiverRegistered && mediaEventReceiver != null) {
                Log.d(logTag, "Unregistering AVOD listener");
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(mediaEventReceiver);
                receiverRegistered = false;
            }
            Log.w(logTag, "Error in remove()" + e.getMessage());
        }
    }

    @Override
    public void hide(String playerID) {

        Log.i(logTag, "hide() called: ");
        try {
            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                player.hide();
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in hide()");
            }
        } catch (Exception e) {
            Log.w(logTag, "Error in hide()" + e.getMessage());
        }
    }

    @Override
    public void show(String playerID) {

        Log.i(logTag, "show() called: ");
        try {
            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                player.show();
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in show()");
            }
        } catch (Exception e) {
            Log.w(logTag, "Error in show() " + e.getMessage());
        }
    }

    @Override
    public void stop(String playerId) {

        Log.i(logTag, "stop() called: ");
        try {
            MediaPlayerV1 player = getMediaPlayer(playerId);
            if (player != null) {
                player.stop();
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerId + " is null in stop()");
            }
        } catch (Exception e) {
            Log.w(logTag, "Error in stop() " + e.getMessage());
        }

    }

    @Override
    public boolean updateViewport(String playerId, int[] indices, String position, int viewportId) {

        // With a player, the indices are applied at once and stored in the session. Without one,
        // they are saved as pending. Either way the method returns false.
        Log.i(logTag, "updateViewport() called: ");
        MediaPlayerV1 player = getMediaPlayer(playerId);
        PlayerSession playerInfo = mediaItems.get(playerId);
        if (player != null) {
            viewportPending = false;
            if (playerInfo != null) {
                // Writing the indices and position name into the session makes later
                // getViewportRect and scaleMediaView use the new values.
                playerInfo.setIndices(indices);
                playerInfo.setViewportName(position);
            }
            setViewportPosition(playerInfo.getViewportPosition());

            // Only exactly four values are applied, converted the same way as in getViewportRect.
            // Other lengths and null are logged and leave the player's viewport as it was.
            viewport = indices;
            if (viewport != null) {
                if (viewport.length == 4) {

                    Log.d(logTag, "viewport in update viewport: ");
                    for (int viewportCord : viewport) {
                        Log.d(logTag, "viewport : " + viewportCord);
                    }

                    Rect rect = new Rect(
                            Utils.convertSizeToDeviceDependent(viewport[0], activity),
                            Utils.convertSizeToDeviceDependent(viewport[1], activity), Utils
                            .convertSizeToDeviceDependent(viewport[2], activity), Utils
                            .convertSizeToDeviceDependent(viewport[3], activity));

                    player.setViewPort(rect);

                    Log.v(logTag,
                            "viewport after scaling: " + rect.left + " , top:  " + rect.top + ", right " + rect.right + ", bottom " + rect.bottom);
                } else {
                    Log.e(logTag, "viewport is not a valid argument");
                }
            } else {
                Log.e(logTag, "viewport is null");
            }

        } else {
            Log.e(logTag,
                    "MediaPlayer " + playerId + " is null in updateViewport(). Save the coordinates");
            viewportPending = true;
            viewportPlayerId = playerId;
            pendingViewport = indices;
            // The position text maps ignoring case, so "FIXED" gives FIXED and any other value
            // gives ABSOLUTE.
            pendingViewportPosition = ViewportPosition.getViewportPosition(position);

        }
        return false;
    }

    /**
     * Sets viewport position to either fixed or absolute
     *
     * @param position new position
     */
    private void setViewportPosition(ViewportPosition position) {
        Log.v(logTag, "setViewportPosition: " + position + ", Current viewport position: " + viewportPosition);
        // The view is moved only when the position differs from the last one, so repeated FIXED
        // requests do not detach and re-add playerView.
        if (position != viewportPosition) {
            viewportPosition = position;
            if (position == ViewportPosition.FIXED) {
                moveToFixedContainer();
            } else {
                moveToAbsoluteContainer();
            }
        }
    }

    /**
     * Moves player view from fixed container to absolute container for absolute video viewport position
     * method will be run on main thread
     */
    private void moveToAbsoluteContainer() {
        if (mainHandler == null) { return; }

        // Already on the main thread, the move runs at once. From any other thread it is posted,
        // because views may only be changed on the thread that owns them.
        if (mainHandler != null && Thread.currentThread() == mainHandler.getLooper().getThread()) {
            doMoveToAbsoluteContainer();
        } else {
            mainHandler.post(new Runnable() {
                @Override public void run() {
                    doMoveToAbsoluteContainer();
                }
            });
        }
    }

    /**
     * Moves player view from fixed container to absolute container for absolute video viewport position
     * method must be run on main thread
     */
    private void doMoveToAbsoluteContainer() {

        // Without either view nothing moves. The view must lose its old parent first, because
        // ViewGroup.addView throws IllegalStateException for a child that already has one.
        if (playerView == null || absoluteContainer == null) { return; }

        // Detach playerView from its current parent
        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }

        ((ViewGroup) absoluteContainer).addView(playerView);
    }

    /**
     * Moves player view from absolute container to fixed container for fixed video viewport position
     * method will be run on main thread
     */
    private void moveToFixedContainer() {
        // Same threading rule as moveToAbsoluteContainer, for the fixed container.
        if (mainHandler == null) { return; }

        if (mainHandler != null && Thread.currentThread() == mainHandler.getLooper().getThread()) {
            doMoveToFixedContainer();
        } else {
            mainHandler.post(new Runnable() {
                @Override public void run() {
                    doMoveToFixedContainer();
                }
            });
        }
    }

    /**
     * Moves player view from absolute container to fixed container for fixed video viewport position
     * method must be run on main thread
     */
    private void doMoveToFixedContainer() {

        // Same detach-then-add order as doMoveToAbsoluteContainer; only the target container
        // differs.
        if (playerView == null || fixedContainer == null) { return; }

        // Detach playerView from its current parent
        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }

        ((ViewGroup) fixedContainer).addView(playerView);
    }

    @Override
    public boolean configureGUI(String playerId, String jsonSkin) {

        Log.i(logTag, "configureGUI() called");

        // skinFile keeps the last real skin string, ignoring null, "" and "null". The session and
        // setSkin receive jsonSkin exactly as given.
        if (jsonSkin != null && !jsonSkin.isEmpty() && !jsonSkin.equalsIgnoreCase("null")) {
            skinFile = jsonSkin;
        }

        Log.v(logTag, "Skinfile: " + skinFile);

        MediaPlayerV1 player = getMediaPlayer(playerId);
        PlayerSession playerInfo = mediaItems.get(playerId);

        // The skin is stored in the session's audio language only when the player exists. setSkin
        // is called with mode 1, so onSkinReady binds the new skin to that player.
        if (player != null) {
            if (playerInfo != null) {
                playerInfo.setAudioLanguage(jsonSkin);
            }
            Log.v(logTag,
                    "configureGUI() calling setSkin. MediaPLayerV1 : " + player);
            skinManager.setSkin(playerId, jsonSkin, this, 1);
        }
        // Returns true in every case, whether or not a player was found.
        return true;
    }

    @Override
    public String[] playlistGetInfo(String playerID) {

        Log.i(logTag, "playlist get info() called: ");
        try {

            MediaPlayerV1 player = getMediaPlayer(playerID);
            // The player's list is copied into a new array that replaces the cached playlist. When
            // no list or no player is available, the previous array is returned, which is null
            // before the first success.
            if (player != null && (player.playlistGetInfo() != null)) {
                ArrayList<String> playList = player.playlistGetInfo();
                String[] tempList = new String[playList.size()];
                for (int i = 0; i < playList.size(); i++) {
                    tempList[i] = playList.get(i);
                }
                playlist = tempList;
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in playlistGetInfo()");
            }
        } catch (Exception e) {
            Log.w(logTag, "Error while getting PlayList " + e.getMessage());
        }
        return playlist;
    }

    @Override
    public int playlistGetCurrentItemIndex(String playerId) {

        Log.i(logTag, "playlistGetCurrentItemIndex() called: ");
        try {
            MediaPlayerV1 player = getMediaPlayer(playerId);
            if (player != null) {
                playlistIndex = player.playlistGetCurrentItemIndex();
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerId + " is null in playlistGetCurrentItemIndex()");
            }
        } catch (Exception e) {
            Log.e(logTag,
                    "Error while getting the playlist current Item index " + e.getMessage());
        }
        // Starts at -1, so a failure before any success returns -1.
        return playlistIndex;
    }

    @Override
    public void playlistAddItemByMediaURI(String playerID, String[] mediaUriList, int index) {

        Log.i(logTag, "playlistAddItemByMediaURI() called: ");
        try {
            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                ArrayList<String> contentURIList = new ArrayList<String>();
                for (String uri : mediaUriList) {
                    contentURIList.add(uri);
                }
                // A negative index uses the overload without a position; 0 or more is passed on as
                // the position. A null mediaUriList throws in the loop above and is only logged.
                if (index < 0) {
                    // No need of index
                    player.playlistAddItemByMediaURI(contentURIList);
                } else {
                    player.playlistAddItemByMediaURI(contentURIList, index);
                }
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in playlistAddItemByMediaURI()");
            }
        } catch (Exception e) {
            Log.e(logTag,
                    "Error while adding an item in playlist using mediaUri " + e.getMessage());
        }

    }

    @Override
    public void playlistRemoveItemByMediaURI(String playerID, String mediaUri) {

        Log.i(logTag, "playlistRemoveItemByMediaURI() called: ");
        try {
            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                player.playlistRemoveItemByMediaURI(mediaUri);
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in playlistRemoveItemByMediaURI()");
            }
        } catch (Exception e) {
            Log.e(logTag, "Error while removing an item from the playlist using mediaUri "
                    + e.getMessage());
        }
    }

    @Override
    public void playlistRemoveItemByIndex(String playerID, int index) {

        Log.i(logTag, "playlistRemoveItemByIndex() called: ");
        try {
            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                player.playlistRemoveItemByIndex(index);
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in playlistRemoveItemByIndex()");
            }
        } catch (Exception e) {
            Log.e(logTag,
                    "Error while removing an item from the playlist using index " + e.getMessage());
        }
    }

    @Override
    public void playlistPlayItemByIndex(String playerID, int index) {

        Log.i(logTag, "playlistPlayItemByIndex() called: ");
        try {
            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                player.playlistPlayItemByIndex(index);
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in playlistPlayItemByIndex()");
            }
        } catch (Exception e) {
            Log.e(logTag,
                    "Error while playing an item in the playlist using index " + e.getMessage());
        }
    }

    @Override
    public void playlistPlayItemByMediaURI(String playerID, String mediaUri) {

        Log.i(logTag, "playlistPlayItemByMediaURI() called: mediaUri" + mediaUri);
        try {
            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                player.playlistPlayItemByMediaURI(mediaUri);
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in playlistPlayItemByMediaURI()");
            }
        } catch (Exception e) {
            Log.e(logTag,
                    "Error while playing an item from the playlist using mediaUri " + e.getMessage());
        }
    }

    @Override
    public void playlistPlayPrevious(String playerID) {

        Log.i(logTag, "playlistPlayPrevious() called: ");
        try {
            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                player.playlistPlayPrevious();
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in playlistPlayPrevious()");
            }
        } catch (Exception e) {
            Log.e(logTag, "Error while playing previous item in the playlist " + e.getMessage());
        }
    }

    @Override
    public void playlistPlayNext(String playerID) {

        Log.i(logTag, "playlistPlayNext() called: ");
        try {
            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                player.playlistPlayNext();
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in playlistPlayNext()");
            }
        } catch (Exception e) {
            Log.e(logTag, "Error while playing next item in the playlist " + e.getMessage());
        }
    }

    @Override
    public double getVolume(String playerId) {

        try {
            if (ShellAppV1.getParentActivity() != null) {
                int volLevel = ((AudioManager) ShellAppV1.getParentActivity()
                        .getSystemService(Context.AUDIO_SERVICE))
                        .getStreamVolume(AudioManager.STREAM_MUSIC);

                Log.v(logTag, "getVolume() called: " + volLevel);
                // getMaxVolume runs first and writes the maximum into volume, then this assignment
                // overwrites it with the ratio. For example, level 6 of a maximum of 15 gives 0.4.
                // Without a parent activity the previous value is returned, -1 before any call.
                volume = (double) volLevel / getMaxVolume();
                Log.v(logTag,
                        "getVolume() called: Volume level after scaling " + volume);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error while getting Volume " + e.getMessage());
        }
        return volume;

    }

    @Override
    public double getMaxVolume() {

        Log.v(logTag, "getMaxVolume() called:");
        try {

            if (ShellAppV1.getParentActivity() != null) {
                int volume = ((AudioManager) ShellAppV1.getParentActivity()
                        .getSystemService(Context.AUDIO_SERVICE))
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Log.e(logTag, "Getting Max Volume " + volume);
                // Writes the maximum into the volume field, and that value is what this method
                // returns. Without a parent activity the field is returned unchanged.
                this.volume = volume;
            }
        } catch (Exception e) {
            Log.e(logTag, "Error while getting Volume " + e.getMessage());
        }
        return volume;
    }

    @Override
    public boolean setVolume(String playerId, double volLeval) {

        try {
            // The fraction is scaled by the maximum and truncated toward zero. For example, 0.5 of
            // 15 gives 7, and 1.2 of 15 gives 18, which the next step caps at 15.
            int scaledVolume = (int) (volLeval * getMaxVolume());

            if (ShellAppV1.getParentActivity() != null) {
                AudioManager audioManager = (AudioManager) ShellAppV1.getParentActivity()
                        .getSystemService(Context.AUDIO_SERVICE);

                // The flags argument is 0, so FLAG_SHOW_UI is not set and no volume panel is
                // requested. true is returned only when a parent activity was there to set the
                // volume on.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, scaledVolume >
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) :
                        scaledVolume, 0);
                Log.i(logTag,
                        "setVolume() called: Volume Level after scaling " + scaledVolume);
                return true;
            }
        } catch (Exception e) {
            Log.e(logTag, "Error while getting Volume " + e.getMessage());
        }
        return false;
    }

    @Override
    public long getCurrentTime(String playerId) {

        try {
            MediaPlayerV1 player = getMediaPlayer(playerId);
            if (player != null) {
                currentTime = player.getCurrentTime();
                Log.v(logTag,
                        "mCurrentTime in current Time " + currentTime);
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerId + " is null in getCurrentTime()");
            }
        } catch (Exception e) {
            Log.e(logTag,
                    "Error while playing an item in the playlist using index " + e.getMessage());
        }
        // The time and duration getters return the last value read, 0 before any success, when the
        // player is missing or throws.
        return currentTime;
    }

    @Override
    public long getDuration(String playerId) {

        try {
            MediaPlayerV1 player = getMediaPlayer(playerId);
            if (player != null) {
                duration = player.getDuration();
                Log.v(logTag,
                        "duration in getDuration() " + duration);
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerId + " is null in getDuration()");
            }
        } catch (Exception e) {
            Log.e(logTag,
                    "Error while playing an item in the playlist using index " + e.getMessage());

        }
        return duration;
    }

    @Override
    public void seek(String playerId, int timeInSeconds) {

        try {
            MediaPlayerV1 player = getMediaPlayer(playerId);
            if (player != null) {

                Log.v(logTag,
                        "Final time to seek:" + timeInSeconds);
                player.seek(timeInSeconds);
            } else {
                Log.e(logTag, "MediaPlayer " + playerId + " is null in seek()");
            }
        } catch (Exception e) {
            Log.w(logTag, "Error in seek(): " + e.getMessage());
            // The exception's message, not its class, is compared ignoring case. Only a match
            // records the player id and position, in seconds, of the failed seek.
            if ("IllegalStateException".equalsIgnoreCase(e.getMessage())) {
                seekFailed = true;
                seekPlayerId = playerId;
                seekPosition = timeInSeconds;
            }
        }
    }

    @Override
    public String getDisplayState(String playerId) {

        try {
            MediaPlayerV1 player = getMediaPlayer(playerId);
            if (player != null) {
                String state = player.getDisplayState();
                // The full-screen type is reported as "absolute", and any other state is
                // lowercased. For example, a state "Normal" is returned as "normal". A failure
                // returns the last value, null at first.
                displayState = (state.equalsIgnoreCase(MediaPlayerFullScreenType.FULL_SCREEN
                        .getScreenType()) ?
                        ViewportPosition.ABSOLUTE.name() :
                        state).toLowerCase();
                Log.v(logTag,
                        "getDisplayState() called:" + displayState);
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerId + " is null in getDisplayState()");
            }
        } catch (Exception e) {
            Log.w(logTag, "Error in getDisplayState()" + e.getMessage());
        }
        return displayState;
    }

    @Override
    public boolean requestFullScreen(String playerId) {

        Log.v(logTag, "requestFullScreen() called:");
        try {
            MediaPlayerV1 player = getMediaPlayer(playerId);
            if (player != null) {
                Log.i(logTag, "change oreination after requestFullScreen()");
                player.requestFullScreen();
                Log.i(logTag, "requestFullScreen() in AVOD completes.");

                // true only when a player was found and the call did not throw; otherwise the
                // result is false.
                return true;
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerId + " is null in requestFullScreen()");
            }
        } catch (Exception e) {
            Log.w(logTag, "Error in requestFullScreen()" + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean cancelFullScreen(String playerId) {

        Log.v(logTag, "cancelFullScreen() called:");
        try {
            MediaPlayerV1 player = getMediaPlayer(playerId);
            if (player != null) {
                player.cancelFullScreen();
                return true;
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerId + " is null in cancelFullScreen()");
            }
        } catch (Exception e) {
            Log.w(logTag, "Error in cancelFullScreen()" + e.getMessage());
        }
        return false;
    }

    @Override
    public String getSoundTrack(String playerID) {

        // An unknown id or a failure returns the empty string instead of null. getSubtitle below
        // works the same way.
        String soundTrack = "";
        try {
            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                soundTrack = player.getSoundTrack();
                Log.v(logTag,
                        "getSoundTrack() called: language code returned: " + soundTrack);
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in getSoundTrack()");
            }
        } catch (Exception e) {
            Log.e(logTag, "Error while getting Soundtrack. " + e.getMessage());
        }
        return soundTrack;
    }

    @Override
    public void setSoundTrack(String playerID, String lang) {

        try {
            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                Log.v(logTag,
                        "setSoundTrack() called with language code: " + lang);
                player.setSoundTrack(lang);
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in setSoundTrack()");
            }
        } catch (Exception e) {
            Log.e(logTag, "Error while setting Soundtrack. " + e.getMessage());
        }
    }

    @Override
    public String getSubtitle(String playerID) {

        String subtitle = "";
        try {
            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                subtitle = player.getSubtitle();
                Log.v(logTag,
                        "getSubtitle() called: subtitle code returned: " + subtitle);
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in getSubtitle()");
            }
        } catch (Exception e) {
            Log.e(logTag, "Error while getting Subtitle. " + e.getMessage());
        }
        return subtitle;
    }


    @Override
    public void setSubtitle(String playerID, String subtitle) {

        try {
            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                Log.v(logTag,
                        "setSubtitle() called with subtitle code: " + subtitle);
                player.setSubtitle(subtitle);

            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in setSubtitle()");
            }
        } catch (Exception e) {
            Log.e(logTag, "Error while setting Subtitle. " + e.getMessage());
        }
    }

    @Override
    public void playlistSetRepeatMode(String playerID, String repeatMode) {

        try {
            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                Log.v(logTag,
                        "playlistSetRepeatMode() called with repeat mode: " + repeatMode);
                // The mode text must parse as an int. A value such as "all" throws
                // NumberFormatException, which is only logged, and the player's repeat mode stays
                // unchanged.
                player.playlistSetRepeatMode(Integer.parseInt(repeatMode));
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in playlistSetRepeatMode()");
            }
        } catch (Exception e) {
            Log.e(logTag, "Error while setting repeat mode. " + e.getMessage());
        }
    }

    @Override
    public int playlistGetRepeatMode(String playerID) {

        // Without a player, or on failure, repeat mode is reported as 0, shuffle as false and the
        // bookmark as null.
        int repeatMode = 0;
        try {
            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                repeatMode = player.playlistGetRepeatMode();
                Log.v(logTag,
                        "playlistGetRepeatMode() called: repeat mode: " + repeatMode);
                return repeatMode;
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in playlistSetRepeatMode()");
            }
        } catch (Exception e) {
            Log.e(logTag, "Error while setting repeat mode. " + e.getMessage());
        }
        return repeatMode;
    }

    @Override
    public void playlistSetShuffleMode(String playerID, boolean shuffleMode) {

        try {
            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                Log.v(logTag,
                        "playlistSetShuffleMode() called with shuffle mode: " + shuffleMode);
                player.playlistSetShuffleMode(shuffleMode);
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in playlistSetShuffleMode()");
            }
        } catch (Exception e) {
            Log.e(logTag, "Error while setting shuffle mode. " + e.getMessage());
        }
    }

    @Override
    public boolean playlistGetShuffleMode(String playerID) {

        boolean shuffleMode = false;
        try {
            MediaPlayerV1 player = getMediaPlayer(playerID);
            if (player != null) {
                shuffleMode = player.playlistGetShuffleMode();
                Log.v(logTag,
                        "playlistGetShuffleMode() called: shuffle mode: " + shuffleMode);
                return shuffleMode;
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerID + " is null in playlistGetShuffleMode()");
            }
        } catch (Exception e) {
            Log.e(logTag, "Error while setting repeat mode. " + e.getMessage());
        }
        return shuffleMode;
    }

    @Override
    public MediaPlayerV1.Bookmark getBookmark(String playerId) {

        MediaPlayerV1.Bookmark bookmark = null;
        try {

            MediaPlayerV1 player = getMediaPlayer(playerId);
            if (player != null) {
                Log.v(logTag, "getBookmark: " + playerId);
                bookmark = player.createBookmark();
                return bookmark;
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerId + " is null in getBookmark()");
            }
        } catch (Exception e) {
            Log.e(logTag, "Error while getting bookmark. " + e.getMessage());
        }
        return bookmark;
    }

    @Override
    public void playlistPlayItemByBookmark(String playerId, MediaPlayerV1.Bookmark bookmark) {

        Log.i(logTag, "playlistPlayItemByBookmark() called: ");
        try {
            MediaPlayerV1 player = getMediaPlayer(playerId);
            if (player != null) {
                player.playlistPlayItemByBookmark(bookmark);
            } else {
                Log.e(logTag,
                        "MediaPlayer " + playerId + " is null in playlistPlayItemByBookmark()");
            }
        } catch (Exception e) {
            Log.e(logTag,
                    "Error while playing an item in the playlist using bookmark " + e.getMessage());
        }
    }

    @Override
    public void reset() {

        // Like destroy, but the system event receiver stays registered. The media receiver is
        // unregistered whether or not it was registered.
        Log.v(logTag, "reset() called:");
        if (skinView != null) {
            skinView.unregisterListeners();
        }
        Iterator<Map.Entry<String, MediaPlayerV1>> iterator = players.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MediaPlayerV1> pairs = iterator.next();
            try {
                pairs.getValue().remove();
            } catch (Exception e) {
                Log.e(logTag, "Removing player :" + pairs.getKey());
            }
            // Entries are dropped even when remove() throws, so players ends up empty.
            iterator.remove();
        }
        Log.d(logTag, "Unregistering receiver during reset.");
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mediaEventReceiver);
        receiverRegistered = false;
        releaseResources();

    }

    /**
     * Clears cached state and the callback handler. The receivers stay, so that loads after a
     * reset register the media events again.
     */
    private void releaseResources() {

        viewport = null;
        playlist = null;
        receiverRegistered = false;
        currentMedia = null;
        if (callbackHandler != null) {
            // Drops the onInitServiceComplete runnables that are still queued, because they were
            // posted with this instance as token.
            callbackHandler.removeCallbacksAndMessages(this);
        }
        callbackHandler = null;

    }

    private MediaPlayerV1 getMediaPlayer(String playerId) {

        Log.v(logTag, "Getting requested media player from map. ");
        Log.v(logTag,
                "Player id: " + playerId + " and player : " + players.get(playerId));
        // Returns null for any id not stored by onInitServiceComplete, which is how every
        // forwarding method detects an unknown or not-yet-ready player.
        if (players.containsKey(playerId)) {
            return players.get(playerId);
        } else {
            return null;
        }
    }

    public final Map<String, String> getSubtitleList(String playerId) {

        Log.v(logTag, "Getting requested subtitleList for player: " + playerId
                + " from map. ");
        // Returns the map stored for this id, or null when there is none. getSoundtrackList works
        // the same way.
        if (subtitleLists.containsKey(playerId)) {
            return subtitleLists.get(playerId);
        } else {
            return null;
        }
    }

    public final Map<String, String> getSoundtrackList(String playerId) {

        Log.v(logTag, "Getting requested soundtrack for player: " + playerId
                + " from map. ");
        if (soundtrackLists.containsKey(playerId)) {
            return soundtrackLists.get(playerId);
        } else {
            return null;
        }
    }

    /**
     * Dismisses the skin view popups when the device orientation changes.
     */
    @Override
    public void orientationChange() {

        Log.v(logTag, "orientationChange()");
        // Popups are dismissed only while the parent activity exists and is not finishing.
        if (skinView != null && ShellAppV1.getParentActivity() != null && !ShellAppV1
                .getParentActivity().isFinishing()) {
            skinView.dismissPopups();
        }
    }

    public final void dispatchVolumeChange(int newLevel) {

        Log.i(logTag, "Event recieved: VOLUME_CHANGE, newLevel: " + newLevel);
        // The event goes to the page once for each stored player id with null data; newLevel
        // itself is only logged.
        Iterator entries = players.keySet().iterator();
        while (entries.hasNext()) {
            Object key = entries.next();
            jsCallbacks.onDispatchEvent((String) key, MediaPlayerV1Events.VOLUME_CHANGE.name(), null);
        }
    }

    @Override
    public void setVideoFullScreenMode(VideoFullScreenOrientationMode orientationMode) {
        // Only stored here; changeOrientation and revertOrientation read it later.
        this.orientationMode = orientationMode;
        Log.v(logTag, " setVideoPlaybackOrientationMode called: orientationMode : " + orientationMode);
    }

    @Override
    public void onInitServiceFailed(String serviceId, InFlight.Error code) {
        // Only logged. The session stays in mediaItems, and no player is stored for it.
        Log.e(logTag, "Service " + serviceId + " failed to initialize");
    }

    /**
     * Leaves full screen and restores the sensor orientation if the orientation was forced to landscape.
     */
    void revertOrientation(String playerId) {
        Log.v(logTag, "RevertOrientation called: ");
        // Acts only when changeOrientation forced landscape under FULL_SCREEN_LANDSCAPE. The full
        // screen is cancelled first, then the orientation is released.
        if (orientationChanged == 1
                && orientationMode == VideoFullScreenOrientationMode.FULL_SCREEN_LANDSCAPE) {
            cancelFullScreen(playerId);
            // Portrait is requested before sensor, so the activity is first asked for portrait and
            // only then left to follow the device.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Sends the MEDIA_DISPLAY_STATE_CHANGE event with the full screen or normal display state.
     */
    void sendDisplayStateChange(boolean fullScreen) {
        Bundle bundle = new Bundle();
        if (fullScreen) {
            bundle.putString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_MEDIA_DISPLAY_STATE.getKeyName(),
                    MediaPlayerFullScreenType.FULL_SCREEN.getScreenType());
        } else {
            bundle.putString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_MEDIA_DISPLAY_STATE.getKeyName(),
                    MediaPlayerFullScreenType.NORMAL.getScreenType());
        }
        // The state travels as a Bundle string through ShellAppEventSender, holding the
        // FULL_SCREEN or NORMAL screen type.
        ShellAppEventSender.broadcastEvent(ShellAppV1Events.MEDIA_DISPLAY_STATE_CHANGE.name(), bundle, activity);
    }

    /**
     * Forces landscape orientation for full screen playback when the device is in portrait.
     */
    void changeOrientation() {
        Log.v(logTag, "ChangeOrientation called: " + orientationMode);
        // Landscape is forced only when the device is currently in portrait and the mode is
        // FULL_SCREEN_LANDSCAPE. In landscape nothing changes and orientationChanged keeps its
        // value.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && orientationMode == VideoFullScreenOrientationMode.FULL_SCREEN_LANDSCAPE) {
            Log.v(logTag, "ChangeOrientation called ..1: ");
            orientationChanged = 1;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * A video gone full screen: landscape, as the full-screen mode asks, and the host is told.
     */
    void changeToFullScreenOrientation() {
        changeOrientation();
        sendDisplayStateChange(true);
    }

    /**
     * A video that has finished hands the screen back to the app: its orientation, and the host is
     * told.
     */
    void changeToAPPStateWhenPlayingFinish(String playerId) {
        revertOrientation(playerId);
        sendDisplayStateChange(false);
    }

    /**
     * Out of full screen (allowed false), a landscape that changeOrientation() forced is given up
     * and the screen turns with the device again.
     */
    void changeOrientationAllowedWhenPlayingFinish(boolean allowed) {
        // Acts only when allowed is false and landscape was forced. Resetting the flag to 0 keeps
        // a second call from requesting sensor again.
        if (!allowed && orientationChanged == 1) {
            orientationChanged = 0;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Keeps the orientation that the app asked for before its first content was ready.
     */
    void changeOrientationAllowedWhenContentReady() {
        // Only the first call records the requested orientation. Later calls keep that value until
        // restoreOrientationSettings clears it.
        if (appOrientation == null) {
            appOrientation = activity.getRequestedOrientation();
        }
    }

    /**
     * Once no player is left, the app's own orientation comes back.
     */
    void restoreOrientationSettings() {
        // Restores only when no players remain and an orientation was recorded. Clearing it lets
        // the next changeOrientationAllowedWhenContentReady record afresh.
        if (players.isEmpty() && appOrientation != null) {
            activity.setRequestedOrientation(appOrientation);
            appOrientation = null;
        }
    }

    /**
     * Takes the players' views and their skin out of the page once the last player is gone.
     */
    void removeNativeViews() {
        // Posted to the main looper because it changes views. Only a playerView that is a
        // ViewGroup has its children removed.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerView instanceof ViewGroup) {
                    ((ViewGroup) playerView).removeAllViews();
                }
            }
        });
    }

    /**
     * A keyboard that a page's field opened goes away before the next player loads.
     */
    void hideVirtualKeyboardIfVisible() {
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window's decor view token is used, so the call does not depend on which field has
        // focus. The flags argument is 0.
        if (keyboard != null && activity.getWindow() != null) {
            keyboard.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void pauseVODPlayer() {

    }

    /**
     * The two ways playerView can be placed: ABSOLUTE in absoluteContainer and FIXED in
     * fixedContainer.
     */
    public enum ViewportPosition {
        ABSOLUTE, FIXED;

        /**
         * @param value String representation of viewport position
         * @return Corresponding viewport position enum
         */
        public static ViewportPosition getViewportPosition(String value) {
            // "fixed" in any case gives FIXED; every other string gives ABSOLUTE.
            ViewportPosition viewportPosition = ABSOLUTE;
            if (value.equalsIgnoreCase("fixed")) {
                viewportPosition = FIXED;
            }
            return viewportPosition;
        }

        public static String getViewportPosition(ViewportPosition viewportPosition) {
            // Only ABSOLUTE maps to "absolute". FIXED and null both give "fixed".
            String stringForm = "fixed";
            if (viewportPosition == ABSOLUTE) {
                stringForm = "absolute";
            }
            return stringForm;
        }
    }

}
