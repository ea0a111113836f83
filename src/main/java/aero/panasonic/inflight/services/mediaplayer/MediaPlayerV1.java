/*
 * Wraps a MediaPlayerController in a retained, viewless Android fragment that an activity finds or
 * creates by tag through initService, which reports the fragment through an IInFlightCallback.
 * onCreate either reuses an AOD controller registered under the fragment's id with
 * IfeAodServiceConnection or builds a new controller and SkinManager. The initialize overloads
 * validate the player type and parent container, choose a control view or skin JSON, set up the
 * controller, and register AOD controllers with the service connection. Most public methods
 * forward to the controller behind a null check. onStop and onResume pause non-AOD playback in the
 * background and restart it in the foreground through the controller's shared osPauseState flag.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.IInFlightCallback;
import aero.panasonic.inflight.services.InFlight;
import aero.panasonic.inflight.services.InFlightServices;
import aero.panasonic.inflight.services.media.MediaItemBase;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.ServiceUtil;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Headless fragment: onCreateView returns null, so the player's UI lives in the parent container
 * handed to initialize. setRetainInstance(true) in onCreate keeps this instance and its controller
 * across configuration changes.
 */
public class MediaPlayerV1 extends Fragment {

    private static final String TAG = MediaPlayerV1.class.getSimpleName();
    /**
     * Passed to InFlight.checkCompatibility in initService; when that check returns false,
     * initService stops before any fragment is created.
     */
    public static final String SDK_VERSION = "03.91.00.1";
    /**
     * Controller that nearly every public method delegates to; it is null before onCreate and
     * after onDestroy, and most delegating methods then return a fixed default instead of calling
     * it.
     */
    private MediaPlayerController mediaController;
    /**
     * Built-in control widget, created only by the two initialize overloads without a skin string,
     * and only when the caller passes no skin layout.
     */
    private MediaControlWidgets nativeSkinView;
    /**
     * Id of the parent container from the last successful initialize; it stays -1 until then, and
     * onCreateView reattaches the anchor view only when it is non-negative.
     */
    private int parentContainerId = -1;
    /**
     * Type accepted by the last initialize call; type decisions elsewhere ask the controller
     * through getMediaPlayerType instead.
     */
    private MediaPlayerType playerType;
    /**
     * Tag from the "fragmentID" argument, read in onCreate; it also keys the controller registered
     * with IfeAodServiceConnection and finds this fragment again in remove.
     */
    private String fragmentId;
    private SkinManager skinManager;
    /**
     * Set by the public pause() and cleared by play(); while it is true, onResume does not restart
     * playback, so an app-requested pause survives a trip to the background.
     */
    private boolean pauseRequested = false;
    /**
     * Activity captured in onCreate and refreshed in onCreateView; cleared in onDestroy, after
     * which onStop and remove skip their activity-dependent work.
     */
    protected Activity mSelf;
    /**
     * Application context used for the controller, skin manager, service binding and asset
     * reading, so none of them hold the activity.
     */
    private Context appContext;
    private IfeAodServiceConnection ifeAodConnection = null;
    /**
     * Read in onResume to decide whether the screen is interactive before auto-resuming.
     */
    private PowerManager powerManager;
    // Fragments whose add transaction has been committed but not yet executed, per fragment manager.
    private static final Map<FragmentManager, Map<String, MediaPlayerV1>> pendingFragments = new WeakHashMap<FragmentManager, Map<String, MediaPlayerV1>>();

