/*
 * Builds and drives an on-screen control overlay for a MediaPlayerV1. The skin-aware constructor
 * creates the buttons, seek bars, popups and time labels. The skin manager lays them out into a
 * root view, and that view is posted into this FrameLayout. Player and system events arrive as
 * local broadcasts in PlayerEventReceiver, which updates shared flags such as isSeeking,
 * isBuffering, time and mSeekRange and refreshes the widgets. Visibility runs through show and
 * hide plus ControlsHandler, whose message 1 hides the controls and message 2 ticks progress every
 * second while they are visible. Setup order is the constructor (which calls initialize), then
 * setMediaPlayer and registerListeners, with unregisterListeners on teardown.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.IInFlightCallback;
import aero.panasonic.inflight.services.InFlight;
import aero.panasonic.inflight.services.InFlightIntentActions;
import aero.panasonic.inflight.services.InFlightIntentExtras;
import aero.panasonic.inflight.services.InFlightServices;
import aero.panasonic.inflight.services.streamingutils.ImageFactory;
import aero.panasonic.inflight.services.systemevents.SystemV1;
import aero.panasonic.inflight.services.systemevents.SystemV1Events;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.SortedMediaMetaData;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

class PlayerControlsView extends FrameLayout implements IInFlightCallback {
    /**
     * Log tag shared by the view and its nested receiver and handler classes.
     */
    static final String TAG;

    /**
     * Last PA state read from a system PA event; the value 1 is treated as an active announcement,
     * which pins the controls with show(0) and shows the PA overlay.
     */
    private int paState;
    /**
     * True from the moment the user releases the progress bar (and on a SEEKING event) until the
     * next TIME_UPDATE or SEEK_COMPLETE; while set, setProgress keeps the bar's own position
     * instead of the reported time, so the thumb does not jump back before the seek lands.
     */
    boolean isSeeking;
    /**
     * While true, setProgress returns without touching the bar and the once-per-second progress
     * tick in ControlsHandler stops rescheduling itself.
     */
    boolean isDragging;
    /**
     * Created lazily in registerListeners and set back to null in unregisterListeners, so a later
     * registerListeners call builds a fresh receiver.
     */
    private BroadcastReceiver eventReceiver = null;
    /**
     * ControlsHandler built in initialize; message 1 hides the controls, 2 refreshes progress and
     * reschedules itself, 3 dismisses the separate soundtrack and subtitle popups.
     */
    Handler mHandler = null;
    private String playerId;
    private SoundIndicatorWidget widgetHost;
    /**
     * Tracks whether the controls are currently on screen; the touch listener toggles on it, show
     * sets it, hide and fade-out clear it, and the progress tick stops rescheduling once it is
     * false.
     */
    boolean controlsVisible;
    View rootView;
    ViewGroup adOverlay;
    VolumeObserver volumeObserver;
    SoundIndicatorView volumeController;

    boolean isReady;

    /**
     * Auto-hide delay of the widgets in milliseconds.
     */
    int autohideDelay = -1;

    /**
     * Overlay timeout in milliseconds.
     */
    private int overlayTimeout = -1;

    private boolean mIsInitialized = false;
    /**
     * Guards the two LocalBroadcastManager registrations so the receiver is not registered twice;
     * cleared on unregister.
     */
    private boolean receiverRegistered = false;
    /**
     * The media player these widgets control.
     */
    MediaPlayerV1 mediaPlayer;
    /**
     * Handler on the main looper, created in initialize when not already set; nearly every change
     * to the widgets is posted through it so callers on other threads can trigger updates.
     */
    Handler updateHandler;

    private SystemV1 systemService;

    /**
     * Duration of the current content.
     */
    long duration;
    private InFlight inFlight;
    /**
     * playlistSize and playlistIndex stay -1 until a PLAYLIST_CHANGE or PLAYLIST_INDEX_CHANGE
     * event; with both at -1, updatePlaylistButtons tests -1 < -2 and -1 > 0, both false, so next
     * and previous start disabled.
     */
    private int playlistSize = -1;
    private int playlistIndex = -1;
    /**
     * Set from LOADED_META_DATA; while null, the subtitle, soundtrack, combined and closed-caption
     * button updates do nothing and their buttons keep their initial visibility.
     */
    private SortedMediaMetaData metaData;
    /**
     * Label maps supplied by the skin through setSoundtrackList and setSubtitleList and handed to
     * the popups when they are filled.
     */
    private HashMap<String, String> soundtrackList;
    private HashMap<String, String> skinSubtitleList;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton previousButton;
    private ImageButton nextButton;
    ImageButton fullScreenButton;
    /**
     * Updated on FULL_SCREEN_CHANGE from the player's display state and passed to showAtAnchor so
     * popups are placed for the current screen mode.
     */
    private boolean isFullScreen;
    /**
     * Chooses between one combined audio-and-subtitle button and popup or separate subtitle and
     * soundtrack ones; its value when the constructor reaches the popup-building step decides
     * which popups are created eagerly, and the click handlers create any missing popup on demand.
     */
    private boolean combinedSoundtrackSubtitle;
    ImageButton exitFullScreenButton;
    private String subtitleOffLabel = "off";
    private String closedCaptionLabel = "";
    private ImageButton muteButton;
    ImageButton stopButton;
    private ImageButton subtitleButton;
    private ImageButton soundtrackButton;
    private ImageButton soundtrackSubtitleButton;
    private ImageButton infoButton;
    private ToggleButton closedCaptionButton;
    private ImageButton pauseOverlay;
    ImageView loadingSpinner;
    private SeekBar volumeSeekBar;
    SeekBar progressSeekBar;
    TextView durationText;
    TextView currentTimeText;
    TextView remainingTimeText;
    /**
     * formatBuilder backs formatter; formatTime empties it before each use so one buffer serves
     * every time label.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;

    private ImageView subtitleIcon;
    private ImageView soundtrackIcon;
    private ImageView soundtrackSubtitleIcon;

    PopupRadioGroup subtitlePopup;
    PopupRadioGroup soundtrackPopup;
    PopupRadioGroup soundtrackSubtitlePopup;

    /**
     * Set on WAITING and cleared on CAN_PLAY; while true, updateProgress keeps the stop button
     * visible and shows the loading spinner.
     */
    boolean isBuffering;
    /**
     * Stays true in the shown code; when false, updatePauseEnabled disables the pause button each
     * time the controls become visible or setEnabled runs.
     */
    private boolean pauseEnabled = true;

    private boolean previousEnabled = true;

    private boolean nextEnabled = true;
    private Context mContext;
    /**
     * Container the skin's root view is added to; initialize points it at this view, and the popup
     * click handlers require it to be non-null.
     */
    private ViewGroup anchorView;
    private ImageFactory imageFactory;
    private SkinManager skinManager;
    /**
     * The player's mSelf, taken from the skin manager before initialize runs; it is the context
     * for SystemV1 and the popups.
     */
    private Context skinContext;
    private ContentResolver mContentResolver;
    /**
     * Built in the three-argument constructor but attached to this view only in initialize.
     */
    private View.OnTouchListener touchListener;
    private String subtitleListTitle = "";
    private String soundtrackListTitle = "";
    /**
     * Decides what a touch does: when false, a tap pins the controls with show(0); when true, taps
     * toggle between hide and show(autohideDelay). show(0 or less) and setWidgetAutohideDelay
     * clear it, show with a positive value and the two delay setters set it.
     */
    private boolean autohideEnabled;
    /**
     * Last non-negative autohideDelay seen by show; FULL_SCREEN_CHANGE reuses it, and at its
     * initial 0 that call pins the controls.
     */
    int autoHideTimeout;
    private String soundtrackSubtitleTitle = "";
    /**
     * Skin-supplied overlays that updatePaOverlay hides while a PA is active and restores
     * afterwards.
     */
    View playOverlayView;
    View bufferingOverlayView;
    View paOverlayView;
    View autohideView;
    private String currentTimeFormat = "";
    private String remainingTimeFormat = "";
    private String durationFormat = "";

    static {
        // Log tag used by every log call in this class.
        TAG = "\u1420";
        Pattern.compile("\\([a-z,A-Z]{3}_\\p{Print}*\\)");
    }

    /**
     * Most recent playback time from TIME_UPDATE, stored even when this view is hidden so the
     * ad-skip check stays current.
     */
    private long time;
    /**
     * Starts at -1, which blocks ad skipping; a SEEK_RANGE_CHANGE event replaces it, defaulting to
     * 0 when the extra is missing.
     */
    private long mSeekRange = -1;

    /**
     * Creates the view.
     *
     * @param context  the context of the view.
     * @param attrs    attributes that may be defined in XML.
     * @param defStyle the default style.
     */
    public PlayerControlsView(Context context, AttributeSet attrs, int defStyle) {
        // Only installs the tap behaviour here; widgets, handlers and services are set up by the
        // skin-aware constructor.
        super(context, attrs, defStyle);

        final PlayerControlsView controls = this;
        touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN acts, but returning true for every action keeps the rest of the
                // gesture coming to this listener instead of views below.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.v(TAG, "onTouch: setControlWidgetsView called : " + controls.controlsVisible + ": viewId:" + v.getId());
                        // With autohide off a tap pins the controls; with it on, a tap hides
                        // visible controls or shows hidden ones with the autohide delay, and the
                        // flag is flipped at once because show and hide only post their work.
                        if (!autohideEnabled) {
                            controls.show(0);
                        } else {
                            if (controls.controlsVisible) {
                                controls.hide();
                                controls.controlsVisible = false;
                            } else {
                                if (!controls.controlsVisible) {
                                    controls.show(autohideDelay);
                                    controls.controlsVisible = true;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
    }

    /**
     * Creates the view.
     *
     * @param context the context of the view.
     * @param attrs   attributes that may be defined in XML.
     */
    public PlayerControlsView(Context context, AttributeSet attrs) {
        // Delegates with a default style of 0.
        this(context, attrs, 0);
    }

    /**
     * Builds the whole control set when the skin manager has a media player; when it has none,
     * nothing beyond the touch listener is created, so the getters return null and the handlers
     * stay unset.
     */
    public PlayerControlsView(Context context, SkinManager skinManager, String playerId) {
        this(context, null);
        if (skinManager.getMediaPlayer() != null) {
            Log.v(TAG, "NativeSkinView()");
            // Must be assigned before initialize, which passes it to SystemV1.initService and logs
            // an error instead when it is null.
            this.skinContext = skinManager.getMediaPlayer().mSelf;
            this.mContext = context.getApplicationContext();
            this.imageFactory = new ImageFactory(context);
            // Runs before any widget is built because it creates updateHandler, which the volume
            // bar and the root-view attachment post to further down.
            this.initialize(skinManager, playerId);
            Log.v(TAG, "InItialize in Custom mwidgets: ");

            playButton = new ImageButton(mContext);
            final PlayerControlsView controls = this;
            playButton.setOnClickListener(new View.OnClickListener() {
                                               
                @Override
                public void onClick(final View v) {
                    // Both play and pause buttons toggle from the player's paused state and
                    // restart the autohide timer; the button swap itself follows the PAUSE or
                    // PLAYING broadcast.
                    controls.togglePlayPause();
                    controls.show(autohideDelay);
                }
            });

            pauseButton = new ImageButton(mContext);              
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    controls.togglePlayPause();
                    controls.show(autohideDelay);
                }
            });

            previousButton = new ImageButton(mContext);
            previousButton.setOnClickListener(new View.OnClickListener() {             
                @Override
                public void onClick(final View v) {
                    try {
                        // Playlist stepping is a no-op without a player; failures are logged and
                        // the progress refresh still runs.
                        if (mediaPlayer != null) {
                            mediaPlayer.playlistPlayPrevious();
                        }
                    } catch (Exception e) {
                        Log.exception(e);
                    }
                    controls.updateProgress();
                }
            });

            nextButton = new ImageButton(mContext);
            nextButton.setOnClickListener(new View.OnClickListener() {              
                @Override
                public void onClick(final View v) {
                    try {
                        if (mediaPlayer != null) {
                            // The progress refresh sits inside the try, so an exception from
                            // playlistPlayNext skips it.
                            mediaPlayer.playlistPlayNext();
                        }
                        controls.updateProgress();
                    } catch (Exception e) {
                        Log.e(TAG, "Play exception");
                    }

                }
            });

            fullScreenButton = new ImageButton(mContext);
            fullScreenButton.setVisibility(View.VISIBLE);
            fullScreenButton.setOnClickListener(new View.OnClickListener() {              
                @Override
                public void onClick(final View v) {
                    if (mediaPlayer == null) {
                        return;
                    }
                    // Swaps the two buttons at once rather than waiting for FULL_SCREEN_CHANGE;
                    // updateProgress later reconciles them with the player's reported display
                    // state.
                    mediaPlayer.requestFullScreen();
                    fullScreenButton.setVisibility(View.GONE);
                    exitFullScreenButton.setVisibility(View.VISIBLE);
                }
            });

            exitFullScreenButton = new ImageButton(mContext);
            exitFullScreenButton.setVisibility(View.GONE);
            exitFullScreenButton.setOnClickListener(new View.OnClickListener() {              
                @Override
                public void onClick(final View v) {
                    if (mediaPlayer == null) {
                        return;
                    }
                    mediaPlayer.cancelFullScreen();
                    fullScreenButton.setVisibility(View.VISIBLE);
                    exitFullScreenButton.setVisibility(View.GONE);
                }
            });

            // Tapping the ad overlay asks the player to skip the advertisement; it starts hidden
            // and is shown only when isSkippingAdAllowed holds.
            adOverlay = new ConstraintLayout(mContext);
            adOverlay.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.skipAdvertisement();
                        } catch (Exception e) {
                            Log.exception(e);
                        }
                    }
                    show(autohideDelay);
                }
            });
            adOverlay.setVisibility(View.GONE);

            infoButton = new ImageButton(mContext);

            // Large pause indicator, hidden while playing; tapping it toggles playback without
            // restarting the autohide timer.
            pauseOverlay = new ImageButton(mContext);
            pauseOverlay.setVisibility(View.GONE);
            pauseOverlay.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    controls.togglePlayPause();
                }
            });

            loadingSpinner = new ImageView(mContext);
            loadingSpinner.setVisibility(View.GONE);

            muteButton = new ImageButton(mContext);

            // new Handler() binds to the constructing thread's looper, so volume change callbacks
            // run there; the indicator view shares this observer.
            volumeObserver = new VolumeObserver(mContext, new Handler(), this);
            volumeController = new SoundIndicatorView(mContext, volumeObserver);

            progressSeekBar = new SeekBar(mContext);
            progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // Seeks once, when the finger lifts, rather than on every progress change.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Set before seeking so the progress tick keeps the dropped position on the
                    // bar until the next TIME_UPDATE or SEEK_COMPLETE clears it.
                    isSeeking = true;

                    try {
                        MediaPlayerV1 player = mediaPlayer;
                        if (player != null) {
                            // The bar's max is the player duration (set in setProgress and on
                            // DURATION_CHANGE), so its progress is passed straight to seek in the
                            // same units.
                            player.seek(seekBar.getProgress());
                        }
                    } catch (Exception e) {
                        Log.exception(e);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    Log.v(TAG, "timed_click_setSeek progressSeekBar.setOnSeekBarChangeListener " + seekBar + " volumeSeekBar: " + volumeSeekBar);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            });

            volumeSeekBar = new SeekBar(mContext);
            // The range comes from the observer's maximum; the current level is posted so it is
            // applied on the main thread after construction.
            volumeSeekBar.setMax((int) volumeObserver.getMaxVolume());
            updateHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            volumeSeekBar.setProgress(volumeObserver.getVolume());
                        }
                    }
            );
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // After a volume drag the controls either restart their fade timer or stay
                    // pinned, matching the current autohide mode.
                    if(autohideEnabled) {
                        show(autohideDelay);
                    }else{
                        show(0);
                    }

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Ignores changes not made by the user, such as onVolumeChanged or
                    // VOLUME_CHANGE setting the bar, so a programmatic update is not pushed back
                    // to the volume control.
                    if (!fromUser){
                        return;
                    }

                    int volume = 0;
                    if (volumeSeekBar != null) {
                        volume = volumeSeekBar.getProgress();
                    }
                    // Clamps to 0 before handing the level on; the value then goes to the widget
                    // host, which must have been set through attachWidgetHost.
                    if (volume < 0) {
                        volume = 0;
                    }
                    widgetHost.updateVolumeControl(volume, volumeController, volumeObserver);
                    if (mHandler != null) {
                        // Cancels a pending fade so the controls stay up while the user is
                        // adjusting; onStopTrackingTouch schedules the next fade.
                        mHandler.removeMessages(1);
                    }
                }
            });

            stopButton = new ImageButton(mContext);
            stopButton.setVisibility(View.VISIBLE);
            // Stop asks the player to stop and restarts the autohide timer; the STOP broadcast
            // resets the buttons and progress.
            stopButton.setOnClickListener(new View.OnClickListener() {
                   
                @Override
                public void onClick(final View v) {
                    if(mediaPlayer != null){
                        try {
                            mediaPlayer.stop();
                        } catch (Exception e) {
                            Log.exception(e);
                        }
                    }
                    show(autohideDelay);
                }
            });

            subtitleButton = new ImageButton(mContext);
            // Hidden until metadata reports at least one subtitle.
            subtitleButton.setVisibility(View.INVISIBLE);

            subtitleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    // Refreshes the button's state first so it reflects the latest metadata before
                    // any popup opens.
                    updateSubtitleButton();

                    // The popup opens only with an anchor, loaded metadata and at least one
                    // subtitle; otherwise the click just pins the controls.
                    if (anchorView != null && subtitleButton != null && metaData != null &&
                            metaData.getMetaDataSubtitle() != null && metaData.getMetaDataSubtitle().size() > 0) {

                        Log.v(TAG, "mPopupRadioGroupSubtitle == null ? " + (subtitlePopup == null));
                        // Created here when the constructor did not build it, for example in
                        // combined mode; its dismiss listener restarts the autohide timer.
                        if (subtitlePopup == null) {
                            subtitlePopup = new PopupRadioGroup(mContext, skinContext, (subtitleListTitle.isEmpty()) ? "Subtitles" : subtitleListTitle, subtitleIcon);
                            subtitlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    Log.v(TAG, "onDismiss: ");
                                    show(autohideDelay);
                                }
                            });
                        }
                        // Cleared on each open so the list is rebuilt from the current metadata
                        // and player selection.
                        subtitlePopup.clear();

                        // The closed-caption row label is passed as null when the player has no
                        // closed captions.
                        String ccLabel = mediaPlayer.hasClosedCaption() ? closedCaptionLabel : null;
                        PopupRadioGroup popup = subtitlePopup;
                        Log.v(TAG, "Subtitle List from skin: " + skinSubtitleList);
                        // The preselected entry is "closedcaption" when captions exist and are on,
                        // otherwise the player's current subtitle.
                        popup.setSubtitleItems(skinSubtitleList, metaData.getMetaDataSubtitle(),
                                mediaPlayer.hasClosedCaption() && mediaPlayer.isClosedCaptionEnabled() ? "closedcaption" : mediaPlayer.getSubtitle(),
                                subtitleOffLabel, ccLabel, "", new PopupRadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(PopupRadioGroup group, String title, String value) {
                                        try {
                                            if (title != "" && value != "") {
                                                value = (value == "off") ? "" : value;
                                                Log.v(TAG, "Setting subtitle: " + value);
                                                // Choosing the closed-caption entry turns captions
                                                // on; any other entry turns captions off and sets
                                                // that subtitle, and the caption toggle is then
                                                // synced to the player.
                                                if ("closedcaption".equals(value)) {
                                                    mediaPlayer.enableClosedCaption(true);
                                                } else {
                                                    mediaPlayer.enableClosedCaption(false);
                                                    mediaPlayer.setSubtitle(value);
                                                }
                                                closedCaptionButton.setChecked(mediaPlayer.isClosedCaptionEnabled());
                                            }
                                            // Dismiss also fires the dismiss listener, which
                                            // restarts the autohide timer.
                                            subtitlePopup.dismiss();
                                        } catch (Exception e) {
                                            Log.exception(e);
                                        }
                                        show(autohideDelay);
                                    }
                                });
                        // The title is set after showing, so a title from setSubtitleListTitle
                        // applies even when the popup was built with the default.
                        subtitlePopup.showAtAnchor(subtitleButton, rootView, isFullScreen);
                        subtitlePopup.setTitle(subtitleListTitle);

                    }
                    // show(-1) takes the show-until-hidden branch, keeping the controls up while
                    // the popup is open; dismissal then calls show(autohideDelay) to restart the
                    // fade.
                    show(-1);
                }
            });

            soundtrackButton = new ImageButton(mContext);
            soundtrackButton.setVisibility(View.INVISIBLE);
            soundtrackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    updateSoundtrackButton();

                    if (anchorView != null && soundtrackButton != null && metaData != null &&
                            metaData.getMetaDataSoundTrack() != null) {
                        // A soundtrack list is offered only when there is more than one track to
                        // choose between.
                        if (metaData.getMetaDataSoundTrack().size() > 1) {
                            Log.v(TAG, "mPopupRadioGroupSoundTrack == null ? " + (soundtrackPopup == null));
                            if (soundtrackPopup == null) {
                                soundtrackPopup = new PopupRadioGroup(mContext, skinContext, (soundtrackListTitle.isEmpty()) ? "Soundtracks" : soundtrackListTitle, soundtrackIcon);
                                soundtrackPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        Log.v(TAG, "onDismiss: ");
                                        show(autohideDelay);
                                    }
                                });
                            }
                            soundtrackPopup.clear();
                            // Preselects the player's current soundtrack; the empty string is the
                            // section title argument, since this popup carries its own title.
                            soundtrackPopup.setSoundtrackItems(soundtrackList, metaData.getMetaDataSoundTrack(),
                                    mediaPlayer.getSoundTrack(), "", new PopupRadioGroup.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(PopupRadioGroup group, String title, String value) {
                                            try {
                                                if (title != "" && value != "") {
                                                    Log.v(TAG, "Setting soundtrack: " + value);
                                                    mediaPlayer.setSoundTrack(value);
                                                }
                                                soundtrackPopup.dismiss();
                                            } catch (Exception e) {
                                                Log.exception(e);
                                            }
                                            show(autohideDelay);
                                        }
                                    });
                            soundtrackPopup.showAtAnchor(soundtrackButton, rootView, isFullScreen);
                            soundtrackPopup.setTitle(soundtrackListTitle);
                        }
                    }
                    // Pins the controls as the subtitle handler does, whether or not the popup
                    // opened.
                    show(-1);
                }
            });

            soundtrackSubtitleButton = new ImageButton(mContext);
            soundtrackSubtitleButton.setVisibility(View.INVISIBLE);
            soundtrackSubtitleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    updateSoundtrackSubtitleButton();

                    // Unlike the separate buttons, this opens even when neither section has
                    // entries, as long as metadata is loaded.
                    if (anchorView != null && soundtrackSubtitleButton != null && metaData != null) {

                        Log.v(TAG, "mPopupRadioGroupSoundTrackSubtitle == null ? " + (soundtrackSubtitlePopup == null));
                        Log.v(TAG, "soundtrackList:  " + soundtrackList);
                        Log.v(TAG, "subtitleList: " + skinSubtitleList);

                        if (soundtrackSubtitlePopup == null) {
                            soundtrackSubtitlePopup = new PopupRadioGroup(mContext, skinContext,
                                    (soundtrackSubtitleTitle.isEmpty()) ? "Audio & Subtitles" : soundtrackSubtitleTitle,
                                    soundtrackSubtitleIcon);
                            soundtrackSubtitlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    onPopupDismissed();
                                }
                            });
                        }
                        soundtrackSubtitlePopup.clear();

                        // Each section is added on its own condition: soundtracks with more than
                        // one track, subtitles with at least one entry, each under its configured
                        // section title.
                        if (metaData.getMetaDataSoundTrack() != null && metaData.getMetaDataSoundTrack().size() > 1) {
                            soundtrackSubtitlePopup.setSoundtrackItems(soundtrackList, metaData.getMetaDataSoundTrack(),
                                    mediaPlayer.getSoundTrack(), soundtrackListTitle, new PopupRadioGroup.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(PopupRadioGroup group, String title, String value) {
                                            // Unlike the separate soundtrack popup, this handler
                                            // does not dismiss, so the combined list stays open
                                            // for a second choice.
                                            try {
                                                Log.v(TAG, "Setting soundtrack: " + value);
                                                mediaPlayer.setSoundTrack(value);
                                            } catch (Exception e) {
                                                Log.exception(e);
                                            }
                                            show(autohideDelay);
                                        }
                                    });
                        }

                        if (metaData.getMetaDataSubtitle() != null && metaData.getMetaDataSubtitle().size() > 0) {
                            String ccLabel = mediaPlayer.hasClosedCaption() ? closedCaptionLabel : null;
                            soundtrackSubtitlePopup.setSubtitleItems(skinSubtitleList, metaData.getMetaDataSubtitle(),
                                    mediaPlayer.hasClosedCaption() && mediaPlayer.isClosedCaptionEnabled() ? "closedcaption" : mediaPlayer.getSubtitle(),
                                    subtitleOffLabel, ccLabel, subtitleListTitle, new PopupRadioGroup.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(PopupRadioGroup group, String title, String value) {
                                            try {
                                                if (title != "" && value != "") {
                                                    value = (value == "off") ? "" : value;
                                                    Log.v(TAG, "Setting subtitle: " + value);
                                                    // Same closed-caption handling as the separate
                                                    // subtitle popup, again without dismissing.
                                                    if ("closedcaption".equals(value)) {
                                                        mediaPlayer.enableClosedCaption(true);
                                                    } else {
                                                        mediaPlayer.enableClosedCaption(false);
                                                        mediaPlayer.setSubtitle(value);
                                                    }
                                                    closedCaptionButton.setChecked(mediaPlayer.isClosedCaptionEnabled());
                                                }
                                            } catch (Exception e) {
                                                Log.exception(e);
                                            }
                                            show(autohideDelay);
                                        }
                                    });
                        }

                        soundtrackSubtitlePopup.showAtAnchor(soundtrackSubtitleButton, rootView, isFullScreen);
                    }
                    // Pins the controls while the combined popup is open.
                    show(-1);
                }
            });

            closedCaptionButton = new ToggleButton(mContext);
            // All three texts are cleared so the toggle shows no caption text of its own.
            closedCaptionButton.setText(null);
            closedCaptionButton.setTextOff(null);
            closedCaptionButton.setTextOn(null);
            closedCaptionButton.setVisibility(View.GONE);
            closedCaptionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The button's checked state is read only for logging; the player's current
                    // caption state decides the flip.
                    boolean checked = closedCaptionButton.isChecked();
                    Log.v(TAG, "checked =" + checked);
                    if (mediaPlayer != null) {
                        try {
                            Log.v(TAG, "mPlayer.hasClosedCaption()=" + mediaPlayer.hasClosedCaption() + "; mPlayer.isClosedCaptionEnabled()=" + mediaPlayer.isClosedCaptionEnabled());
                            // Captions are toggled only when the player has them; the button's
                            // visibility and checked state are resynced later by
                            // updateClosedCaptionButton.
                            if (mediaPlayer.hasClosedCaption()) {
                                boolean isClosedCaptionOn = mediaPlayer.isClosedCaptionEnabled();
                                mediaPlayer.enableClosedCaption(!isClosedCaptionOn);
                            }
                            Log.v(TAG, "mPlayer.hasClosedCaption()=" + mediaPlayer.hasClosedCaption() + "; mPlayer.isClosedCaptionEnabled()=" + mediaPlayer.isClosedCaptionEnabled());
                        } catch (Exception e) {
                            Log.exception(e);
                        }
                    }
                    show(autohideDelay);
                }
            });
            durationText = new TextView(mContext);
            currentTimeText = new TextView(mContext);
            remainingTimeText = new TextView(mContext);

            // For formatting presentation time.
            formatBuilder = new StringBuilder();
            // Formatter bound to the device's default locale, writing into formatBuilder.
            formatter = new Formatter(formatBuilder, Locale.getDefault());

            //subtitle icons
            subtitleIcon = new ImageView(mContext);
            soundtrackIcon = new ImageView(mContext);
            soundtrackSubtitleIcon = new ImageView(mContext);
            imageFactory.loadBitmap("ic_media_arrow_down.png", subtitleIcon, Integer.MAX_VALUE, true);
            imageFactory.loadBitmap("ic_media_arrow_down.png", soundtrackIcon, Integer.MAX_VALUE, true);
            imageFactory.loadBitmap("ic_media_arrow_down.png", soundtrackSubtitleIcon, Integer.MAX_VALUE, true);

            // Builds the popups for the current layout mode up front; both kinds restart the
            // autohide timer when dismissed.
            if(!combinedSoundtrackSubtitle) {
                //Create PopupRadioGroups
                subtitlePopup = new PopupRadioGroup(mContext, skinContext, (subtitleListTitle.isEmpty()) ? "Subtitles" : subtitleListTitle, subtitleIcon);
                subtitlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        show(autohideDelay);
                    }
                });

                soundtrackPopup = new PopupRadioGroup(mContext, skinContext, (soundtrackListTitle.isEmpty()) ? "Soundtracks" : soundtrackListTitle, soundtrackIcon);
                soundtrackPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        show(autohideDelay);
                    }
                });
            }
            else{
                soundtrackSubtitlePopup = new PopupRadioGroup(mContext, skinContext, (soundtrackSubtitleTitle.isEmpty()) ? "Audio & Subtitles" : soundtrackSubtitleTitle, soundtrackSubtitleIcon);
                soundtrackSubtitlePopup.setOnDismissListener(() -> controls.onPopupDismissed());
            }

            // The skin manager receives this view so it can collect the widgets through the
            // getters and arrange them; it may return null, which the posted attachment and show
            // handle by logging.
            rootView = skinManager.createNativeWidgetsView(mContext, this);
            Log.v(TAG, "createNativeWidgetsView called: " + rootView);
            // Adding rootView to mAnchor
            updateHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.v(TAG, "addAnchorView() : run()");
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                            params.gravity = Gravity.BOTTOM;
                            if (rootView != null) {
                                if (rootView.getParent() != null) {
                                    Log.v(TAG, "addAnchorView called. Removing mRoot from parent: ");
                                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                                }
                                if (anchorView != null) {
                                    Log.v(TAG, "addAnchorView called. Adding mRoot to parent: ");
                                    anchorView.addView(rootView, params);
                                }
                                // With both delays at their default of -1 the controls are pinned;
                                // if either has been configured the fade timer starts.
                                if (autohideDelay <= 0 && overlayTimeout <= 0) {
                                    show(0);
                                } else {
                                    show(autohideDelay);
                                }

                            } else {
                                Log.d(TAG, "addAnchorView called. mRoot is null");
                            }
                        }
                    });

            // Handle transparent background touch pass through
            ViewGroup viewGroup;
            // Touches on transparent parts of the skin's first child pass through to views
            // beneath; opaque areas keep the controls up.
            if (rootView instanceof ViewGroup) {
                viewGroup = (ViewGroup) rootView;
                if (viewGroup.getChildAt(0) != null) {
                    viewGroup.getChildAt(0).setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            Bitmap bitmap = null;
                            // The drawing cache is copied with createBitmap before it is disabled,
                            // because disabling the cache releases its bitmap.
                            v.setDrawingCacheEnabled(true);
                            final Bitmap bmpView = v.getDrawingCache();
                            if (bmpView != null) {
                                bitmap = Bitmap.createBitmap(bmpView);
                            }
                            v.setDrawingCacheEnabled(false);

                            // The bounds check keeps getPixel from throwing for touch points
                            // outside the view; a hit on an opaque pixel cancels the pending fade
                            // and restarts the autohide timer.
                            if (bitmap != null && x >= 0 && x < bitmap.getWidth() && y >= 0 && y < bitmap.getHeight() && bitmap.getPixel(x, y) != Color.TRANSPARENT) {

                                if (mHandler != null) {
                                    mHandler.removeMessages(1);
                                }
                                controlsVisible = true;
                                show(autohideDelay);
                                return true;
                            }
                            // Returning false lets the touch fall through to views beneath.
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Initializes the view.
     *
     * @param skinManager Skin Manager instance from Customization
     * @param playerId        player Id of the MediaPlayerV1 instance
     */
    protected final void initialize(SkinManager skinManager, String playerId) {
        // Needs skinContext set first for the system service; must run before any show or post
        // because it creates updateHandler and mHandler.
        this.skinManager = skinManager;

        this.playerId = playerId;
        this.anchorView = this;

        if (this.updateHandler == null) {
            // A handler injected earlier is kept; otherwise a main-looper handler is created so
            // view updates run on the UI thread.
            this.updateHandler = new Handler(Looper.getMainLooper());
        }
        // ControlsHandler uses Handler's default constructor, so its messages run on the looper of
        // the thread calling initialize.
        this.mHandler = new PlayerControlsView.ControlsHandler(this, updateHandler);

        // Initialize InFlight platform services
        this.inFlight = new InFlight();
        if(skinContext != null) {
            // Service binding completes asynchronously in onInitServiceComplete, which subscribes
            // to the PA and decompression events.
            SystemV1.initService(skinContext, this.playerId, this, null);
        }else{
            Log.e(TAG, "Activity has been destroyed ");
        }

        Log.v(TAG, "Before setting touch listener in Custom Widgets: " + touchListener);
        // The touch listener built in the three-argument constructor is attached here.
        this.setOnTouchListener(touchListener);
        Log.v(TAG, "mAnchor in custom widgets contructor: " + anchorView);
        Log.v(TAG, "mUpdateWidgetHandler in custom widgets constructor: " + updateHandler);
        
    }

    /**
     * Registers the event receiver and the volume observer.
     */
    protected final void registerListeners() {
        // Creates and registers the receiver once; calling this again while it is registered adds
        // nothing.
        if (eventReceiver == null) {
            this.eventReceiver = new PlayerEventReceiver();

            if (!receiverRegistered) {
                Log.v(TAG, "Registering reciever. " + eventReceiver);
                // Register for media player and system events
                LocalBroadcastManager.getInstance(mContext).registerReceiver(eventReceiver,
                        new IntentFilter(InFlightIntentActions.ACTION_MEDIAPLAYER_EVENT.getIntentAction()));

                LocalBroadcastManager.getInstance(mContext).registerReceiver(eventReceiver,
                        new IntentFilter(InFlightIntentActions.ACTION_SYSTEM_EVENT.getIntentAction()));

                receiverRegistered = true;
            }
        }
        this.mContentResolver = mContext.getContentResolver();
        if (this.mContentResolver != null) {
            // Watches all of Settings.System, including descendant URIs, so the volume observer
            // hears volume setting changes.
            mContentResolver.registerContentObserver(
                    Settings.System.CONTENT_URI,
                    true, volumeObserver);
        }
    }

    /**
     * Shared dismiss handler for the combined popup; restarts the autohide timer.
     */
    private void onPopupDismissed() {
        Log.v(TAG, "onDismiss: ");
        show(autohideDelay);
    }

    /**
     * Reads the paused state inside the posted runnable, so the overlay reflects the player at the
     * time it runs on the main thread.
     */
    private void updatePauseOverlay() {
        if (rootView != null && pauseOverlay != null && mediaPlayer != null) {
            updateHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer.paused()) {
                        pauseOverlay.setVisibility(View.VISIBLE);
                    } else {
                        pauseOverlay.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Shows play while paused and pause while playing, deciding on the main thread when the
     * runnable runs.
     */
    private void updatePlayPauseButtons() {
        if (rootView != null && pauseButton != null && mediaPlayer != null && playButton != null) {
            updateHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer.paused()) {
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                    } else {
                        playButton.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * The getters hand the widgets built in the skin-aware constructor to the skin layout; each
     * returns null when that constructor skipped setup.
     */
    protected final ImageButton getPlayButton() {
        return playButton;
    }

    protected final ImageButton getPauseButton() {
        return pauseButton;
    }

    protected final ImageButton getPreviousButton() {
        return previousButton;
    }

    protected final ImageButton getNextButton() {
        return nextButton;
    }

    protected final ImageButton getStopButton() {
        return stopButton;
    }

    protected final ImageButton getFullScreenButton() {
        return fullScreenButton;
    }

    protected final ImageButton getExitFullScreenButton() {
        return exitFullScreenButton;
    }

    protected final ProgressBar getVolumeSeekBar() {
        return volumeSeekBar;
    }

    protected final ProgressBar getProgressSeekBar() {
        return progressSeekBar;
    }

    protected final TextView getCurrentTimeText() {
        return currentTimeText;
    }

    protected final View getRemainingTimeText() {
        return remainingTimeText;
    }

    protected final TextView getDurationText() {
        return durationText;
    }

    protected final ImageView getPauseOverlay() {
        return pauseOverlay;
    }

    protected final ImageView getLoadingSpinner() {
        return loadingSpinner;
    }

    /**
     * Stores the host that renders progress and applies volume changes, and returns the volume
     * indicator view for it to place.
     */
    protected final SoundIndicatorView attachWidgetHost(SoundIndicatorWidget host){
        widgetHost = host;
        return volumeController;
    }

    protected final ImageButton getSubtitleButton() {
        return subtitleButton;
    }

    protected final ImageButton getSoundtrackButton() {
        return soundtrackButton;
    }

    protected final ImageButton getSoundtrackSubtitleButton() {
        return soundtrackSubtitleButton;
    }

    protected final ToggleButton getClosedCaptionButton() {
        return closedCaptionButton;
    }

    protected final ViewGroup getAdOverlay() {
        return adOverlay;
    }

    /**
     * Skipping requires a seekable advertisement and playback past the seek range: with mSeekRange
     * 5, time 6 allows it while time 5 does not, and the initial -1 blocks it.
     */
    final boolean isSkippingAdAllowed() {
        boolean allow = false;
        if (mediaPlayer != null && mediaPlayer.isMediaSeekable() && mediaPlayer.isAdvertisement()) {
            Log.v(TAG, "mSeekRange: " + mSeekRange + ", is enabled: " + progressSeekBar.isEnabled());
            Log.v(TAG, "time: " + time + ", is enabled: " + progressSeekBar.isEnabled());
            boolean isSeekingAllowed = (mSeekRange != -1 && time > mSeekRange);
            Log.v(TAG, "isSeekingAllowed(): " + isSeekingAllowed + ", is enabled: " + progressSeekBar.isEnabled());
            allow = (isSeekingAllowed);
        }
        Log.v(TAG, "isSkippingAdAllowed(): " + allow);
        return allow;
    }

    /**
     * Shows the controls on screen. A value of 0 or less keeps them visible until hidden,
     * any other value hides them after the auto-hide delay.
     *
     * @param miliSec 0 or less to show the controls until hidden.
     */
    public final void show(final int miliSec) {
        // Everything is posted to the main thread; miliSec only selects the branch, and the fade
        // delay itself comes from autohideDelay.
        Log.v(TAG, "show()");
        Log.d(TAG, "mRoot is :" + rootView);
        final PlayerControlsView controls = this;
        updateHandler.post(
            new Runnable() {
                @Override
                public void run() {
                    // The root view and this view are made visible again when hidden with GONE, as
                    // hide and fade-out leave them.
                    if (rootView != null) {
                        if (rootView.getVisibility() == View.GONE) {
                            rootView.setVisibility(View.VISIBLE);
                        }
                        if (getVisibility() == View.GONE) {
                            setVisibility(View.VISIBLE);
                        }
                        Log.d(TAG, "Show in sec :" + miliSec);
                        if (miliSec <= 0) {
                            autohideEnabled = false;
                            Log.v(TAG, "showForever() called" + mHandler + ", Skin:" + controls);

                            // updatePauseEnabled runs on each transition into the visible state.
                            if (!controlsVisible) {
                                updatePauseEnabled();
                                controlsVisible = true;
                            }
                            // Starts the progress tick and cancels any pending fade, so the
                            // controls stay until hide or another show.
                            if (mHandler != null) {
                                Log.v(TAG, "showForever() called....1" + mHandler + ", Skin:" + controls);
                                mHandler.sendEmptyMessage(2);
                                Log.v(TAG, "showForever() called...2" + mHandler + ", Skin:" + controls);
                                mHandler.removeMessages(1, null);
                            }
                            return;
                        }
                        autohideEnabled = true;
                        int timeoutMilliSec = autohideDelay;
                        Log.v(TAG, "showAutohide() called" + "" + timeoutMilliSec);

                        if (timeoutMilliSec >= 0) {
                            // Records non-negative delays only, so a -1 leaves the previous
                            // autoHideTimeout in place.
                            autoHideTimeout = timeoutMilliSec;
                        }

                        if (!controlsVisible) {
                            updatePauseEnabled();
                            controlsVisible = true;
                        }
                        // Refreshes every widget before the fade is scheduled.
                        updateProgress();
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(2);
                            Message msg = mHandler.obtainMessage(1);
                            // With autohideDelay 5000 any positive show argument fades after 5000
                            // ms; with 0 no fade is queued, and with -1 a second progress message
                            // is queued instead of a fade.
                            if (timeoutMilliSec > 0) {
                                Log.v(TAG, "showAutohide() removeMessages: FADE_OUT");
                                mHandler.removeMessages(1);
                                mHandler.sendMessageDelayed(msg, timeoutMilliSec);
                            }else if(timeoutMilliSec == -1) {
                                Log.v(TAG, "showAutohide() removeMessages: SHOW_PROGRESS");
                                msg = mHandler.obtainMessage(2);
                                mHandler.sendMessageDelayed(msg, timeoutMilliSec);
                            }
                        }
                    } else {
                        Log.d(TAG, "mRoot is null");
                    }
                }
            }
        );
    }

    public final void hide() {
        // Posted like show; hides the root, stops the progress tick and dismisses any open popup,
        // but a fade message already queued is left in place.
        updateHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    if (rootView != null) {
                        rootView.setVisibility(View.GONE);
                        if (mHandler != null) {
                            mHandler.removeMessages(2);
                        }
                        controlsVisible = false;
                    }
                    if(soundtrackPopup != null) {
                        soundtrackPopup.dismiss();
                    }
                    if(subtitlePopup != null) {
                        subtitlePopup.dismiss();
                    }
                    if(soundtrackSubtitlePopup != null) {
                        soundtrackSubtitlePopup.dismiss();
                    }
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "already removed");
                }
            }
        });
    }

    /**
     * A trackball move restarts the autohide timer; returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTrackballEvent(final MotionEvent ev) {
        show(autohideDelay);
        return false;
    }

    /**
     * Worked example: with 3 items at index 2, next is disabled (2 < 2 fails) and previous enabled
     * (2 > 0).
     */
    protected final void updatePlaylistButtons() {
        if (mediaPlayer == null) {
            return;
        }
        if(nextButton != null && previousButton != null) {
            updateHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (playlistIndex < playlistSize - 1) {
                                nextButton.setEnabled(true);
                                nextButton.setClickable(true);
                            } else {
                                nextButton.setEnabled(false);
                                nextButton.setClickable(false);
                            }

                            if (playlistIndex > 0) {
                                previousButton.setEnabled(true);
                                previousButton.setClickable(true);
                            } else {
                                previousButton.setEnabled(false);
                                previousButton.setClickable(false);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Every branch returns true, so key events are consumed here and do not reach child views or
     * the default handling, including BACK and MENU.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (mediaPlayer == null) {
            return true;
        }

        int keyCode = event.getKeyCode();
        // Acts once per press: repeats and key-up events are consumed without action.
        final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                // The play/pause keys toggle and move focus to the pause button.
                togglePlayPause();
                show(autohideDelay);
                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown) {
                try {
                    // Dedicated play, pause and stop keys call the player directly and refresh the
                    // buttons and overlay at once instead of waiting for the broadcast.
                    mediaPlayer.play();
                } catch (Exception e) {
                    Log.exception(e);
                }
                updatePlayPauseButtons();
                updatePauseOverlay();
                show(autohideDelay);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown) {
                try {
                    mediaPlayer.pause();
                } catch (Exception e) {
                    Log.exception(e);
                }
                updatePlayPauseButtons();
                updatePauseOverlay();
                show(autohideDelay);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (uniqueDown) {
                try {
                mediaPlayer.stop();
                } catch (Exception e) {
                    Log.exception(e);
                }
                updatePlayPauseButtons();
                updatePauseOverlay();
                show(autohideDelay);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // don't show the controls for volume adjustment
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            show(autohideDelay);
            return true;
        }

    }

    /**
     * Enables or disables the transport widgets without calling super, so this view's own enabled
     * flag is left unchanged; updatePauseEnabled then reapplies the pause restriction.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (nextButton != null) {
            nextButton.setEnabled(enabled);
        }
        if (previousButton != null) {
            previousButton.setEnabled(enabled);
        }
        if (progressSeekBar != null) {
            progressSeekBar.setEnabled(enabled);
        }
        updatePauseEnabled();
    }

    final void updatePauseEnabled() {
        if (mediaPlayer == null) {
            return;
        }

        // An IncompatibleClassChangeError from the button call is swallowed so pause gating cannot
        // crash the caller.
        try {
            if (pauseButton != null && !pauseEnabled) {
                pauseButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
            // ignored
        }
    }

    /**
     * Example: 3725 gives 3725 % 60 = 5 s, (3725 / 60) % 60 = 2 min and 3725 / 3600 = 1 h, so
     * "01:02:05". Hours do not wrap (90000 gives "25:00:00"), and each negative field is clamped
     * to 0, so -5 gives "00:00:00".
     */
    final String formatTime(final int timeInSeconds) {
        final int secondsPerHour = 3600;
        final int secondsPerMinute = 60;

        final int seconds = timeInSeconds % secondsPerMinute;
        final int minutes = (timeInSeconds / secondsPerMinute) % secondsPerMinute;
        final int hours = timeInSeconds / secondsPerHour;

        int finalSeconds = seconds < 0 ? 0 : seconds;
        int finalMinutes = minutes < 0 ? 0 : minutes;
        int finalHours = hours < 0 ? 0 : hours;

        // The shared builder is emptied so the formatter's output holds only this call's text.
        formatBuilder.setLength(0);

        return formatter.format("%02d:%02d:%02d", finalHours, finalMinutes, finalSeconds).toString();
    }

    /**
     * Refreshes every widget from player state; each block checks its own widgets and posts to the
     * main thread, while the subtitle, soundtrack and caption button updates run on the caller's
     * thread.
     */
    final void updateProgress() {

        updatePlayPauseButtons();
        if (rootView != null && stopButton != null && mediaPlayer != null) {

            updateHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The stop button stays visible while buffering or once a positive duration is
                    // known, otherwise it is INVISIBLE so the layout keeps its space.
                    boolean isVisible = isBuffering ? true : (mediaPlayer.getDuration() > 0) ? true : false;

                    if (isVisible) {
                        stopButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        stopButton.setVisibility(View.INVISIBLE);
                    }
                    
                }
            });
            
        }

        if (rootView != null && mediaPlayer != null && exitFullScreenButton != null) {
            updateHandler.post(new Runnable() {
                @Override
                public void run() {

                    // The full-screen button pair follows the player's reported display state,
                    // correcting any swap made by a click.
                    boolean isFullScreen = MediaPlayerFullScreenType.FULL_SCREEN.getScreenType().equals(mediaPlayer.getDisplayState()) ? true : false;
                    if(isFullScreen) {
                        fullScreenButton.setVisibility(View.GONE);
                        exitFullScreenButton.setVisibility(View.VISIBLE);
                    }else{
                        fullScreenButton.setVisibility(View.VISIBLE);
                        exitFullScreenButton.setVisibility(View.GONE);
                    }
                }
            });
        }

        Log.v(TAG, "updateSeekBar: IsSeeking : " + isSeeking + " mRoot: " + rootView);
        if (rootView != null && progressSeekBar != null) {

            updateHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Progress rendering here is delegated to the widget host with the current
                    // duration; setProgress handles TIME_UPDATE and the tick.
                    if (widgetHost != null) {
                        widgetHost.updateProgress(isBuffering, durationText, currentTimeText, remainingTimeText, progressSeekBar, duration);
                    }
                }
            });

        }
        updatePlaylistButtons();
        updateSubtitleButton();
        updateSoundtrackButton();
        updateSoundtrackSubtitleButton();
        updateClosedCaptionButton();
        updatePauseOverlay();

        // The spinner follows isBuffering.
        if (rootView != null && loadingSpinner != null && mediaPlayer != null) {

            updateHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isBuffering) {

                        loadingSpinner.setVisibility(View.VISIBLE);
                    } else {
                        loadingSpinner.setVisibility(View.GONE);
                    }
                }
            });
        }

        // The ad overlay is reconciled on each refresh.
        updateAdOverlay();
    }

    /**
     * Updates the seek bar and the time texts for the given playback time.
     */
    private long setProgress(int timeInSec) {
        // Returns 0 on every path; the work is updating the bar and the three time labels, and
        // nothing is done while dragging or hidden.
        if (mediaPlayer == null || isDragging) {
            return 0;
        }
        if (controlsVisible) {
            // Re-reads the duration on each call and makes it the bar's max, so bar progress and
            // player time share units.
            duration = mediaPlayer.getDuration();
            if (progressSeekBar != null && duration != 0) {
                progressSeekBar.setMax((int) duration);
            }

            long pos;
            if (progressSeekBar != null && duration > 0) {
                // Event time is clamped to 0 or more; during a seek the bar's own position is kept
                // so the thumb stays where it was dropped.
                if (!isSeeking) {
                    pos = timeInSec >= 0 ? timeInSec : 0;
                } else {
                    pos = progressSeekBar.getProgress();
                }

                Log.d(TAG, "time : " + timeInSec + " Progress : " + pos + " getMaxProgress: " + progressSeekBar.getMax() + " isSeeking: " + isSeeking + " mRoot " + rootView);
                progressSeekBar.removeCallbacks(null);
                final long position = pos;
                // The bar update is posted to the bar itself, while the labels below are set
                // directly.
                progressSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        progressSeekBar.setProgress((int) position);
                    }
                });
            } else {
                // With no bar or no positive duration the position reads as 0.
                pos = 0;
            }
            if (durationText != null) {
                durationText.setText(formatTime((int) duration));
            }
            if (currentTimeText != null) {
                currentTimeText.setText(formatTime((int) pos));
            }
            if (remainingTimeText != null) {
                // Example: duration 600 and position 150 give formatTime(450) = "00:07:30".
                remainingTimeText.setText(formatTime((int) (duration - pos)));
            }
        }
        return 0;
    }

    public void setSoundtrackSubtitleListTitle(String soundtrackSubtitleListTitle) {
        this.soundtrackSubtitleTitle = soundtrackSubtitleListTitle;
    }

    /**
     * These setters store labels for the popups; an empty list title makes a newly built popup use
     * its default title, and the setTitle call after showing applies the latest value.
     */
    protected final void setSubtitleList(HashMap<String, String> subtitleList) {
        Log.v(TAG, "Subtitle List: " + subtitleList);
        this.skinSubtitleList = subtitleList;
    }

    protected final void setSoundtrackList(HashMap<String, String> soundtrackList) {
        Log.v(TAG, "setSoundtrackList: " + soundtrackList);
        this.soundtrackList = soundtrackList;
    }

    public void setSubtitleListTitle(String subtitleListTitle) {
        this.subtitleListTitle = subtitleListTitle;
    }

    public void setSoundtrackListTitle(String soundtrackListTitle) {
        this.soundtrackListTitle = soundtrackListTitle;
    }

    public void setSubtitleOffLabel(String subtitleOffLabel) {
        this.subtitleOffLabel = subtitleOffLabel;
    }

    public void setClosedCaptionLabel(String closedCaptionLabel) {
        this.closedCaptionLabel = closedCaptionLabel;
    }

    /**
     * Chooses from the player's own paused state, not the buttons; the button swap follows the
     * PAUSE or PLAYING broadcast.
     */
    private void togglePlayPause() {
        if (mediaPlayer == null) {
            return;
        }

        if (!mediaPlayer.paused()) {
            try {
                mediaPlayer.pause();
            }catch (Exception e){
                Log.exception(e);
            }
        } else {
            try {
                mediaPlayer.play();
            }catch (Exception e){
                Log.exception(e);
            }
        }
    }

    /**
     * @param delayInSec delay in seconds before the widgets are hidden automatically.
     */
    public void setAutohideDelay(int delayInSec) {
        // Takes seconds and stores milliseconds: 4 becomes 4000. It does not re-show the controls;
        // the next show uses the new value.
        autohideEnabled = true;
        this.autohideDelay = delayInSec * 1000;
    }

    /**
     * @param timeoutSec overlay timeout in seconds.
     */
    public void setOverlayTimeout(int timeoutSec) {
        // Also converts seconds to milliseconds; the value only decides, at attachment time,
        // between pinned and autohiding controls.
        autohideEnabled = true;
        this.overlayTimeout = timeoutSec * 1000;
    }

    /**
     * Unregisters all listeners and releases the views.
     */
    protected final void unregisterListeners() {
        Log.d(TAG, "Unregistering Listener in Custom widgets: " + this);
        // Tears down in order: the broadcast receiver, queued handler work, the volume observer,
        // the system event subscription and finally the root view.
        if (eventReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(eventReceiver);
                receiverRegistered = false;
            } catch (Exception exception) {
                Log.exception(exception);
            }
        }
        eventReceiver = null;

        if (mHandler != null) {
            // Clears the progress, fade and popup messages and every runnable posted through
            // updateHandler, so posted show or update work queued before teardown does not run.
            mHandler.removeCallbacksAndMessages(null);
            updateHandler.removeMessages(2);
            updateHandler.removeMessages(3);
            updateHandler.removeCallbacksAndMessages(null);
        }

        if (volumeObserver != null) {
            // Uses the resolver stored by registerListeners; the observer is nulled so it is not
            // unregistered twice.
            mContentResolver.unregisterContentObserver(volumeObserver);
            volumeObserver = null;
        }
        receiverRegistered = false;
        mIsInitialized = false;

        if (systemService != null) {
            ArrayList<SystemV1Events> eventList = new ArrayList<SystemV1Events>();
            eventList.add(SystemV1Events.DECOMPRESSION);
            eventList.add(SystemV1Events.PA);
            Log.v(TAG, "Unsubscribing the events");
            // Drops the PA and decompression subscriptions made in onInitServiceComplete.
            systemService.unSubscribe(eventList);
        }
        systemService = null;
        // With the root view gone, show, hide and the update methods that check rootView stop
        // changing widgets.
        rootView = null;

        if (mediaPlayer != null && mediaPlayer.mSelf != null)
        {

            mediaPlayer.mSelf.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Called to update Soundtrack Subtitle button
     */
    public final void updateSoundtrackSubtitleButton() {
        // In combined mode the button appears when there is more than one soundtrack, at least one
        // subtitle, or closed captions; in separate mode it stays INVISIBLE and disabled.
        if (metaData != null && soundtrackSubtitleButton != null) {
            if (combinedSoundtrackSubtitle) {
                if ((metaData.getMetaDataSoundTrack() != null && metaData.getMetaDataSoundTrack().size() > 1) ||
                        (metaData.getMetaDataSubtitle() != null && metaData.getMetaDataSubtitle().size() > 0) ||
                        mediaPlayer.hasClosedCaption()) {
                    soundtrackSubtitleButton.setVisibility(View.VISIBLE);
                    soundtrackSubtitleButton.setEnabled(true);
                } else {
                    soundtrackSubtitleButton.setVisibility(View.INVISIBLE);
                    soundtrackSubtitleButton.setEnabled(false);
                }
            } else {
                soundtrackSubtitleButton.setVisibility(View.INVISIBLE);
                soundtrackSubtitleButton.setEnabled(false);
            }
            Log.v(TAG, "Soundtrack Subtitle button state: " + soundtrackSubtitleButton.isEnabled());
            Log.v(TAG, "Soundtrack Subtitle button state: " + soundtrackSubtitleButton.isEnabled());
        }
    }
    /**
     * Called to update soundtrack button
     */
    public final void updateSoundtrackButton() {
        // Shown only in separate mode with more than one soundtrack; a single track gives nothing
        // to choose.
        if (metaData != null && soundtrackButton != null) {
            if (!combinedSoundtrackSubtitle) {
                if (metaData.getMetaDataSoundTrack() != null && metaData.getMetaDataSoundTrack().size() > 1) {
                    soundtrackButton.setVisibility(View.VISIBLE);
                    soundtrackButton.setEnabled(true);
                } else {
                    soundtrackButton.setVisibility(View.INVISIBLE);
                    soundtrackButton.setEnabled(false);
                }
            } else {
                soundtrackButton.setVisibility(View.INVISIBLE);
                soundtrackButton.setEnabled(false);
            }
            Log.v(TAG, "Soundtrack button state: " + soundtrackButton.isEnabled());
        }
    }

    /**
     * Called to update subtitle button
     */
    public final void updateSubtitleButton() {
        // Shown only in separate mode with at least one subtitle track.
        if (metaData != null && subtitleButton != null) {
            if (!combinedSoundtrackSubtitle) {
                if (metaData.getMetaDataSubtitle() != null && metaData.getMetaDataSubtitle().size() > 0) {
                    subtitleButton.setVisibility(View.VISIBLE);
                    subtitleButton.setEnabled(true);
                } else {
                    subtitleButton.setVisibility(View.INVISIBLE);
                    subtitleButton.setEnabled(false);
                }
            } else {
                subtitleButton.setVisibility(View.INVISIBLE);
                subtitleButton.setEnabled(false);
            }
            Log.v(TAG, "Subtitle button state: " + subtitleButton.isEnabled());

        }
    }
    /**
     * Called to update Closed caption button
     */
    private void updateClosedCaptionButton() {
        // The toggle follows player caption support; GONE rather than INVISIBLE frees its space in
        // the layout.
        if (metaData != null && closedCaptionButton != null) {

            if (mediaPlayer.hasClosedCaption()) {
                closedCaptionButton.setVisibility(View.VISIBLE);
                closedCaptionButton.setChecked(mediaPlayer.isClosedCaptionEnabled());
            } else {
                closedCaptionButton.setVisibility(View.GONE);
            }

            Log.v(TAG, "ClosedCaption button state: " + closedCaptionButton.isChecked());
        }
    }

    /**
     * Shows the ad overlay exactly when isSkippingAdAllowed holds and hides it otherwise.
     */
    private void updateAdOverlay() {

        if(isSkippingAdAllowed()){
            if (adOverlay != null)
                adOverlay.setVisibility(View.VISIBLE);
        }else{
            if (adOverlay != null)
                adOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * A non-null player triggers an immediate refresh of every widget; null just detaches, after
     * which the handlers and updates that check the player do nothing.
     */
    public void setMediaPlayer(MediaPlayerV1 mediaPlayer) {
        Log.v(TAG, "setMediaPlayer for customView " + mediaPlayer);
        this.mediaPlayer = mediaPlayer;

        if (this.mediaPlayer != null) {
            this.updateProgress();
        }
    }

    /**
     * Updates the volume seek bar to the given level.
     *
     * @param volume the new volume level.
     */
    protected final void onVolumeChanged(int volume) {
        // Posted to the main thread; because the bar is set programmatically, its listener sees
        // fromUser false and does not push the level back.
        final int level = volume;
        updateHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Event recieved VOLUME_CHANGE, volume level: " + level);
                volumeSeekBar.setProgress(level);
            }
        });
    }

    /**
     * Set the autohide delay widget in milliseconds. Use 0 for infinite duration.
     * @param timeout
     */
    public void setWidgetAutohideDelay(int timeout) {
        // Takes milliseconds directly and re-shows at once: 0 pins the controls, 3000 fades them
        // after 3000 ms (show turns autohide back on for positive values).
        autohideEnabled = false;
        this.autohideDelay = timeout;
        show(autohideDelay);
    }

    /**
     * Callback for InFlight class.
     *
     * @param service     instance of the service.
     * @param serviceName name of the service.
     */
    @Override
    public void onInitServiceComplete(Object service, String serviceName) {
        // Subscribes to the PA and decompression events; those arrive as ACTION_SYSTEM_EVENT
        // broadcasts handled by PlayerEventReceiver.
        if (serviceName.equals(InFlightServices.SYSTEM_V1_SERVICE.getServiceName())) {
            this.systemService = (SystemV1) service;
            // The service binds after the constructor has run, so the view subscribes here.
            if (systemService != null) {
                Log.v(TAG, "Subscribing SystemV1. ");
                ArrayList<SystemV1Events> eventList = new ArrayList<SystemV1Events>();
                eventList.add(SystemV1Events.DECOMPRESSION);
                eventList.add(SystemV1Events.PA);

                systemService.subscribe(eventList);
            }
        }
    }

    /**
     * Callback for InFlight class.
     *
     * @param serviceName name of the service.
     * @param error       the error object.
     */
    @Override
    public void onInitServiceFailed(String serviceName, InFlight.Error error) {
        // Only logs; systemService stays null, so PA events still pin or restart the controls but
        // the PA overlay is not updated.
        Log.e(TAG, "service " + serviceName + "failed to initialize. ");
    }

    /**
     * These setters register the skin's overlay views that updatePaOverlay hides and restores.
     */
    public void setPAOverlayView(View view) {
        this.paOverlayView = view;
    }

    public void setAutohideView(View view) {
        this.autohideView = view;
    }

    public void setBufferingOverlayView(View view) {
        this.bufferingOverlayView = view;
    }

    public void setPlayOverlayView(View view) {
        this.playOverlayView = view;
    }

    /**
     * Read when the constructor builds popups and each time the button updates and popup handlers
     * run.
     */
    public void setCombinedSoundtrackSubtitle(boolean combined) {
        this.combinedSoundtrackSubtitle = combined;
    }

    /**
     * These store the time format strings supplied by the skin.
     */
    public void setCurrentTimeFormat(String format) {
        this.currentTimeFormat = format;
    }

    public void setRemainingTimeFormat(String format) {
        this.remainingTimeFormat = format;
    }

    public void setDurationFormat(String format) {
        this.durationFormat = format;
    }

    /**
     * While a PA is on, its overlay is shown over the controls and the other overlays and popups
     * are hidden; when it ends they come back. Acts only when the overlay's visibility differs from
     * the PA state.
     */
    private void updatePaOverlay(int pa) {
        StringBuilder message = new StringBuilder();
        message.append("isPaOverlayShown: ");
        message.append(isPAOverlayVisible());
        message.append(", pa state: ");
        message.append(pa);
        message.append("Play is shown? ");
        message.append(playOverlayView);
        Log.v(TAG, message.toString());
        // When the PA ends, the autohide, play and buffering overlays are made visible again, and
        // the ad overlay is shown only if skipping is allowed.
        if (pa != 1 && isPAOverlayVisible()) {
            paOverlayView.setVisibility(View.GONE);
            if (autohideView != null) {
                autohideView.setVisibility(View.VISIBLE);
            }

            if (playOverlayView != null) {
                playOverlayView.setVisibility(View.VISIBLE);
            }

            if (bufferingOverlayView != null) {
                bufferingOverlayView.setVisibility(View.VISIBLE);
            }

            if (adOverlay != null && isSkippingAdAllowed()) {
                adOverlay.setVisibility(View.VISIBLE);
            }
        } else if (pa == 1 && !isPAOverlayVisible()) {
            if (autohideView != null) {
                autohideView.setVisibility(View.GONE);
            }

            if (soundtrackPopup != null) {
                soundtrackPopup.dismiss();
            }

            if (subtitlePopup != null) {
                subtitlePopup.dismiss();
            }

            if (soundtrackSubtitlePopup != null) {
                soundtrackSubtitlePopup.dismiss();
            }

            paOverlayView.setVisibility(View.VISIBLE);
            if (playOverlayView != null) {
                playOverlayView.setVisibility(View.GONE);
            }

            if (bufferingOverlayView != null) {
                bufferingOverlayView.setVisibility(View.GONE);
            }

            if (adOverlay != null) {
                adOverlay.setVisibility(View.GONE);
            }

            show(-1);
        }

    }

    /**
     * False when no PA overlay was supplied.
     */
    boolean isPAOverlayVisible() {
        return paOverlayView != null && paOverlayView.getVisibility() == View.VISIBLE;
    }

    /**
     * Events for other player instances are dropped by comparing the broadcast's instance id with
     * this view's playerId, ignoring case. Branches are matched by event name in order, so the
     * first matching branch handles the event.
     */
    final class PlayerEventReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final String eventName = intent.getStringExtra(InFlightIntentExtras.EVENT_NAME.getKeyName());
            String playerId = intent.getStringExtra(InFlightIntentExtras.SERVICE_INSTANCE_ID.getKeyName());
            Log.i(TAG, "Event received " + eventName + " PlayerId  : " + playerId);

            if (!playerId.equalsIgnoreCase(PlayerControlsView.this.playerId)) {
                return;
            }

            // Play state changes only touch the buttons and overlay; progress waits for
            // TIME_UPDATE.
            if (eventName.equals(MediaPlayerV1Events.PAUSE.toString()) ||
                    eventName.equals(MediaPlayerV1Events.PLAYING.toString())) {
                updatePlayPauseButtons();
                updatePauseOverlay();
            } else if (eventName.equals(MediaPlayerV1Events.DURATION_CHANGE.toString())) {
                // The bar's max follows the new duration.
                if (mediaPlayer != null)
                    duration = mediaPlayer.getDuration();
                progressSeekBar.setMax((int) duration);
            } else if (eventName.equals(MediaPlayerV1Events.TIME_UPDATE.toString())) {
                Bundle data = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
                // The time is stored whether or not the controls are visible; widgets are
                // refreshed only while this view is VISIBLE.
                time = (data.getLong(InFlightIntentExtras.CURRENT_TIME.getKeyName(), 0));
                Log.v(TAG, "TIME_UPDATE: " + time);
                if (PlayerControlsView.this.getVisibility() == View.VISIBLE) {
                    updatePlayPauseButtons();
                    updatePauseOverlay();
                    updateAdOverlay();

                    // A fresh time report ends any seek, so setProgress uses this time rather than
                    // the bar's position.
                    isSeeking = false;

                    setProgress((int) time);
                }
            } else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_CHANGE.toString())) {
                // Playlist size and index are re-read from the player, the navigation buttons
                // updated and progress reset to 0 for the new item.
                if (mediaPlayer != null && mediaPlayer.playlistGetInfo() != null) {
                    playlistSize = mediaPlayer.playlistGetInfo().size();
                    playlistIndex = mediaPlayer.playlistGetCurrentItemIndex();
                    updatePlaylistButtons();
                    updatePlayPauseButtons();
                    updatePauseOverlay();
                    setProgress(0);
                }
            } else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_INDEX_CHANGE.toString())) {
                if (mediaPlayer != null && mediaPlayer.playlistGetInfo() != null) {
                    playlistSize = mediaPlayer.playlistGetInfo().size();
                    playlistIndex = mediaPlayer.playlistGetCurrentItemIndex();
                    updatePlaylistButtons();
                    setProgress(0);
                    updatePlayPauseButtons();
                    updatePauseOverlay();
                }
            } else if (eventName.equals(MediaPlayerV1Events.SEEKING.toString())) {
                // A new seek clears isDragging, because setProgress does nothing while
                // isDragging is set.
                isSeeking = true;
                isDragging = false;

            } else if (eventName.equals(MediaPlayerV1Events.SEEK_COMPLETE.toString())) {
                // Seek finished: buttons and overlay refresh and the reported time is used again.
                updatePlayPauseButtons();
                updatePauseOverlay();
                
                isSeeking = false;
            } else if (eventName.equals(MediaPlayerV1Events.CAN_PLAY.toString())) {
                // Spinner and isBuffering are changed directly here, so this relies on
                // LocalBroadcastManager delivering on the main thread.
                loadingSpinner.setVisibility(View.GONE);
                isBuffering = false;
            } else if (eventName.equals(MediaPlayerV1Events.FULL_SCREEN_CHANGE.toString())) {
                // A full-screen change during a PA pins the controls; otherwise the last recorded
                // autohide timeout is used.
                if (paState == 1) {
                    show(0);
                } else {
                    show(autoHideTimeout);
                }

                Log.v(TAG,"isFullscreen = " + MediaPlayerFullScreenType.FULL_SCREEN.getScreenType().equals(mediaPlayer.getDisplayState()));
                // Stored for popup placement.
                isFullScreen = MediaPlayerFullScreenType.FULL_SCREEN.getScreenType().equals(mediaPlayer.getDisplayState());

            } else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_REPEAT_MODE_CHANGE.toString())) {
                
                updatePlaylistButtons();    
            } else if (eventName.equals(MediaPlayerV1Events.STOP.toString())) {
                updatePlayPauseButtons();
                updatePauseOverlay();
                setProgress(0);
            } else if (eventName.equals(MediaPlayerV1Events.STALLED.toString())) {
                
            } else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_END.toString())) {
                // Playlist end, load start and ended clear the ad overlay.
                if (adOverlay != null)
                    adOverlay.setVisibility(View.GONE);
            } else if (eventName.equals(MediaPlayerV1Events.READY.toString())) {

            } else if (eventName.equals(MediaPlayerV1Events.ERROR.toString())) {

            } else if (eventName.equals(MediaPlayerV1Events.WARNING.toString())) {

            } else if (eventName.equals(MediaPlayerV1Events.LOAD_START.toString())) {
                adOverlay.setVisibility(View.GONE);
                
            } else if (eventName.equals(MediaPlayerV1Events.LOADED_DATA.toString())) {

            } else if (eventName.equals(MediaPlayerV1Events.LOADED_META_DATA.toString())) {
                Bundle data = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
                if (data != null) {
                    // Metadata comes as a parcelable in the event data; the button updates run for
                    // the current layout mode.
                    metaData = (SortedMediaMetaData) data.getParcelable("internal1");
                    if (metaData != null) {
                        Log.v(TAG, "Metadata: " + metaData.getMetaDataSubtitle());

                        if (!combinedSoundtrackSubtitle) {
                            updateSubtitleButton();
                            updateSoundtrackButton();

                            updateClosedCaptionButton();
                        } else {
                            updateSoundtrackSubtitleButton();
                            updateClosedCaptionButton();

                        }
                    }
                }
                updateAdOverlay();
                
                // For non-seekable media the progress bar and the duration and current-time labels
                // are removed from layout; the remaining-time label is left as it is.
                if (mediaPlayer != null && mediaPlayer.isMediaSeekable()) {
                    if (progressSeekBar != null) {
                        progressSeekBar.setVisibility(View.VISIBLE);
                    }
                    if (durationText != null) {
                        durationText.setVisibility(View.VISIBLE);
                    }
                    if (currentTimeText != null) {
                        currentTimeText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (progressSeekBar != null) {
                        progressSeekBar.setVisibility(View.GONE);
                    }
                    if (durationText != null) {
                        durationText.setVisibility(View.GONE);
                    }
                    if (currentTimeText != null) {
                        currentTimeText.setVisibility(View.GONE);
                    }
                }
            } else if (eventName.equals(MediaPlayerV1Events.PLAY.toString())) {

            } else if (eventName.equals(MediaPlayerV1Events.WAITING.toString())) {
                // WAITING shows the spinner and marks buffering until CAN_PLAY.
                loadingSpinner.setVisibility(View.VISIBLE);
                isBuffering = true;

            } else if (eventName.equals(MediaPlayerV1Events.BUFFERING.toString()) ||
                    eventName.equals(MediaPlayerV1Events.EMPTIED.toString())) {

            } else if (eventName.equals(MediaPlayerV1Events.VOLUME_CHANGE.toString())) {
                Bundle data = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
                final int level = data.getInt(InFlightIntentExtras.VOLUME_LEVEL.getKeyName(), 0);
                Log.i(TAG, "Event recieved " + eventName + ", volume level: " + level);
                // Posted; since the change is programmatic the volume listener ignores it.
                updateHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        volumeSeekBar.setProgress(level);
                    }
                });
            } else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_REPEAT_MODE_CHANGE.toString())) {

            } else if (eventName.equals(MediaPlayerV1Events.SEEK_RANGE_CHANGE.toString())) {
                Bundle data = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
                // A missing extra gives 0, after which any positive time allows an ad skip.
                mSeekRange = data.getLong(InFlightIntentExtras.SEEK_RANGE_INFO.getKeyName(), 0);
                Log.v(TAG, "SEEK_RANGE_INFO: mSeekRange = " + mSeekRange + ", is Ad = " + mediaPlayer.isAdvertisement());

                if (isSkippingAdAllowed()) {
                    if (adOverlay != null)
                        adOverlay.setVisibility(View.VISIBLE);
                }else{
                    if (adOverlay != null)
                        adOverlay.setVisibility(View.GONE);
                }

            } else if (eventName.equals(MediaPlayerV1Events.CAN_SEEK.toString())) {
                // For seekable content the bar is enabled and shown; during an ad the skip overlay
                // appears and the bar is disabled.
                if (mediaPlayer != null && mediaPlayer.isMediaSeekable()) {

                    if (!mediaPlayer.isAdvertisement()) {
                        if (adOverlay != null)
                            adOverlay.setVisibility(View.GONE);
                        progressSeekBar.setEnabled(true);
                        progressSeekBar.setVisibility(View.VISIBLE);
                    } else {
                        if (adOverlay != null)
                            adOverlay.setVisibility(View.VISIBLE);
                        progressSeekBar.setEnabled(false);
                    }
                }
            } else if (eventName.equals(MediaPlayerV1Events.SUBTITLE_CHANGE.toString()) ||
                    eventName.equals(MediaPlayerV1Events.SOUNDTRACK_CHANGE.toString())) {

            } else if (eventName.equals(MediaPlayerV1Events.ENDED.toString())) {
                if (adOverlay != null)
                    adOverlay.setVisibility(View.GONE);
            } else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_END.toString())) {
                if (adOverlay != null)
                    adOverlay.setVisibility(View.GONE);
            } else if (eventName.equals(SystemV1Events.getSystemV1EventName(SystemV1Events.PA))) {
                Bundle data = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
                // The overlay update needs a PA overlay, the root view and a bound system service,
                // and is posted to the main thread; the show call below runs regardless.
                paState = data.getInt(InFlightIntentExtras.STATE.getKeyName());
                Log.d(TAG, "PA_STATE ");

                Log.d(TAG, "getState(): " + paState);
                if (paOverlayView != null) {
                    if (rootView != null && systemService != null) {
                        final int state = paState;
                        updateHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updatePaOverlay(state);
                            }
                        });
                    }
                }
                // State 1 pins the controls; any other state restarts the autohide timer.
                if (paState == 1) {
                    Log.i(TAG, "Calling show() from PA");
                    show(0);
                } else {
                    show(autohideDelay);
                }
            }
        }
    }

    /**
     * Static, holding the view through a WeakReference so queued delayed messages do not keep it
     * alive; widget work is posted to uiHandler.
     */
    static final class ControlsHandler extends Handler {
        private final WeakReference<PlayerControlsView> controlsRef;
        private final Handler uiHandler;

        ControlsHandler(PlayerControlsView theViewer, Handler updateHandler) {
            controlsRef = new WeakReference<PlayerControlsView>(theViewer);
            this.uiHandler = updateHandler;
        }

        @Override
        public final void handleMessage(final Message msg) {
            final PlayerControlsView controls = controlsRef.get();
            // Every message is dropped when the view has been collected or no player is set, so
            // the progress loop also ends then.
            if (controls == null || controls.mediaPlayer == null) {
                return;
            }
            switch (msg.what) {
                case 1: // FADE_OUT
                    Log.d(TAG, "Inside HandleMessage() FADE_OUT:, view: " + controls + "Player: " + controls.mediaPlayer);
                    // Fade-out hides the controls and clears controlsVisible at once, so the next
                    // tick sees it false and does not reschedule.
                    controls.hide();
                    controls.controlsVisible = false;
                    break;
                case 2: //SHOW_PROGRESS
                    Log.d(TAG, "Inside HandleMessage() SHOW_PROGRESS:, view: " + controls + "Player: " + controls.mediaPlayer);

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (controls != null && controls.progressSeekBar != null) {
                                // Reapplies the bar's own current position through setProgress,
                                // which also refreshes the time labels; the position itself comes
                                // from TIME_UPDATE.
                                controls.setProgress(controls.progressSeekBar.getProgress());
                            }
                        }
                    });
                    // The progress tick reschedules itself every 1000 ms, but only while the bar
                    // is not being dragged and the controls are visible. Clearing controlsVisible
                    // or removing message 2 stops the loop.
                    if (controls != null && !controls.isDragging && controls.controlsVisible) {
                        sendMessageDelayed(obtainMessage(2), 1000);
                    }
                    break;
                case 3: // HIDE_POPUPS
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (controls != null) {
                                // Dismisses the separate soundtrack and subtitle popups; the
                                // combined popup is not touched here.
                                controls.soundtrackPopup.dismiss();
                                controls.subtitlePopup.dismiss();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

}