    /**
     * Finds or creates the fragment tagged fragmentId on the activity's fragment manager and hands
     * it to callback.onInitServiceComplete. A null or empty id reports ERROR_SERVICE_INTERNAL
     * through onInitServiceFailed instead, and each path skips the callback when it is null. When
     * the activity is finishing, a new fragment is neither added nor reported.
     */
    public static void initService(final Activity context, final String fragmentId, final IInFlightCallback callback, InFlight inFlight) {

        final String serviceName = InFlightServices.MEDIA_PLAYER_V1_SERVICE.getServiceName();

        // A null InFlight is replaced by a new instance, so the compatibility check always runs.
        if (inFlight == null) {
            inFlight = new InFlight();
        }
        // An incompatible SDK ends the call here; whatever the callback hears in that case comes
        // from checkCompatibility.
        if (!inFlight.checkCompatibility(context, serviceName, SDK_VERSION, callback)) {
            return;
        }

        // Only real seatback hardware skips preloading; any other device, including the seatback
        // emulator, loads the native library here unless NativeLibraryLoader reports it as already
        // loaded.
        if(ServiceUtil.isOnSeatback(context) && !ServiceUtil.isSeatbackEmulator(context)) {
            // do nothing basically here
        }else{

            // preloading the native library
            if (NativeLibraryLoader.isLoaded()) {
                Log.v(TAG," do nothing " );
            } else {
                Log.v(TAG," startPreload " );
                NativeLibraryLoader.load(context);
            }

        }


        // The same manager serves the lookup, the add transaction and the posted runnable, so all
        // three refer to one fragment set.
        final FragmentManager fragmentManager = context.getFragmentManager();

        //Checking the fragment id
        if ((fragmentId != null) && !fragmentId.isEmpty()) {

            //Check whether the fragment is already present
            final MediaPlayerV1 pendingFragment = getPendingFragment(fragmentManager, fragmentId);
            // A pending entry is checked before findFragmentByTag because a committed add is not
            // found by tag until its transaction has executed. Without this, two initService calls
            // with one id in the same main-thread message would add two fragments.
            final MediaPlayerV1 existingFragment = pendingFragment != null ? pendingFragment : (MediaPlayerV1) fragmentManager.findFragmentByTag(fragmentId);
            if (existingFragment == null) {
                Log.d(TAG, "Creating MediaPlayerV1 instance " + fragmentId);
                final MediaPlayerV1 newFragment = new MediaPlayerV1();
                final Bundle data = new Bundle();
                // The id travels in the arguments Bundle under "fragmentID", which is the key
                // onCreate reads.
                data.putString("fragmentID", fragmentId);
                newFragment.setArguments(data);

                // When the activity is finishing, the method adds nothing and the callback is
                // never called.
                if (!context.isFinishing()) {

                    // commitAllowingStateLoss lets the add go through even after the activity has
                    // saved its state; the transaction itself runs later on the main thread.
                    fragmentManager.beginTransaction().add(newFragment, fragmentId).commitAllowingStateLoss();
                    // Recorded as pending right after the commit, so a repeat call before the
                    // posted runnable runs reuses this fragment instead of creating another.
                    setPendingFragment(fragmentManager, fragmentId, newFragment);

                    // Posted to the main looper so the callback fires after the current message
                    // finishes. For example, two quick calls with id "p1" create one fragment, and
                    // both callbacks arrive after its add has executed, in call order.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The pending entry is cleared first, even when the activity is
                            // finishing; once the transactions execute, findFragmentByTag finds
                            // the fragment instead.
                            setPendingFragment(fragmentManager, fragmentId, null);
                            if (context != null && !context.isFinishing()) {
                                // Activity.isDestroyed exists only from API 17, so older releases
                                // execute pending transactions without that check.
                                if(Build.VERSION.SDK_INT > 16) {

                                    if(!context.isDestroyed()) {

                                        // Running the add now moves the fragment through onCreate,
                                        // so its controller exists before the callback receives
                                        // it.
                                        fragmentManager.executePendingTransactions();
                                    }

                                } else {

                                    fragmentManager.executePendingTransactions();
                                }

                                // The callback runs only when the activity is not finishing;
                                // otherwise the caller hears nothing.
                                if (callback != null) {
                                    callback.onInitServiceComplete(newFragment, serviceName);
                                }
                            }
                        }
                    });


                }

            } else {
                //Fragment was created previously, so report it directly.
                if (callback != null) {
                    // A fragment that already exists is reported synchronously, while a new or
                    // still pending one is reported from a posted runnable.
                    if (pendingFragment != null) {
                        // A still-pending fragment is reported from a later main-thread message,
                        // which runs after the first caller's runnable has executed the add. It is
                        // skipped when the activity is finishing by then.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (!context.isFinishing()) {
                                    callback.onInitServiceComplete(existingFragment, serviceName);
                                }
                            }
                        });
                    } else {
                        // An executed fragment is already fully created, so it can be reported on
                        // the caller's thread right away.
                        callback.onInitServiceComplete(existingFragment, InFlightServices.MEDIA_PLAYER_V1_SERVICE.getServiceName());
                    }
                }

            }

        } else if (callback != null) {

            // Reached only for a null or empty id; without a callback the failure goes unreported.
            callback.onInitServiceFailed(serviceName, InFlight.Error.ERROR_SERVICE_INTERNAL);
        }

    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Connects this fragment to a controller. A controller registered under fragmentId with a
     * connected IfeAodServiceConnection is reused when its type is AOD; otherwise a new
     * MediaPlayerController and SkinManager are built. Both paths end with the skin manager linked
     * to this fragment and to the controller.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        // Missing arguments leave an empty id, which then keys controller lookup and registration.
        fragmentId = getArguments() != null ? getArguments().getString("fragmentID") : "";
        mSelf = getActivity();
        powerManager = (PowerManager) mSelf.getSystemService(Context.POWER_SERVICE);

        // Connection state is read right after binding; when isConnected is still false, the reuse
        // branch is skipped and a new controller is built.
        IfeAodServiceConnection.bindToService(appContext);
        ifeAodConnection = IfeAodServiceConnection.getInstance();
        boolean isRegistered = false;
        if (ifeAodConnection != null && ifeAodConnection.isConnected() && mediaController == null) {
            Log.v(TAG, "Retrieving registered MediaController client for "+fragmentId+ifeAodConnection.getMediaController(fragmentId));
            if (ifeAodConnection.getMediaController(fragmentId) != null) {
                mediaController = ifeAodConnection.getMediaController(fragmentId);
                // A registered controller of another type is assigned here, but isRegistered stays
                // false, so the next block replaces it with a new controller.
                isRegistered = isAodType(mediaController.getMediaPlayerType());
            }
        }
        if (!isRegistered) {
            Log.v(TAG, "Creating new MediaController client for " + fragmentId);
            mediaController = new MediaPlayerController(appContext, fragmentId);
            skinManager = new SkinManager(appContext);
        }
        // The reuse path built no SkinManager, so one is created here.
        if (skinManager == null) {
            skinManager = new SkinManager(appContext);
        }
        skinManager.setMediaPlayer(this);
        mediaController.setSkinManager(skinManager);
        Log.v(TAG, "mMyMediaController= " + mediaController + "; mSkinManager=" + skinManager);
        // Retaining the instance skips onDestroy and onCreate across configuration changes, so the
        // controller and playback survive rotation.
        setRetainInstance(true);
    }

    /**
     * Returns no view. Its work is to reattach the controller's anchor to the parent container
     * from an earlier initialize, looked up by id in the current activity, as happens when a
     * retained fragment gets a new activity after rotation.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView in MPV1");

        // Refreshed so mSelf points at the new activity after a configuration change.
        mSelf = getActivity();

        if (parentContainerId >= 0) {
            final View parentView = getActivity().findViewById(parentContainerId);
            if (parentView != null) {
                Log.d(TAG, "View in MPV1: " + parentView.getId());
                Log.d(TAG, "View in MPV1: " + parentView);
                Log.v(TAG, "Setting ParentView from onCreateView in MPV1");

                if(mediaController != null) {
                    mediaController.attachAnchorView(parentView);
                }
            }
        }

        return null;
    }

    /**
     * Pauses non-AOD playback when the activity stops for a reason other than a configuration
     * change, so rotation never pauses the player. The pause is marked as caused by the OS, which
     * is the signal onResume uses to restart.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mSelf == null) {
            return;
        }
        // isChangingConfigurations is true during rotation; the retained fragment keeps playing
        // through it.
        if (mSelf.isChangingConfigurations()) {
            return;
        } else {
            if (mediaController != null && mediaController.osPauseState != null) {
                try {
                    // AOD players keep playing in the background; the controller's int playerType
                    // is compared with the AOD enum's int value.
                    if (mediaController.playerType != MediaPlayerType.AOD.getMediaPlayerType() &&  mediaController.isInPlaybackState()){
                        Log.v(TAG, "Activity pushed to background, pause the player. "+mediaController.playerType);
                        // The flag is set before pausing so onResume can tell this pause from one
                        // requested through the public pause().
                        mediaController.osPauseState.setPausedByOS(true);
                        mediaController.forcePlayState();
                        mediaController.pause();
                    }
                } catch (Exception e) {
                    // Failures are logged rather than thrown, so a lifecycle callback never raises
                    // an exception.
                    Log.exception(e);
                }
            }
        }
    }

    /**
     * Restarts playback only when every condition holds: the pause came from onStop, the screen is
     * interactive, the player is not AOD, no app pause was requested, and the controller's state
     * value is 4016. The OS-pause flag is cleared whenever the first two hold, even if playback
     * does not restart.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mediaController != null && mediaController.osPauseState != null) {
            try {
                boolean isScreenInteractive;
                // PowerManager.isInteractive exists from API 20 (KITKAT_WATCH); older releases use
                // isScreenOn.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    isScreenInteractive = powerManager.isInteractive();
                } else {
                    isScreenInteractive = powerManager.isScreenOn();
                }
                Log.v(TAG, "resume the player, mPauseAPI = " + pauseRequested + ", isPausedByOS = " + mediaController.osPauseState.isPausedByOS() + ", isScreenInteractive() = " + isScreenInteractive + ", MediaPlayerState.ACTIVATED = "+((4016 == mediaController.getPlayerStateValue())));
                // With the screen not interactive the flag stays set, so a later onResume can
                // still restart playback.
                if (mediaController.osPauseState.isPausedByOS() && isScreenInteractive) {
                    mediaController.osPauseState.setPausedByOS(false);
                    if (mediaController.playerType != MediaPlayerType.AOD.getMediaPlayerType() && !pauseRequested && (4016 == mediaController.getPlayerStateValue())) {
                        // When getPlayerState returns 4012, forcePlayState is used instead of
                        // play().
                        if (mediaController.getPlayerState() == 4012){
                            mediaController.forcePlayState();
                        }else {
                            mediaController.play();
                        }
                    }
                }
            } catch (Exception e) {
                Log.exception(e);
            }
        }
    }

    /**
     * After the framework drops this fragment's view, the controller refreshes its controls.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "Destroying the View");
        if (mediaController != null) {
            Log.v(TAG, "Removing View from Parent Container");
            mediaController.refreshControls();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Releases a non-AOD controller. An AOD controller stays registered with
     * IfeAodServiceConnection under fragmentId, where the next onCreate with the same id can pick
     * it up. Fields are cleared afterwards, so the null guards in the public methods take effect.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mediaController != null) {
            try {
                Log.d(TAG, "Calling remove in onDestroy: " + mediaController);
                // The type comes from the controller, which is still set at this point.
                if (!isAodType(getMediaPlayerType())) {
                    mediaController.remove();
                }
            } catch (Exception e) {
                // A failing remove is logged, and the fields below are cleared anyway.
                Log.exception(e);
            }
            Log.d(TAG, "Setting mMyMediaController to null");

            mediaController = null;
            skinManager = null;
            mSelf = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    /**
     * Validates the type and container, then picks the controls: a new MediaControlWidgets when
     * nativeSkinLayout is null, otherwise the caller's layout, linked back to this fragment when
     * it is a BaseMediaPlayerControlWidgets. It then initializes the controller, stores the
     * container id, and registers an AOD controller with the service connection. Invalid input
     * raises MediaPlayerV1Exception before anything changes except the player type.
     */
    public void initialize(final MediaPlayerType PlayerType, final Rect viewPort,
        final View nativeSkinLayout, final ViewGroup parentContainer)
        throws Exception {

        Log.v(TAG, "initialize: PlayerType: " + PlayerType);

        // A null type fails this check as well and throws.
        if ((PlayerType == MediaPlayerType.AOD) ||
            (PlayerType == MediaPlayerType.VOD) ||
            (PlayerType == MediaPlayerType.TV) ||
            (PlayerType == MediaPlayerType.RADIO)
            ) {
            this.playerType = PlayerType;
        } else {
            throw new MediaPlayerV1Exception("IllegalArgumentException: Not a valid MediaPlayerType");
        }

        if (parentContainer == null) {
            throw new MediaPlayerV1Exception("IllegalArgumentException:ParentContainer cannot be null");
        }

        View mediaControls = null;

        Log.v(TAG, "initialise : fragment Id " + fragmentId + "mediaController " + mediaController);

        if (mediaController != null) {
            if (nativeSkinLayout == null) {
                // Time display is enabled only for VOD and AOD; for TV or RADIO the built-in
                // widget is built without it.
                final boolean supportTime = ((PlayerType == MediaPlayerType.VOD) || (PlayerType == MediaPlayerType.AOD)) ? true : false;
                nativeSkinView = new MediaControlWidgets(appContext, supportTime, viewPort);
                nativeSkinView.setMediaPlayer(this);
                mediaControls = nativeSkinView;
            } else {
                Log.v(TAG, "skin before setMediaPlayer: " + nativeSkinLayout);
                if (nativeSkinLayout instanceof BaseMediaPlayerControlWidgets) {
                    ((BaseMediaPlayerControlWidgets) nativeSkinLayout).setMediaPlayer(this);
                }
                mediaControls = nativeSkinLayout;
            }
        }

        try {
            if (mediaController != null) {
                if (parentContainer != null) {

                    Log.v(TAG, "MULTIPLAYER: Initializing mediaController: " + mediaController);
                    mediaController.initializeWithView(
                        PlayerType.getMediaPlayerType(),
                        viewPort,
                        mediaControls,
                        parentContainer);

                    // Recorded only after initializeWithView returns, so a failing initialization
                    // leaves the previous id for onCreateView.
                    parentContainerId = parentContainer.getId();

                    final Activity acti = getActivity();

                    Log.v("In Initialize MPV1", "Activity " + acti + " parentContainer " + parentContainerId);
                }

            }

        } catch (MediaPlayerV1Exception e) {
            // Controller exceptions are logged and rethrown unchanged; other exception types
            // propagate without this log.
            Log.exception(e);
            throw e;
        }

        //Setting global mediaplayer instance
        if (isAodType(PlayerType)) {
            Log.v(TAG, "Register MediaController client");
            IfeAodServiceConnection.bindToService(appContext);
            ifeAodConnection = IfeAodServiceConnection.getInstance();
            if (ifeAodConnection != null) {
                Log.v(TAG, "Registering MediaController client");
                ifeAodConnection.registerController(mediaController, fragmentId);
            }
    }
    }


    /**
     * Same flow as the ViewGroup overload, but the parent is any View; Java picks the overload
     * from the argument's static type.
     */
    public void initialize(final MediaPlayerType PlayerType, final Rect viewPort,
        final View cSkinLayout, final View cParentLayout)
            throws Exception {

        Log.v(TAG, "initialize: PlayerType: " + PlayerType);

        if ((PlayerType == MediaPlayerType.AOD) ||
                (PlayerType == MediaPlayerType.VOD) ||
                (PlayerType == MediaPlayerType.TV) ||
                (PlayerType == MediaPlayerType.RADIO)
        ) {
            this.playerType = PlayerType;
        } else {
            throw new MediaPlayerV1Exception("IllegalArgumentException: Not a valid MediaPlayerType");
        }

        if (cParentLayout == null) {
            throw new MediaPlayerV1Exception("IllegalArgumentException:ParentContainer cannot be null");
        }

        View mediaControls = null;

        Log.v(TAG, "initialise : fragment Id " + fragmentId + "mediaController " + mediaController);

        if (mediaController != null) {
            // With no caller skin, the built-in widget is used, with time display only for VOD and
            // AOD.
            if (cSkinLayout == null) {
                final boolean supportTime = ((PlayerType == MediaPlayerType.VOD) || (PlayerType == MediaPlayerType.AOD)) ? true : false;
                nativeSkinView = new MediaControlWidgets(appContext, supportTime, viewPort);
                nativeSkinView.setMediaPlayer(this);
                mediaControls = nativeSkinView;
            } else {
                Log.v(TAG, "skin before setMediaPlayer: "+cSkinLayout);
                if (cSkinLayout instanceof BaseMediaPlayerControlWidgets) {
                    ((BaseMediaPlayerControlWidgets) cSkinLayout).setMediaPlayer(this);
                }
                mediaControls = cSkinLayout;
            }
        }

        try {
            if (mediaController != null) {
                if (cParentLayout != null) {

                    Log.v(TAG, "MULTIPLAYER: Initializing mediaController: " + mediaController);
                    mediaController.initializeWithView(
                            PlayerType.getMediaPlayerType(),
                            viewPort,
                            mediaControls,
                            cParentLayout);

                    // Stored only after a successful initializeWithView, for onCreateView to find
                    // the container again.
                    parentContainerId = cParentLayout.getId();

                    final Activity acti = getActivity();

                    Log.v("In Initialize MPV1", "Activity " + acti + " parentContainer " + parentContainerId);
                }

            }

        } catch (MediaPlayerV1Exception e) {
            Log.exception(e);
            throw e;
        }

        //Setting global mediaplayer instance
        if (isAodType(PlayerType)) {
            Log.v(TAG, "Register MediaController client");
            IfeAodServiceConnection.bindToService(appContext);
            ifeAodConnection = IfeAodServiceConnection.getInstance();
            if (ifeAodConnection != null) {
                Log.v(TAG, "Registering MediaController client");
                ifeAodConnection.registerController(mediaController, fragmentId);
            }
        }
    }


    /**
     * Skin-string variant: a caller's skin view wins and goes to initializeWithView; otherwise the
     * controller is set up with initializeWithSkin. A skin string that is null, empty or the text
     * "null" in any case, for example "NULL", is replaced by native_skin.json from the app's
     * assets. Unlike the two overloads above, no MediaControlWidgets is ever built here.
     */
    public void initialize(final MediaPlayerType PlayerType, final Rect viewPort,
        final View cSkinLayout, final String skinConfigString, final ViewGroup cParentLayout)
        throws Exception {

        Log.v(TAG, "initialize: PlayerType: " + PlayerType);

        if ((PlayerType == MediaPlayerType.AOD) ||
            (PlayerType == MediaPlayerType.VOD) ||
            (PlayerType == MediaPlayerType.TV) ||
            (PlayerType == MediaPlayerType.RADIO)
            ) {
            this.playerType = PlayerType;
        } else {
            throw new MediaPlayerV1Exception("IllegalArgumentException: Not a valid MediaPlayerType");
        }

        if (cParentLayout == null) {
            throw new MediaPlayerV1Exception("IllegalArgumentException:ParentContainer cannot be null");
        }

        View mediaControls = null;
        // Starts as the caller's string and is replaced only by the asset fallback below.
        String skinString = skinConfigString;

        Log.v(TAG, "initialise : fragment Id " + fragmentId + "mediaController " + mediaController);

        if (mediaController != null) {
            if (cSkinLayout != null) {
                Log.v(TAG, "skin before setMediaPlayer: "+skinConfigString);
                if (cSkinLayout instanceof BaseMediaPlayerControlWidgets) {
                    ((BaseMediaPlayerControlWidgets) cSkinLayout).setMediaPlayer(this);
                }
                mediaControls = cSkinLayout;
            } else  if (skinConfigString == null || skinConfigString.isEmpty() || skinConfigString.equalsIgnoreCase("null")) {
                // An unreadable asset yields only the lines read before the error, possibly none,
                // and that text is still passed to initializeWithSkin.
                skinString = readNativeSkinJson(appContext);
            }
        }

        try {
            if (mediaController != null) {
                if (cParentLayout != null) {

                    Log.v(TAG, "MULTIPLAYER: Initializing mediaController: " + mediaController);
                    // A non-null mediaControls here means the caller supplied a skin view.
                    if (mediaControls != null) {
                        mediaController.initializeWithView(
                            PlayerType.getMediaPlayerType(),
                            viewPort,
                            mediaControls,
                            cParentLayout);
                    } else {
                        mediaController.initializeWithSkin(
                            PlayerType.getMediaPlayerType(),
                            viewPort,
                            skinString,
                            cParentLayout);

                    }

                    // Stored only after the controller initializes without throwing.
                    parentContainerId = cParentLayout.getId();

                    final Activity acti = getActivity();

                    Log.v("In Initialize MPV1", "Activity " + acti + " parentContainer " + parentContainerId);
                }

            }

        } catch (MediaPlayerV1Exception e) {
            Log.exception(e);
            throw e;
        }

        //Setting global mediaplayer instance
        if (isAodType(PlayerType)) {
            Log.v(TAG, "Register MediaController client");
            IfeAodServiceConnection.bindToService(appContext);
            ifeAodConnection = IfeAodServiceConnection.getInstance();
            if (ifeAodConnection != null) {
                Log.v(TAG, "Registering MediaController client");
                ifeAodConnection.registerController(mediaController, fragmentId);
            }
        }

    }

    /**
     * Same flow as the ViewGroup skin-string overload, with the parent given as any View.
     */
    public void initialize(MediaPlayerType PlayerType, final Rect viewPort,
        final View cSkinLayout, final String skinConfigString, final View cParentLayout) throws Exception {
        Log.v(TAG, "initialize: PlayerType: " + PlayerType);

        if ((PlayerType == MediaPlayerType.AOD) ||
                (PlayerType == MediaPlayerType.VOD) ||
                (PlayerType == MediaPlayerType.TV) ||
                (PlayerType == MediaPlayerType.RADIO)
        ) {
            this.playerType = PlayerType;
        } else {
            throw new MediaPlayerV1Exception("IllegalArgumentException: Not a valid MediaPlayerType");
        }

        if (cParentLayout == null) {
            throw new MediaPlayerV1Exception("IllegalArgumentException:ParentContainer cannot be null");
        }

        View mediaControls = null;
        String skinString = skinConfigString;

        Log.v(TAG, "initialise : fragment Id " + fragmentId + "mediaController " + mediaController);

        if (mediaController != null) {
            if (cSkinLayout != null) {
                Log.v(TAG, "skin before setMediaPlayer: "+skinConfigString);
                if (cSkinLayout instanceof BaseMediaPlayerControlWidgets) {
                    ((BaseMediaPlayerControlWidgets) cSkinLayout).setMediaPlayer(this);
                }
                mediaControls = cSkinLayout;
            } else  if (skinConfigString == null || skinConfigString.isEmpty() || skinConfigString.equalsIgnoreCase("null")) {
                skinString = readNativeSkinJson(appContext);
            }
        }

        try {
            if (mediaController != null) {
                if (cParentLayout != null) {

                    Log.v(TAG, "MULTIPLAYER: Initializing mediaController: " + mediaController);
                    // A supplied skin view takes precedence over the skin string.
                    if (mediaControls != null) {
                        mediaController.initializeWithView(
                                PlayerType.getMediaPlayerType(),
                                viewPort,
                                mediaControls,
                                cParentLayout);
                    } else {
                        mediaController.initializeWithSkin(
                                PlayerType.getMediaPlayerType(),
                                viewPort,
                                skinString,
                                cParentLayout);

                    }

                    // Recorded for onCreateView only after a successful initialization.
                    parentContainerId = cParentLayout.getId();

                    final Activity acti = getActivity();

                    Log.v("In Initialize MPV1", "Activity " + acti + " parentContainer " + parentContainerId);
                }

            }

        } catch (MediaPlayerV1Exception e) {
            Log.exception(e);
            throw e;
        }

        //Setting global mediaplayer instance
        if (isAodType(PlayerType)) {
            Log.v(TAG, "Register MediaController client");
            IfeAodServiceConnection.bindToService(appContext);
            ifeAodConnection = IfeAodServiceConnection.getInstance();
            if (ifeAodConnection != null) {
                Log.v(TAG, "Registering MediaController client");
                ifeAodConnection.registerController(mediaController, fragmentId);
            }
        }
    }

    /**
     * A null list throws MediaPlayerV1Exception. mediaAttr is dereferenced by the log line before
     * delegating, so it must be non-null whenever a controller exists. Without a controller the
     * call does nothing.
     */
    public void loadMedia(final ArrayList<String> mediaURI,final MediaPlayerV1CustomAttrib mediaAttr)
            throws Exception {
        if (mediaURI == null) {
            throw new MediaPlayerV1Exception("IllegalArgumentException:mediaURI cannot be null");
        }

        if (mediaController != null) {
            try {
                Log.v(TAG, "MediaPlayerCustomAttributes: AutoPlay = "+mediaAttr.mAutoPlay+", PPVToken = "+mediaAttr.param1+", SoundTrack code = "+mediaAttr.mSoundTrack+", Subtitle code = "+mediaAttr.mSubtitle);
                mediaController.loadMedia(mediaURI, mediaAttr);
            } catch (MediaPlayerV1Exception e) {
                throw e;
            }
        }
    }

    /**
     * Forwards the URIs and the skip flag to loadUrisAutoPlay instead of loadMedia.
     */
    @Deprecated
    public void loadMedia(final ArrayList<String> mediaURI,final Boolean enableSkipAtStart)
            throws Exception {
        if (mediaURI == null) {
            throw new MediaPlayerV1Exception("IllegalArgumentException:mediaURI cannot be null");
        }

        if (mediaController != null) {
            try {
                mediaController.loadUrisAutoPlay(mediaURI,enableSkipAtStart);
            } catch (MediaPlayerV1Exception e) {
                throw e;
            }
        }
    }

    /**
     * Plain URI load with no attributes; a null list throws, and a missing controller turns the
     * call into a no-op.
     */
    public void loadMedia(final ArrayList<String> mediaURI)
        throws Exception {
        if (mediaURI == null) {
            throw new MediaPlayerV1Exception("IllegalArgumentException:mediaURI cannot be null");
        }

        if (mediaController != null) {
            try {
                mediaController.loadMedia(mediaURI);
            } catch (MediaPlayerV1Exception e) {
                throw e;
            }
        }
    }


    /**
     * Same as the URI variant but takes MediaItemBase items; mediaAttr must again be non-null,
     * because the log reads its fields.
     */
    public void loadMedia(final List<MediaItemBase> mediaURI,final MediaPlayerV1CustomAttrib mediaAttr)
            throws Exception {
        if (mediaURI == null) {
            throw new MediaPlayerV1Exception("IllegalArgumentException:mediaURI cannot be null");
        }

        if (mediaController != null) {
            try {
                Log.v(TAG, "MediaPlayerCustomAttributes: AutoPlay = "+mediaAttr.mAutoPlay+", PPVToken = "+mediaAttr.param1+", SoundTrack code = "+mediaAttr.mSoundTrack+", Subtitle code = "+mediaAttr.mSubtitle);
                mediaController.loadMedia(mediaURI, mediaAttr);
            } catch (MediaPlayerV1Exception e) {
                throw e;
            }
        }
    }


    /**
     * Clearing pauseRequested before delegating lets onResume auto-resume again; it is cleared
     * even when play() then throws.
     */
    public void play() throws Exception {
        if (mediaController != null) {
            try {
                pauseRequested = false;
                mediaController.play();
            } catch (MediaPlayerV1Exception e) {
                throw e;
            }
        }
    }

    /**
     * The flag is set before delegating, so onResume respects this pause even if the controller's
     * pause throws.
     */
    public void pause() throws Exception {
        Log.v(TAG, "public pause api");
        if (mediaController != null) {
            try {
                pauseRequested = true;
                mediaController.pause();
            } catch (MediaPlayerV1Exception e) {
                throw e;
            }
        }

    }

    /**
     * With no controller the player reports itself as paused.
     */
    public boolean paused() {
        if (mediaController != null) {
            return mediaController.paused();
        }
        return true;
    }

    /**
     * Returns 0 when there is no controller.
     */
    public long buffered() {
        long bufferValue = 0;
        if (mediaController != null) {
            bufferValue = mediaController.buffered();
        }
        return bufferValue;
    }

    /**
     * Stop leaves pauseRequested unchanged, so a stop after pause() still blocks auto-resume.
     */
    public void stop() throws Exception {
        if (mediaController != null) {
            try {
                mediaController.stop();
            } catch (MediaPlayerV1Exception e) {
                throw e;
            }
        }
    }

    /**
     * Position is in seconds and goes to the controller unchanged; without a controller the call
     * is ignored.
     */
    public void seek(final int timeInSec) throws Exception {
        Log.v(TAG, "seek() called inside MediaPlayerV1:" + timeInSec);
        if (mediaController != null) {
            try {
                Log.v(TAG, "seek() called inside MediaPlayerV1 1:" + timeInSec);
                mediaController.seek(timeInSec);
            } catch (MediaPlayerV1Exception e) {
                throw e;
            }
        }
    }

    /**
     * Returns 0 when there is no controller; the unit is whatever the controller reports.
     */
    public long getDuration() {
        long duration = 0;
        if (mediaController != null) {
            duration = mediaController.getDuration();
        }
        return duration;
    }

    /**
     * Returns 0 without a controller; createBookmark stores this value as the elapsed time.
     */
    public long getCurrentTime() {
        long currentTime = 0;
        if (mediaController != null) {
            currentTime = mediaController.getCurrentTime();
        }
        return currentTime;
    }

    /**
     * Adds URIs to the playlist; ignored without a controller.
     */
    public void playlistAddItemByMediaURI(final ArrayList<String> mediaURI) {
        if (mediaController != null) {
            Log.v(TAG, "MPV1 PlaylistAdditebyMediaURI");
            mediaController.playlistAddItemByMediaURI(mediaURI);
        }
    }


    /**
     * Identical to playlistAddItemByIndex; both call playlistInsertUris.
     */
    @Deprecated
    public void playlistAddItemByMediaURI(final ArrayList<String> mediaURI, final int position) {
        if (mediaController != null) {
            mediaController.playlistInsertUris(mediaURI, position);
        }
    }

    /**
     * Inserts the URIs at position through playlistInsertUris; ignored without a controller.
     */
    public void playlistAddItemByIndex(final ArrayList<String> mediaURI,final int position) {
        if (mediaController != null) {
            mediaController.playlistInsertUris(mediaURI, position);
        }
    }



    /**
     * Item-based add with options; ignored without a controller.
     */
    public void playlistAddItem(final List<MediaItemBase> mediaItemArray,final PlaylistAddItemCustomAttrib options) {
        if (mediaController != null) {
            mediaController.playlistAddItem(mediaItemArray,options);
        }
    }

    /**
     * Returns true when there is no controller, unlike the remove methods, which return false in
     * that case.
     */
    public boolean playlistPlayItemByMediaURI(final String mediaURI) throws Exception {
        try {
            boolean ret = true;
            if (mediaController != null) {
                ret = mediaController.playlistPlayItemByMediaURI(mediaURI);
            }
            return ret;

        } catch (MediaPlayerV1Exception e) {
            throw e;
        }
    }

    /**
     * Returns true without a controller; controller exceptions are rethrown.
     */
    public boolean playlistPlayItemByIndex(final int position) throws Exception {
        try {
            boolean ret = true;
            if (mediaController != null) {
                ret = mediaController.playlistPlayItemByIndex(position);
            }
            return ret;
        } catch (MediaPlayerV1Exception e) {
            throw e;
        }
    }

    /**
     * Plays from a bookmark such as one from createBookmark; returns true without a controller.
     */
    public boolean playlistPlayItemByBookmark(final Bookmark bookMark) throws Exception {
        boolean ret = true;
        try {
            if (mediaController != null) {
                ret = mediaController.playlistPlayItemByBookmark(bookMark);
            }
            return ret;
        } catch (MediaPlayerV1Exception e) {
            throw e;
        }
    }

    /**
     * Returns false when there is no controller.
     */
    public boolean playlistRemoveItemByIndex(final int position) {
        boolean ret = false;
        if (mediaController != null) {
            ret = mediaController.playlistRemoveItemByIndex(position);
        }
        return ret;
    }

    public boolean playlistRemoveItemByMediaURI(final String mediaURI) {
        boolean ret = false;
        if (mediaController != null) {
            ret = mediaController.playlistRemoveItemByMediaURI(mediaURI);
        }
        return ret;
    }

    /**
     * Passes from, to and count unchanged; the controller defines their range checks.
     */
    public void playlistItemReorderByIndex(int from, int to, int count) {
        if (mediaController != null) {
            mediaController.playlistItemReorderByIndex(from, to, count);
        }
    }

    public void playlistPlayNext() throws Exception {
        if (mediaController != null) {
            try {
                mediaController.playlistPlayNext();
            } catch (MediaPlayerV1Exception e) {
                throw e;
            }
        }
    }

    public void playlistPlayPrevious() throws Exception {
        if (mediaController != null) {
            try {
                mediaController.playlistPlayPrevious();
            } catch (MediaPlayerV1Exception e) {
                throw e;
            }
        }
    }

    /**
     * Returns false without a controller, as do isFullScreen and requestFullScreen.
     */
    public boolean cancelFullScreen() {
        boolean ret = false;
        if (mediaController != null) {
            ret = mediaController.cancelFullScreen();
        }
        return ret;
    }

    public boolean isFullScreen() {
        boolean ret = false;
        if (mediaController != null) {
            ret = mediaController.isFullScreen();
        }
        return ret;
    }

    public boolean requestFullScreen() {
        boolean ret = false;
        if (mediaController != null) {
            ret = mediaController.requestFullScreen();
        }
        return ret;
    }

    /**
     * Returns an empty string when there is no controller.
     */
    public String getDisplayState() {
        String ret = "";
        if (mediaController != null) {
            ret = mediaController.getDisplayState();
        }
        return ret;
    }

    /**
     * Returns 0 without a controller; the meaning of each mode value is defined by the controller.
     */
    public int playlistGetRepeatMode() {
        int ret = 0;
        if (mediaController != null) {
            ret = mediaController.playlistGetRepeatMode();
        }
        return ret;
    }

    public void playlistSetRepeatMode(int mode) {
        if (mediaController != null) {
            mediaController.playlistSetRepeatMode(mode);
        }
    }

    /**
     * Returns false without a controller.
     */
    public boolean playlistGetShuffleMode() {
        boolean ret = false;
        if (mediaController != null) {
            ret = mediaController.playlistGetShuffleMode();
        }
        return ret;
    }

    public void playlistSetShuffleMode(boolean shuffleMode) {
        if (mediaController != null) {
            mediaController.playlistSetShuffleMode(shuffleMode);
        }
    }

    /**
     * The layout is linked back to this fragment even when there is no controller to configure.
     */
    public void configureGui(final View controlLayout) {

        if (controlLayout instanceof BaseMediaPlayerControlWidgets) {
            ((BaseMediaPlayerControlWidgets) controlLayout).setMediaPlayer(this);
        }
        if (mediaController != null) {
            mediaController.configureGui(controlLayout);
        }
    }

    /**
     * A null or empty string is ignored; unlike initialize, there is no fallback to
     * native_skin.json, and the text "null" is passed through.
     */
    public void configureGui(final String skinConfigString) {

        if ((skinConfigString != null) && (!skinConfigString.isEmpty())) {
            if (mediaController != null) {
                mediaController.configureSkin(skinConfigString);
            }
        }

    }

    /**
     * Returns null, not an empty list, when there is no controller.
     */
    public ArrayList<String> playlistGetInfo() {

        ArrayList<String> mediaPlaylist = null;
        if (mediaController != null) {
            mediaPlaylist = mediaController.playlistGetInfo();
        }

        return mediaPlaylist;
    }

    /**
     * Returns -1 when there is no controller.
     */
    public int playlistGetCurrentItemIndex() {
        int currentIndex = -1;
        if (mediaController != null) {
            currentIndex = mediaController.playlistGetCurrentItemIndex();
        }
        return currentIndex;
    }

    /**
     * Returns false without a controller, as does playlistHasPrevious.
     */
    public boolean playlistHasNext() {
        boolean nextHasMedia = false;
        if (mediaController != null) {
            nextHasMedia = mediaController.playlistHasNext();
        }
        return nextHasMedia;
    }

    public boolean playlistHasPrevious() {
        boolean preHasMedia = false;
        if (mediaController != null) {
            preHasMedia = mediaController.playlistHasPrevious();
        }
        return preHasMedia;
    }

    public void show() {
        if (mediaController != null) {
            mediaController.show();
        }
    }

    public void hide() {
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    /**
     * Ignored without a controller.
     */
    public void setViewPort(final Rect viewPortRect) {
        if (mediaController != null) {
            mediaController.setViewPort(viewPortRect);
        }

    }

    /**
     * Returns null without a controller; isAodType treats null as not AOD, so onDestroy and
     * enableBackgroundAodNotification take their non-AOD branches.
     */
    public MediaPlayerType getMediaPlayerType() {
        if (mediaController != null) {
            return mediaController.getMediaPlayerType();
        }
        return null;
    }

    public String getSoundTrack() {
        return mediaController.getSoundTrack();
    }

    public void setSoundTrack(String mAudioTracks) {
        mediaController.setSoundTrack(mAudioTracks);
    }

    public String getSubtitle() {
        return mediaController.getSubtitle();
    }

    public void setSubtitle(String mSubtitle){
        mediaController.setSubtitle(mSubtitle);
    }

    /**
     * Ignored without a controller; both queries below return false in that case.
     */
    public void enableClosedCaption(boolean enabled) {
        if (mediaController != null) {
            mediaController.enableClosedCaption(enabled);
        }
    }

    public boolean hasClosedCaption() {
        boolean result = false;
        if (mediaController != null) {
            result = mediaController.hasClosedCaption();
        }
        return result;
    }

    public boolean isClosedCaptionEnabled() {
        boolean result = false;
        if (mediaController != null) {
            result = mediaController.isClosedCaptionEnabled();
        }
        return result;
    }

    /**
     * Package-private access to the current activity; it returns null before onCreate and after
     * onDestroy.
     */
    final Activity getParentActivity() {
        return mSelf;
    }

    /**
     * Reads under the map's lock, since initService and its posted runnables both touch the map.
     */
    private static MediaPlayerV1 getPendingFragment(FragmentManager fm, String id) {
        synchronized (pendingFragments) {
            final Map<String, MediaPlayerV1> pending = pendingFragments.get(fm);
            return pending != null ? pending.get(id) : null;
        }
    }

    /**
     * A non-null fragment is stored under its manager and id; null removes the entry. An inner map
     * left empty is dropped, so the weak map only holds managers with pending fragments.
     */
    private static void setPendingFragment(FragmentManager fm, String id, MediaPlayerV1 fragment) {
        synchronized (pendingFragments) {
            Map<String, MediaPlayerV1> pending = pendingFragments.get(fm);
            if (fragment != null) {
                if (pending == null) {
                    pending = new HashMap<String, MediaPlayerV1>();
                    pendingFragments.put(fm, pending);
                }
                pending.put(id, fragment);
            } else if (pending != null) {
                pending.remove(id);
                if (pending.isEmpty()) {
                    pendingFragments.remove(fm);
                }
            }
        }
    }

    /**
     * Null and every type other than AOD return false.
     */
    private static boolean isAodType(MediaPlayerType type) {
        Log.v(TAG, "isAOD : " + (type == MediaPlayerType.AOD));
        if (type == MediaPlayerType.AOD) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Creates bookmark and returns it.
     *
     * @return Bookmark which was created
     */
    public Bookmark createBookmark() {
        // Starts from an empty Bookmark, returned as is when there is no controller or no current
        // media. During an advertisement inside media with children, the elapsed time is stored as
        // 0; for example, a bookmark taken 30 seconds into an ad records 0, while one taken
        // elsewhere records getCurrentTime().
        Bookmark bookmark = new Bookmark();
        if (mediaController != null && mediaController.getCurrentMedia() != null) {
            bookmark.setMediaUri(mediaController.getCurrentMedia().getMediaUri());
            if (mediaController.getCurrentMedia().hasChildren() && mediaController.getCurrentMedia().getCurrent().isAdvertisement()) {
                bookmark.setElapsedTime(0);
            } else {
                bookmark.setElapsedTime(mediaController.getCurrentTime());
            }
        }
        return bookmark;
    }

    /**
     * Starts the service's foreground notification only for an AOD player with a connected service
     * and returns startForeground's result; every other case returns Integer.MIN_VALUE.
     */
    public int enableBackgroundAodNotification(Notification notification) {
        Log.v(TAG, "enableNotificationForBackgroundAod() : " + getMediaPlayerType() + ", mIfeAodConnection: " + ifeAodConnection);
        if (isAodType(getMediaPlayerType())) {
            Log.v(TAG, "startBackgroundAodPlayback() : " + playerType + ", mIfeAodConnection: " + (ifeAodConnection != null && ifeAodConnection.isConnected()));
            if (ifeAodConnection != null && ifeAodConnection.isConnected()) {
                return ifeAodConnection.startForeground(notification);
            }
            return Integer.MIN_VALUE;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Unlike enable, this does not check the player type; it returns true whenever a connected
     * service was told to stop foreground.
     */
    public boolean disableBackgroundAodNotification() {
        Log.v(TAG, "disableNotificationForBackgroundAod() : " + getMediaPlayerType() + ", mIfeAodConnection: " + ifeAodConnection);
        if (ifeAodConnection != null && ifeAodConnection.isConnected()) {
            ifeAodConnection.stopForeground();
            return true;
        }
        return false;
    }

    /**
     * Each of these three returns false when there is no controller.
     */
    public boolean isMediaSeekable() {
        return mediaController != null && mediaController.isMediaSeekable();
    }

    public boolean isAdvertisement() {
        return mediaController != null && mediaController.isAdvertisement();
    }

    public boolean skipAdvertisement() {
        return mediaController != null && mediaController.skipAdvertisement();
    }

    /**
     * True only while onStop's OS pause is in effect and onResume has not cleared it.
     */
    protected boolean isPausedByOS() {
        return mediaController != null && mediaController.osPauseState != null && mediaController.osPauseState.isPausedByOS();
    }

    /**
     * Ends background AOD playback and removes this fragment. When the service connection is
     * missing or not connected, it returns at once and the fragment is not removed either.
     * Otherwise it stops the foreground notification, removes and unregisters an AOD controller
     * stored under fragmentId, and queues the fragment's removal on the UI thread; that removal
     * then drives onDestroy.
     */
    public void remove() throws Exception {
        Log.v(TAG, "Removing MediaPlayerV1 fragment " + mediaController);
        // Reads the shared connection again instead of trusting the field, which may still be
        // null.
        ifeAodConnection = IfeAodServiceConnection.getInstance();
        if (ifeAodConnection == null || !ifeAodConnection.isConnected()) {
           return;
        }
        
        ifeAodConnection.stopForeground();

        Log.v(TAG, "Retrieving registered MediaController client for "+fragmentId+ifeAodConnection.getMediaController(fragmentId));
        MediaPlayerController controller = ifeAodConnection.getMediaController(fragmentId);
        // Only an AOD controller is removed and unregistered here; others are left for onDestroy.
        if (controller != null && isAodType(controller.getMediaPlayerType())) {
            try {
                Log.d(TAG, "Calling remove ofAOD player: " + controller);
                controller.remove();
                if (ifeAodConnection != null) {
                    ifeAodConnection.unregister(fragmentId);
                }
            } catch (Exception e) {
                // A failing removal is logged, and fragment removal below still proceeds.
                Log.exception(e);
            }
        }
        if (mSelf != null) {
            final MediaPlayerV1 player = this;
            // runOnUiThread runs at once when already on the UI thread and posts otherwise,
            // because fragment transactions belong on the main thread.
            mSelf.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (player.mSelf != null) {
                        // Looked up by tag on the current activity's manager; when no fragment has
                        // that tag, nothing is removed.
                        if (player.mSelf.getFragmentManager().findFragmentByTag(fragmentId) != null) {
                            player.mSelf.getFragmentManager().beginTransaction().remove(player.mSelf.getFragmentManager().findFragmentByTag(fragmentId)).commitAllowingStateLoss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads native_skin.json from the assets as UTF-8 and joins its lines with no separator; for
     * example, the lines "{" and "\"a\":1}" become "{\"a\":1}", still valid JSON. On an
     * IOException the trace is printed and the text read so far is returned.
     */
    private static String readNativeSkinJson(Context context) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try { reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open("native_skin.json"), "UTF-8"));

            String mLine = reader.readLine();
            while (mLine != null) {
                sb.append(mLine);
                mLine = reader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally even after a read error; a close failure is only
            // printed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * A class to hold the current playback position of a media item.
     */
    public static class Bookmark extends aero.panasonic.inflight.services.common.v2.Bookmark {

        /**
         * Each constructor just forwards to the common Bookmark superclass.
         */
        public Bookmark(String json) {
            super(json);

        }

        public Bookmark() {
            super();
        }

        public Bookmark(JSONObject json) {
            super(json);
        }

        /**
         * Declared in this package so createBookmark can call the superclass's protected setter
         * from another package.
         */
        @Override
        protected void setMediaUri(String mediaUri) {
            super.setMediaUri(mediaUri);
        }

        /**
         * This and the remaining overrides only forward to the superclass.
         */
        @Override
        public String getMediaUri() {
            return super.getMediaUri();
        }

        /**
         * Re-declared here so createBookmark can set the elapsed time through the protected
         * superclass setter.
         */
        @Override
        protected void setElapsedTime(long elapsedTime) {
            super.setElapsedTime(elapsedTime);
        }

        @Override
        public long getElapsedTime() {
            return super.getElapsedTime();
        }

        @Override
        public boolean isAvailable() {
            return super.isAvailable();
        }

        @Override
        public void saveBookmark(String media_uri) {
            super.saveBookmark(media_uri);
        }

        @Override
        public String toString() {
            return super.toString();
        }

        @Override
        public JSONObject toJson() {
            return super.toJson();
        }

        @Override
        public String toJsonString() {
            return super.toJsonString();
        }
    }
}
