/*
 * Builds a media controller overlay in code and keeps it in step with a MediaPlayerV1 that it
 * holds only through a weak reference. The constructors post view creation to the main looper;
 * setAnchorView then attaches the result to the host view group, and show, hide and HideHandler
 * manage how long it stays visible. Player state arrives as local broadcasts that
 * MediaEventReceiver turns into field writes and calls to refreshControls or updateProgress, and
 * each update method posts its own view work through uiHandler. The first show call starts a
 * one-time SystemV1 service initialization under a static lock, and its PA events swap the
 * controls for an announcement label. removeMediaControlWidget undoes the subscriptions and
 * receivers and sets removed, which turns a late service callback into a no-op.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.IInFlightCallback;
import aero.panasonic.inflight.services.InFlight;
import aero.panasonic.inflight.services.streamingutils.ImageFactory;
import aero.panasonic.inflight.services.systemevents.SystemV1;
import aero.panasonic.inflight.services.systemevents.SystemV1Events;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.SortedMediaMetaData;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Implements IInFlightCallback so that SystemV1.initService, started from show(int), can report
 * back through onInitServiceComplete or onInitServiceFailed.
 */
class MediaControlWidgets extends BaseMediaPlayerControlWidgets implements
        IInFlightCallback {
    /**
     * Class Tag
     */
    static final String TAG = "\u0674";

    /**
     * Default Timeout
     */
    private static int defaultTimeout = 3000;

    /**
     * System V1 service
     */
    private static SystemV1 systemV1Service = null;

    /**
     * Name passed when initializing the SystemV1 service
     */
    private static String serviceName = "MediaControlWidgets";

    /**
     * Lock for the service initialization
     */
    private static volatile Object[] lock = new Object[0];

    /**
     * MediaPlayerV1 object reference
     */
    WeakReference<MediaPlayerV1> mediaPlayerRef;

    /**
     * Set the step to be used during seeking
     */
    private final int skipStep = 10;

    /**
     * Flag to enable fast-forward
     */
    boolean useFastForward = true;

    /**
     * View added as anchor view
     */
    ViewGroup anchorView;
    /**
     * Root layout built by makeControllerView; it becomes controllerView.
     */
    private RelativeLayout controllerLayout;
    /**
     * True from show until hide; disableUnsupportedButtons runs only on the change from hidden to
     * showing.
     */
    boolean showing;
    /**
     * Set by the SEEKING event and cleared by SEEK_COMPLETE, READY and PLAYLIST_INDEX_CHANGE;
     * while it is true, updateProgress keeps the seek bar's current position.
     */
    boolean seeking;
    /**
     * True while the user holds the seek bar thumb; updateProgress then returns 0 without touching
     * the bar.
     */
    boolean dragging;
    /**
     * Set by the exit listener before stopping; the next STOP event then hides the player instead
     * of refreshing the controls.
     */
    boolean stopRequested;
    /**
     * Milliseconds before auto-hide, or -1 to stay until hidden. Listeners pass it back into show,
     * so the last chosen timeout keeps applying.
     */
    int showTimeout;
    /**
     * Stops show from calling initService again; removeMediaControlWidget resets it.
     */
    private boolean serviceInitialized = false;

    /**
     * Handle the hiding of media controller
     */
    private Handler mHandler = new HideHandler(this);

    /**
     * Playlist buttons
     */
    private ImageButton nextButton;
    private ImageButton previousButton;

    /**
     * Playlist Info interested in
     */
    int playlistCount = -1;
    /**
     * Filled from playlist events and only logged here; whether next and previous are enabled
     * comes from playlistHasNext and playlistHasPrevious instead.
     */
    int playlistIndex = -1;
    int mRepeatMode;
    private boolean playPauseAllowed = true;
    private boolean pauseSupported = true;
    private boolean canGoPrevious = true;

    /**
     * Flag for full screen button
     */
    private boolean canGoFullScreen = true;

    /**
     * Media player event receiver.
     */
    private BroadcastReceiver mediaEventReceiver = null;

    /**
     * System event receiver for the PA state.
     */
    private BroadcastReceiver systemEventReceiver = null;

    /**
     * InFlight object
     */
    private InFlight inFlight;

    /**
     * Seek bar
     */
    ProgressBar progressBar;

    TextView positionLabel;
    TextView durationLabel;
    /**
     * Shared buffer behind formatter; every formatting step calls setLength(0) first, because
     * Formatter appends to the buffer.
     */
    StringBuilder formatBuilder;
    Formatter formatter;
    /**
     * Taken from getDuration on DURATION_CHANGE; it becomes the seek bar maximum, and
     * ProgressUpdater formats it as seconds.
     */
    long duration;
    /**
     * Last currentTime from TIME_UPDATE, reset to 0 when new metadata loads.
     */
    long time;
    Button skipAdButton;
    /**
     * Stays -1 until a SEEK_RANGE_CHANGE event arrives; -1 keeps the skip-ad button hidden.
     */
    long seekRange = -1;
    private boolean hasPendingSeek = false;
    /**
     * Set by removeMediaControlWidget and cleared by setAnchorView's posted task;
     * onInitServiceComplete does nothing while it is true.
     */
    private boolean removed = false;
    /**
     * Size bound for every button bitmap; loadButtonBitmaps sets it to a thirteenth of the layout
     * width.
     */
    private int maxButtonWidth = Integer.MAX_VALUE;

    /**
     * Handler for UI Tasks
     */
    Handler uiHandler;
    /**
     * Width used for the last bitmap load, so bitmaps reload only when the anchor width changes.
     */
    private int anchorWidth = 0;

    /**
     * Parcel from LOADED_META_DATA whose subtitle and soundtrack maps fill the chooser dialogs;
     * the button listeners do nothing while it is null, as they are after removal.
     */
    SortedMediaMetaData metaData;
    private ImageButton playPauseButton;
    private ImageButton stopButton;
    private ImageButton fullScreenButton;
    ImageButton subtitlesButton;
    ImageButton soundTrackButton;
    private ImageButton exitButton;
    /**
     * Label added to the anchor while the PA state is 1; it is not part of controllerView.
     */
    TextView announcementView;
    /**
     * Vertical stack of controls that is hidden during an announcement.
     */
    private LinearLayout controlsLayout;
    /**
     * Set on LOADED_META_DATA; SubtitlesButtonUpdater and SoundTrackButtonUpdater reapply these
     * flags on every refreshControls.
     */
    boolean subtitlesEnabled;
    boolean soundTrackEnabled;
    private Context mContext;
    private ImageFactory imageFactory;
    /**
     * Stays null until the posted createControllerView runs; the update methods return early until
     * then.
     */
    private View controllerView;
    private boolean controlsInitialized;

    /**
     * Play Pause button click listener
     */
    private OnClickListener playPauseListener = new OnClickListener() {
        @Override
        public final void onClick(View v) {
            Log.v(TAG, "Pause listener called: " + showTimeout);
            // Passing showTimeout restarts the auto-hide timer with the current setting after
            // every click.
            togglePlayback();
            show(showTimeout);
        }
    };

    /**
     * Stop Button click listener
     */
    private OnClickListener stopListener = new OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (mediaPlayerRef != null && mediaPlayerRef.get() != null) {
                try {
                    mediaPlayerRef.get().stop();
                } catch (Exception ex) {
                    Log.exception(ex);
                }
            }
            show(showTimeout);
        }
    };

    /**
     * Full screen button click listener
     */
    private OnClickListener fullScreenListener = new OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Does nothing while the announcement label is visible; otherwise it toggles between
            // requestFocus and cancel on full screen, based on the player's current state.
            if (announcementView.getVisibility() != View.VISIBLE
                    && mediaPlayerRef != null && mediaPlayerRef.get() != null) {
                if (mediaPlayerRef.get().isFullScreen()) {
                    mediaPlayerRef.get().cancelFullScreen();
                } else {
                    mediaPlayerRef.get().requestFullScreen();
                }
            }
            show(showTimeout);
        }
    };

    /**
     * Subtitles button click listener
     */
    private OnClickListener subtitlesListener = new OnClickListener() {
        // Runs on the UI thread because it creates and shows an AlertDialog on the parent
        // activity; onClick posts it.
        private Runnable subtitleDialogTask = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayerRef != null && mediaPlayerRef.get() != null
                        && mediaPlayerRef.get().getParentActivity() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            mediaPlayerRef.get().getParentActivity());
                    builder.setTitle("Subtitles");
                    Map<String, String> subtitleMap = metaData.getMetaDataSubtitle();
                    int size = 0;
                    if (subtitleMap != null) {
                        size = subtitleMap.size();
                    }
                    Log.v(TAG, "size " + size);

                    // Both arrays are sized to the map and filled in the same iteration, so index
                    // i of the labels matches index i of the keys.
                    String[] itemList = new String[size];
                    String[] keyList = new String[size];
                    int counter = 0;
                    int selectedType = 0;
                    String textCode = null;

                    if (mediaPlayerRef != null && mediaPlayerRef.get() != null) {
                        textCode = mediaPlayerRef.get().getSubtitle();
                    }
                    Log.v(TAG, "Current text code " + textCode);
                    if (subtitleMap != null)
                    for (Map.Entry<String, String> map : subtitleMap.entrySet()) {
                        Log.v(TAG, "Key = " + map.getKey() + ", Value = "
                                + map.getValue());
                        // A null key matches a null current subtitle; otherwise equals picks the
                        // row. Later matches overwrite earlier ones, and without any match row 0
                        // is checked. With keys null, en, fr and current fr, selectedType becomes
                        // 2.
                        if ((map.getKey() == null && textCode == null)
                                || (map.getKey() != null && map.getKey().equals(textCode))) {
                            selectedType = counter;
                        }
                        String value = map.getValue();
                        // Removes the first match of the asset-tag pattern from the label and
                        // trims it; the key is left unchanged for the player call.
                        Matcher matcher = PlaylistManager.ASSET_TAG_PATTERN.matcher(value);
                        if (matcher.find()) {
                            value = value.replace(matcher.group(), "").trim();
                        }
                        itemList[counter] = value;
                        keyList[counter] = map.getKey();
                        counter++;
                    }
                    // The select listener gets both arrays, so the tapped index maps straight to
                    // the key passed to setSubtitle.
                    builder.setSingleChoiceItems(itemList, selectedType,
                            new SubtitleSelectListener(MediaControlWidgets.this, itemList, keyList))
                            .setNegativeButton("Cancel", new SubtitleDismissListener(MediaControlWidgets.this));

                    builder.show();
                }
            }
        };

        @Override
        public final void onClick(View view) {
            if (metaData != null) {
                // Needs metadata first; the dialog itself is built later on the UI thread.
                uiHandler.post(subtitleDialogTask);
            }

        }
    };

    /**
     * Soundtrack button click listener
     */
    private OnClickListener soundTrackListener = new OnClickListener() {
        private Runnable soundTrackDialogTask = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayerRef != null && mediaPlayerRef.get() != null
                        && mediaPlayerRef.get().getParentActivity() != null) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            mediaPlayerRef.get().getParentActivity());
                    String dialogTitle = "Soundtracks";

                    alertDialogBuilder.setTitle(dialogTitle);

                    Map<String, String> soundTrackMap = metaData.getMetaDataSoundTrack();
                    int size = 0;
                    if (soundTrackMap != null) {
                        size = soundTrackMap.size();
                    }
                    Log.v(TAG, "size " + size);

                    String[] itemList = new String[size];
                    String[] keyList = new String[size];
                    String audioTrackCode = null;
                    int selectedType = 0;
                    int counter = 0;

                    if (mediaPlayerRef != null && mediaPlayerRef.get() != null) {
                        audioTrackCode = mediaPlayerRef.get().getSoundTrack();
                    }

                    if (soundTrackMap != null)
                    for (Map.Entry<String, String> map : soundTrackMap.entrySet()) {
                        Log.v(TAG, "Key = " + map.getKey() + ", Value = "
                                + map.getValue());

                        // With no current track code, every pass sets -1, so the dialog shows no
                        // checked row. Otherwise the row whose key equals the code is checked, and
                        // without a match it stays 0. With keys a, b, c and code b, selectedType
                        // becomes 1.
                        if (audioTrackCode == null || audioTrackCode.isEmpty()) {
                            selectedType = -1;
                        } else if (audioTrackCode.equals(map.getKey())) {
                            selectedType = counter;
                        }

                        String value = map.getValue();
                        Matcher matcher = PlaylistManager.ASSET_TAG_PATTERN.matcher(value);
                        if (matcher.find()) {
                            value = value.replace(matcher.group(), "").trim();
                        }
                        itemList[counter] = value;
                        keyList[counter] = map.getKey();
                        counter++;
                    }

                    alertDialogBuilder.setSingleChoiceItems(itemList,
                            selectedType, new SoundTrackSelectListener(
                                    MediaControlWidgets.this, itemList, keyList)).setNegativeButton(
                            "Cancel", new SoundTrackDismissListener(MediaControlWidgets.this));

                    alertDialogBuilder.show();
                }
            }
        };

        @Override
        public final void onClick(View view) {
            if (metaData != null) {
                uiHandler.post(soundTrackDialogTask);
            }

        }
    };

    /**
     * Exit button click listener
     */
    private OnClickListener exitListener = new OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (mediaPlayerRef != null && mediaPlayerRef.get() != null) {
                try {
                    // A paused player is hidden at once. A playing one is stopped first, and
                    // stopRequested makes the STOP event run MediaEventReceiver.run, which hides
                    // it afterwards.
                    if (mediaPlayerRef.get().paused()) {
                        mediaPlayerRef.get().hide();
                    } else {
                        stopRequested = true;
                        mediaPlayerRef.get().stop();
                    }
                } catch (Exception ex) {
                    Log.exception(ex);
                }
            }

        }
    };

    /**
     * Seek bar change listener
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public final void onStartTrackingTouch(SeekBar bar) {
            dragging = true;

            // Cancels any pending auto-hide so the bar cannot disappear mid-drag.
            mHandler.removeMessages(2);
            mHandler.removeMessages(1);
        }

        @Override
        public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            if (mediaPlayerRef == null || mediaPlayerRef.get() == null) {
                return;
            }

            // The thumb position is sent to seek as-is, then formatted for the label as seconds:
            // 3725 gives 1 hour, 2 minutes, 5 seconds, shown as 1:02:05, while 125 gives 02:05.
            int newPosition = bar.getProgress();
            try {
                mediaPlayerRef.get().seek(newPosition);
            } catch (Exception ex) {
                Log.exception(ex);
            }
            if (positionLabel != null) {
                int seconds = newPosition % 60;
                int minutes = (newPosition / 60) % 60;
                int hours = newPosition / 3600;

                formatBuilder.setLength(0);
                String position = hours > 0 ? formatter.format("%d:%02d:%02d",
                        hours, minutes, seconds).toString() : formatter.format("%02d:%02d",
                        minutes, seconds).toString();

                positionLabel.setText(position);
            }
            // Restarts the auto-hide countdown now that the drag is over.
            show(showTimeout);

            mHandler.sendEmptyMessage(2);
        }
    };

    /**
     * Media Player Skip Ad Button click listener
     */
    private OnClickListener skipAdListener = new OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (mediaPlayerRef != null && mediaPlayerRef.get() != null) {
                try {
                    mediaPlayerRef.get().skipAdvertisement();
                } catch (Exception ex) {
                    Log.exception(ex);
                }
            }
            show(showTimeout);
        }
    };

    private View.OnClickListener nextListener;

    private View.OnClickListener previousListener;

    /**
     * View creation is posted to the main looper, so the views exist only after that task runs;
     * the Rect constructor depends on this shared setup.
     */
    private MediaControlWidgets(Context context, boolean useFastForward) {
        super(context);
        mContext = context;
        this.useFastForward = useFastForward;
        imageFactory = new ImageFactory(mContext);
        uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                controllerView = createControllerView(null);
            }
        });
        Log.v(TAG, TAG);
    }

    MediaControlWidgets(Context context, boolean useFastForward, Rect bounds) {
        // Runs the private constructor first, so createControllerView is posted twice. The second
        // call keeps the existing controllerView, rewires the listeners, re-registers the receiver
        // and loads bitmaps for the bounds width.
        this(context, useFastForward);
        imageFactory = new ImageFactory(mContext);
        uiHandler = new Handler(Looper.getMainLooper());
        systemEventReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                String intentEventName = intent.getStringExtra("eventName");
                Log.d(TAG, "PA_STATE ");
                // Only the PA system event is handled; other system events fall through unhandled.
                if (intentEventName.equals(SystemV1Events.getSystemV1EventName(SystemV1Events.PA))) {
                    Bundle extras = intent.getBundleExtra("data");
                    Log.d(TAG, "PA_STATE ");
                    Log.d(TAG, "getState(): " + extras.getInt("state"));
                    // In state 1 the remover is posted before the adder, so the label is detached
                    // before it is added again; a view that still has a parent cannot be added to
                    // another.
                    if (extras.getInt("state") == 1) {
                        uiHandler.post(new AnnouncementRemover(MediaControlWidgets.this));
                        uiHandler.post(new AnnouncementAdder(MediaControlWidgets.this));
                        if (controlsLayout != null) {
                            controlsLayout.setVisibility(GONE);
                        }
                    } else {
                        // Any other state removes the label, restores the controls and refreshes
                        // their icons.
                        uiHandler.post(new AnnouncementRemover(MediaControlWidgets.this));
                        announcementView.setVisibility(GONE);
                        if (controlsLayout != null) {
                            controlsLayout.setVisibility(VISIBLE);
                        }
                        refreshControls();
                    }
                }
            }
        };
        uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                controllerView = createControllerView(bounds);
            }
        });
        Log.v(TAG, TAG);
    }

    /**
     * Set anchor view
     *
     * @param view anchor view for media control
     */
    @Override
    public void setAnchorView(View view) {
        // A null view is ignored; a non-ViewGroup still posts the task, but the task uses whatever
        // anchor was set before.
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            anchorView = (ViewGroup) view;
        }
        uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                frameParams.gravity = Gravity.BOTTOM;
                if (controllerView != null) {
                    // The view leaves any earlier parent first, since a view can have only one
                    // parent.
                    if (controllerView.getParent() != null) {
                        ((ViewGroup) controllerView.getParent()).removeView(controllerView);
                    }
                    if (anchorView != null) {
                        anchorView.addView(controllerView, frameParams);
                        // Width is 0 before layout, so no load happens then. For example, a 1300
                        // px anchor gives 100 px buttons and is not reloaded until the width
                        // changes.
                        if ((anchorView.getWidth() > 0) &&
                                (anchorView.getWidth() != anchorWidth)) {
                            Log.v(TAG, "mAnchorViewWidth = " + anchorWidth
                                    + ", mAnchor.getWidth() = " + anchorView.getWidth());
                            anchorWidth = anchorView.getWidth();
                            loadButtonBitmaps(anchorView.getWidth());
                        }
                    }
                }
                // Re-enables the service callback after an earlier removeMediaControlWidget.
                removed = false;
            }
        });


    }

    protected final View createControllerView(Rect bounds) {
        // Builds the views only once; later calls reuse controllerView and only redo the wiring
        // below.
        controllerView = (controllerView != null) ?
                controllerView : (mContext == null) ? null : makeControllerView();
        Log.v(TAG, "In makeControllerView");

        if (playPauseButton != null) {
            playPauseButton.requestFocus();
            playPauseButton.setOnClickListener(playPauseListener);
        }

        if (fullScreenButton != null) {
            fullScreenButton.requestFocus();
            fullScreenButton.setOnClickListener(fullScreenListener);
        }

        if (subtitlesButton != null) {
            subtitlesButton.requestFocus();
            subtitlesButton.setOnClickListener(subtitlesListener);
        }

        if (soundTrackButton != null) {
            soundTrackButton.requestFocus();
            soundTrackButton.setOnClickListener(soundTrackListener);
        }

        if (stopButton != null) {
            stopButton.requestFocus();
            stopButton.setOnClickListener(stopListener);
        }

        if (exitButton != null) {
            exitButton.requestFocus();
            exitButton.setOnClickListener(exitListener);
        }

        if (skipAdButton != null) {
            skipAdButton.setOnClickListener(skipAdListener);
        }

        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(seekBarListener);
            }
            // Hidden until media is known to be seekable; updateBufferProgress or metadata events
            // show it again.
            progressBar.setVisibility(GONE);
        }

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        nextListener = new NextClickListener(MediaControlWidgets.this);
        previousListener = new PreviousClickListener(MediaControlWidgets.this);

        controlsInitialized = true;

        if (controllerView != null) {
            if (nextButton != null && nextListener != null) {
                nextButton.setOnClickListener(nextListener);
            }

            if (previousButton != null && previousListener != null) {
                previousButton.setOnClickListener(previousListener);
            }
        }

        // This method can run more than once, so the old receiver is unregistered before a new one
        // replaces it, which keeps events from being delivered twice.
        if (mediaEventReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mediaEventReceiver);
        }
        mediaEventReceiver = new MediaEventReceiver(MediaControlWidgets.this);
        Log.v(TAG, "Registering Broadcastreceiver");
        LocalBroadcastManager.getInstance(mContext).registerReceiver((mediaEventReceiver),
                new IntentFilter("aero.panasonic.inflight.services.mediaplayer.MEDIA_PLAYER_EVENT"));

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // With null bounds the bitmaps wait for setAnchorView to report a nonzero width.
        if(bounds != null) {
            loadButtonBitmaps(bounds.width());
        }
        return controllerView;
    }

    /**
     * Construct the controller layout with its buttons, time labels and seek bar.
     *
     * @return view for MediaController
     */
    private View makeControllerView() {
        RelativeLayout.LayoutParams params;
        FrameLayout.LayoutParams params1;
        // The root fills its parent through setAnchorView's params; controlsLayout is pinned to
        // the bottom of it below.
        controllerLayout = new RelativeLayout(mContext);
        controllerLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        exitButton = new ImageButton(mContext);
        exitButton.setBackgroundResource(0);
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        exitButton.setLayoutParams(params);

        announcementView = new TextView(mContext);
        // FrameLayout params with center gravity, used when AnnouncementAdder adds the label to
        // the anchor.
        params1 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;
        announcementView.setText("Inflight Announcement");
        announcementView.setBackgroundColor(Color.WHITE);
        announcementView.setTextColor(Color.BLACK);
        announcementView.setVisibility(GONE);
        announcementView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        announcementView.setLayoutParams(params1);

        // Stacks three rows from the bottom: the skip-ad row, the button row, and the time labels
        // with the seek bar.
        controlsLayout = new LinearLayout(mContext);
        controlsLayout.setOrientation(LinearLayout.VERTICAL);
        controlsLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        LinearLayout skipAdRow = new LinearLayout(mContext);
        skipAdRow.setOrientation(LinearLayout.HORIZONTAL);
        skipAdRow.setGravity(Gravity.RIGHT);
        skipAdRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        skipAdButton = new Button(mContext);
        // Stays hidden until CAN_SEEK or LOADED_META_DATA shows it during an advertisement.
        skipAdButton.setVisibility(GONE);
        skipAdButton.setText("Skip Ad");

        skipAdRow.addView(skipAdButton);

        controlsLayout.addView(skipAdRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout seekControlRow = new LinearLayout(mContext);
        seekControlRow.setOrientation(LinearLayout.HORIZONTAL);
        seekControlRow.setGravity(Gravity.CENTER_HORIZONTAL);
        seekControlRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Buttons
        previousButton = new ImageButton(mContext);
        previousButton.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        previousButton.setBackgroundResource(0);

        seekControlRow.addView(previousButton);

        playPauseButton = new ImageButton(mContext);
        playPauseButton.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        playPauseButton.setBackgroundResource(0);

        seekControlRow.addView(playPauseButton);

        nextButton = new ImageButton(mContext);
        nextButton.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nextButton.setBackgroundResource(0);

        seekControlRow.addView(nextButton);

        stopButton = new ImageButton(mContext);
        stopButton.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        stopButton.setBackgroundResource(0);

        seekControlRow.addView(stopButton);

        fullScreenButton = new ImageButton(mContext);
        fullScreenButton.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fullScreenButton.setBackgroundResource(0);

        seekControlRow.addView(fullScreenButton);

        subtitlesButton = new ImageButton(mContext);
        subtitlesButton.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        subtitlesButton.setBackgroundResource(0);

        seekControlRow.addView(subtitlesButton);

        soundTrackButton = new ImageButton(mContext);
        soundTrackButton.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        soundTrackButton.setBackgroundResource(0);

        seekControlRow.addView(soundTrackButton);

        Log.v(TAG, "Width of row1 = " + seekControlRow.getWidth());

        controlsLayout.addView(seekControlRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TableLayout seekLayout = new TableLayout(mContext);
        // Column 1 takes the spare width, which pushes the right-aligned duration label to the far
        // edge.
        seekLayout.setColumnStretchable(1, true);

        TableRow seekLabels = new TableRow(mContext);

        positionLabel = new TextView(mContext);
        positionLabel.setPadding(3, 3, 3, 3);
        positionLabel.setGravity(Gravity.BOTTOM);

        durationLabel = new TextView(mContext);
        durationLabel.setPadding(3, 3, 3, 3);
        durationLabel.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

        // Position in column 0, duration in column 1
        seekLabels.addView(positionLabel, new TableRow.LayoutParams(0));

        seekLabels.addView(durationLabel, new TableRow.LayoutParams(1));

        TableRow seekBar = new TableRow(mContext);

        progressBar = new SeekBar(mContext);
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        progressBar.setProgress(0);

        TableRow.LayoutParams trLP = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        // Spanning both columns lets the seek bar run under both labels.
        trLP.span = 2;
        seekBar.addView(progressBar, trLP);

        seekLayout.addView(seekLabels, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        seekLayout.addView(seekBar, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        controlsLayout.addView(seekLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams framelayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        framelayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controllerLayout.addView(controlsLayout, framelayoutParams);

        return controllerLayout;
    }

    /**
     * Resize the button images based on the width.
     * Use this width as approx button size
     *
     * @param width in pixel
     */
    private void loadButtonBitmaps(int width) {
        // Takes a thirteenth of the absolute width, so 1280 gives 98 px. A width under 13 gives 0,
        // and then no bitmaps load.
        maxButtonWidth = Math.abs(width) / 13;
        Log.v(TAG, "loadImageButtonBitmaps() mMaxWidth = " + maxButtonWidth);
        if (maxButtonWidth > 0) {
            imageFactory.loadBitmap("ic_media_play.png", playPauseButton, maxButtonWidth, true);
            imageFactory.loadBitmap("ic_media_fullscreen.png", fullScreenButton, maxButtonWidth, true);
            imageFactory.loadBitmap("ic_media_stop.png", stopButton, maxButtonWidth, true);
            imageFactory.loadBitmap("ic_media_exit.png", exitButton, maxButtonWidth, true);
            imageFactory.loadBitmap("ic_media_subtitles.png", subtitlesButton, maxButtonWidth, true);
            imageFactory.loadBitmap("ic_media_sound_track.png", soundTrackButton, maxButtonWidth, true);
        }
    }


    /**
     * Update next/prev buttons
     */
    private void updateNavigationButtons() {

        if (mediaPlayerRef == null || mediaPlayerRef.get() == null) {
            return;
        }

        if (nextButton != null && previousButton != null) {
            Log.v(TAG, "Current Index: " + playlistIndex);
            Log.v(TAG, "mPlayListCount : " + playlistCount);
            Log.v(TAG, "Repeat mode : " + mRepeatMode);

            // The enabled state and icon of each button come from the player at the time the task
            // runs, with a grey icon when the step is not possible.
            uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (mediaPlayerRef != null && mediaPlayerRef.get() != null) {
                        if (mediaPlayerRef.get().playlistHasNext()) {
                            imageFactory.loadBitmap("ic_media_next.png", nextButton, maxButtonWidth, true);
                            nextButton.setEnabled(true);
                            nextButton.setClickable(true);
                        } else {
                            nextButton.setEnabled(false);
                            nextButton.setClickable(false);
                            imageFactory.loadBitmap("ic_media_next_grey.png", nextButton, maxButtonWidth, true);
                        }
                        if (mediaPlayerRef.get().playlistHasPrevious()) {
                            previousButton.setEnabled(true);
                            previousButton.setClickable(true);
                            imageFactory.loadBitmap("ic_media_previous.png", previousButton, maxButtonWidth, true);
                        } else {
                            previousButton.setEnabled(false);
                            previousButton.setClickable(false);
                            imageFactory.loadBitmap("ic_media_previous_grey.png", previousButton, maxButtonWidth, true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Show the controller on screen without a timeout.
     */
    @Override
    public void show() {
        Log.v(TAG, "mShowing: " + showing);
        // Unlike show(int), this sets no hide message, and on the first show it hides the
        // full-screen button through disableUnsupportedButtons.
        canGoFullScreen = false;
        showTimeout = -1;
        Log.v(TAG, "canGoFullScreen: " + canGoFullScreen);
        if (!showing) {
            Log.v(TAG, "Calling disableunsupported: " + canGoFullScreen);
            disableUnsupportedButtons();
            showing = true;
        }
        refreshControls();
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Disable the play/pause button if play/pause is not allowed and hide the
     * full screen button if full screen is not possible.
     */
    private void disableUnsupportedButtons() {
        if (mediaPlayerRef == null || mediaPlayerRef.get() == null) {
            return;
        }

        try {
            if (playPauseButton != null && !playPauseAllowed) {
                playPauseButton.setEnabled(false);
            }

            if (fullScreenButton != null && !canGoFullScreen) {
                Log.d(TAG, "Disable fullscreen button");
                fullScreenButton.setEnabled(false);
                fullScreenButton.setVisibility(View.GONE);
            }
        } catch (IncompatibleClassChangeError ex) {
            // ignored
        }
    }

    /**
     * Show the controller on screen. It will go away automatically after
     * 'timeout' milliseconds of inactivity.
     *
     * @param timeout the timeout value in millis
     */
    @Override
    public void show(int timeout) {

        // Call init service
        synchronized (lock) {

            // Initialization needs the parent activity; without one nothing is set and the next
            // show tries again. The result arrives later in onInitServiceComplete.
            if (inFlight == null) {
                inFlight = new InFlight();
            }

            if (!serviceInitialized) {
                if (systemV1Service == null) {
                    if (mediaPlayerRef != null && mediaPlayerRef.get() != null
                            && mediaPlayerRef.get().getParentActivity() != null) {
                        SystemV1.initService(mediaPlayerRef.get().getParentActivity(), serviceName, this, null);
                        serviceInitialized = true;
                    }
                }
            }
        }

        Log.v(TAG, "Show timeout called");
        canGoFullScreen = true;

        // The timeout maps as follows: 5000 stays 5000, 0 becomes the 3000 default, and -5 becomes
        // -1, which means no auto-hide.
        if (timeout > 0) {
            showTimeout = timeout;
        } else if (timeout == 0) {
            showTimeout = defaultTimeout;
        } else if (timeout < 0) {
            showTimeout = -1;
        }

        Log.v(TAG, "mShowing: " + showing);
        if (!showing) {
            disableUnsupportedButtons();
            showing = true;
        }

        refreshControls();

        mHandler.sendEmptyMessage(2);

        // Earlier pending hides are removed first, so only the latest timer counts: show(3000) at
        // 0 ms and again at 2000 ms hides at 5000 ms.
        Message msg = mHandler.obtainMessage(1);
        if (showTimeout > 0) {
            mHandler.removeMessages(1, null);

            Log.v(TAG, "post message timeout: " + showTimeout);
            mHandler.sendMessageDelayed(msg, showTimeout);
        }
    }

    /**
     * Each update method posts its own UI task, so the tasks run in the order of these calls; each
     * one returns early while controllerView or the player is missing.
     */
    final void refreshControls() {
        updatePlayPauseIcon();
        updateStopButton();
        updateFullScreenButton();
        updateBufferProgress();
        updateNavigationButtons();
        updateExitButton();
        if (controllerView != null && subtitlesButton != null) {
            uiHandler.post(new SubtitlesButtonUpdater(this));
        }
        if (controllerView != null && soundTrackButton != null) {
            uiHandler.post(new SoundTrackButtonUpdater(this));
        }
    }

    @Override
    public boolean isShowing() {
        return (showing);
    }

    /**
     * Gracefully hide the media control. Remove the view from an anchor view.
     */
    @Override
    public void hide() {
        // The view is detached on the UI thread later, while showing turns false at once. Only
        // message 2 is removed here, so a pending hide message may still arrive.
        try {
            if (anchorView != null) {
                Log.v(TAG, "Removeing the view");
                uiHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (controllerView != null && controllerView.getParent() != null) {
                            ((ViewGroup) controllerView.getParent()).removeView(controllerView);
                            Log.v(TAG, "mAnchor " + anchorView + " mRoot "
                                    + controllerView);
                        }
                    }
                });
            }
            mHandler.removeMessages(2);
        } catch (IllegalArgumentException ex) {
            // It is already removed from the parent
            Log.w(TAG, "already removed");
        }
        showing = false;
    }

    /**
     * Hide the control widget, unsubscribe from system events, unregister the
     * receivers and release the media player reference.
     */
    @Override
    public void removeMediaControlWidget() {
        // hide runs first, and the same two events subscribed in onInitServiceComplete are
        // unsubscribed.
        hide();
        metaData = null;

        if (systemV1Service != null) {
            ArrayList<SystemV1Events> events = new ArrayList<SystemV1Events>();
            events.add(SystemV1Events.DECOMPRESSION);
            events.add(SystemV1Events.PA);
            Log.v(TAG, "Unsubscribing the events");
            systemV1Service.unSubscribe(events);
            serviceInitialized = false;
        }

        Log.v(TAG, "Removing MediaControl Widgets ");
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mediaEventReceiver);
        // systemEventReceiver was registered on the parent activity's manager, so it can only be
        // unregistered while the player is still reachable, before the reference is cleared below.
        if (mediaPlayerRef != null && mediaPlayerRef.get() != null) {
            LocalBroadcastManager.getInstance(mediaPlayerRef.get().getParentActivity()).
                    unregisterReceiver(systemEventReceiver);
        }
        inFlight = null;
        mediaEventReceiver = null;
        systemEventReceiver = null;
        systemV1Service = null;
        anchorView = null;
        if (mediaPlayerRef != null) {
            mediaPlayerRef.clear();
            mediaPlayerRef = null;
        }
        // Keeps a late onInitServiceComplete from subscribing again or re-registering receivers.
        removed = true;
    }

    /**
     * Show the controller when the user touch trackball.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Any trackball movement restarts the auto-hide timer; returning false leaves the event
        // for other handlers.
        show(showTimeout);
        return false;
    }

    /*
     * Set the media player
     */
    @Override
    protected void setMediaPlayer(MediaPlayerV1 player) {
        Log.v(TAG, "MediaPlayerV1 " + player);
        mediaPlayerRef = new WeakReference<MediaPlayerV1>(player);

    }

    /**
     * Intercept represents Key Down, Up, and Multiple events.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every branch returns true, so no key event reaches the parent view, even when there is
        // no player.
        if (mediaPlayerRef == null || mediaPlayerRef.get() == null) {
            return true;
        }

        int keyCode = event.getKeyCode();
        // True only for the first key-down event of a press, so holding a key toggles playback
        // once instead of once per repeat.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                togglePlayback();
                show(showTimeout);
                if (playPauseButton != null) {
                    playPauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown) {
                try {
                    if (mediaPlayerRef != null && mediaPlayerRef.get() != null) {
                        mediaPlayerRef.get().play();
                    }
                } catch (Exception ex) {
                    Log.exception(ex);
                }
                updatePlayPauseIcon();
                show(showTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown) {
                try {
                    if (mediaPlayerRef != null && mediaPlayerRef.get() != null) {
                        mediaPlayerRef.get().pause();

                    }
                } catch (Exception ex) {
                    Log.exception(ex);
                }
                updatePlayPauseIcon();
                show(showTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (uniqueDown) {
                try {
                    if (mediaPlayerRef != null && mediaPlayerRef.get() != null) {
                        mediaPlayerRef.get().stop();
                    }
                } catch (Exception ex) {
                    Log.exception(ex);
                }
                updatePlayPauseIcon();
                show(showTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // Volume keys are absorbed
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                hide();
            }
            return true;
        } else {
            // Any other key only restarts the auto-hide timer.
            show(showTimeout);
        }
        return true;
    }

    /**
     * Update the play pause button: the play image while paused, the pause
     * image otherwise.
     */
    final void updatePlayPauseIcon() {
        if (controllerView == null || playPauseButton == null) {
            return;
        }

        if (mediaPlayerRef == null || mediaPlayerRef.get() == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                // Shows the play image while paused and the pause image otherwise, based on the
                // state when the task runs.
                if (mediaPlayerRef != null && mediaPlayerRef.get().paused()) {
                    imageFactory.loadBitmap("ic_media_play.png", playPauseButton, maxButtonWidth, true);
                } else {
                    imageFactory.loadBitmap("ic_media_pause.png", playPauseButton, maxButtonWidth, true);
                }
            }
        });
    }

    private void updateStopButton() {
        if (controllerView == null || stopButton == null) {
            return;
        }

        if (mediaPlayerRef == null || mediaPlayerRef.get() == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                imageFactory.loadBitmap("ic_media_stop.png", stopButton, maxButtonWidth, true);
                stopButton.setEnabled(true);
            }
        });
    }

    private void updateFullScreenButton() {
        if (controllerView == null || fullScreenButton == null) {
            return;
        }

        if (mediaPlayerRef == null || mediaPlayerRef.get() == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (mediaPlayerRef != null && mediaPlayerRef.get().isFullScreen()) {
                    imageFactory.loadBitmap("ic_media_fullscreen_exit.png",
                            fullScreenButton, maxButtonWidth, true);
                } else {
                    imageFactory.loadBitmap("ic_media_fullscreen.png",
                            fullScreenButton, maxButtonWidth, true);
                }
            }
        });
    }

    private void updateExitButton() {
        if (controllerView == null || exitButton == null) {
            return;
        }

        if (mediaPlayerRef == null || mediaPlayerRef.get() == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                imageFactory.loadBitmap("ic_media_exit.png", exitButton, maxButtonWidth, true);
                exitButton.setEnabled(true);
            }
        });
    }

    /**
     * Show the seek bar for seekable media and update its secondary progress
     * with the buffered amount.
     */
    private void updateBufferProgress() {
        if (controllerView == null
                || mediaPlayerRef == null || mediaPlayerRef.get() == null) {
            return;
        }

        // Non-seekable media leave the seek bar as it is.
        if (mediaPlayerRef != null && mediaPlayerRef.get() != null && mediaPlayerRef.get().isMediaSeekable()) {
            uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    long percent = 0;

                    if (mediaPlayerRef != null) {
                        percent = mediaPlayerRef.get().buffered();
                    }

                    // Secondary progress is the buffered amount added to the current position: at
                    // position 120 with 30 buffered it becomes 150.
                    progressBar.setSecondaryProgress((int) (percent + progressBar.getProgress()));
                }
            });
        }
    }

    /**
     * Post the given position to the seek bar and time labels, unless the user
     * is dragging. While seeking the current seek bar position is kept.
     *
     * @param position current playback position
     * @return the position shown, or 0 when nothing was updated
     */
    final long updateProgress(int position) {
        Log.v(TAG, "setProgress " + position + "mDragging = " + dragging + "mShowing = " + showing
                + " mSeeking " + seeking + "Progress is enabled: " + progressBar.isEnabled());
        long progress = 0;
        // Nothing is posted while the user drags, so playback updates cannot move the thumb under
        // the finger.
        if (mediaPlayerRef == null || mediaPlayerRef.get() == null || dragging) {
            return 0;
        }
        if (progressBar != null && duration > 0) {
            // Negative positions leave the progress at 0; while seeking, the bar's own position is
            // posted again in place of the player's. Nothing is posted until a positive duration
            // is known.
            if (!seeking) {
                if (position >= 0) {
                    progress = position;
                }
            } else {
                progress = progressBar.getProgress();
            }
            uiHandler.post(new ProgressUpdater(this, progress));
        }
        return progress;
    }

    private void togglePlayback() {
        if (mediaPlayerRef == null || mediaPlayerRef.get() == null) {
            return;
        }

        // Pauses when playing and plays when paused; failures are logged and the icon is refreshed
        // later by show or events.
        if (!mediaPlayerRef.get().paused()) {
            try {
                mediaPlayerRef.get().pause();
            } catch (Exception ex) {
                Log.exception(ex);
            }
        } else {
            try {
                mediaPlayerRef.get().play();
            } catch (Exception ex) {
                Log.exception(ex);
            }
        }
    }

    /**
     * set control buttons and progress to be enabled or not.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (playPauseButton != null) {
            playPauseButton.setEnabled(enabled);
        }
        if (nextButton != null) {
            // Next and previous are enabled only when their listeners exist, which
            // createControllerView sets up.
            nextButton.setEnabled(enabled && nextListener != null);
        }
        if (previousButton != null) {
            previousButton.setEnabled(enabled && previousListener != null);
        }
        if (progressBar != null) {
            Log.v(TAG, "set progress enabled: " + enabled);
            progressBar.setEnabled(enabled);
        }
        // Run last, so enabling everything cannot bring back a disallowed play/pause or
        // full-screen button.
        disableUnsupportedButtons();
    }

    /* Hides the controls when the timeout message arrives */
    static final class HideHandler extends Handler {
        /**
         * Weak, so queued delayed messages do not keep the widgets alive.
         */
        private final WeakReference<MediaControlWidgets> ownerRef;

        /**
         * Class constructor
         *
         * @param owner the widgets held through a weak reference
         */
        HideHandler(MediaControlWidgets owner) {
            ownerRef = new WeakReference<MediaControlWidgets>(owner);
        }

        /**
         * Hide the controls when the hide message is delivered
         *
         * @param msg message whether to hide the media control
         */
        @Override
        public final void handleMessage(Message msg) {
            MediaControlWidgets widgets = ownerRef.get();
            // Messages that arrive after the player is gone or released are dropped.
            if (widgets == null || widgets.mediaPlayerRef == null || widgets.mediaPlayerRef.get() == null) {
                return;
            }

            Log.v(TAG, "Message : " + msg.what);
            // Only code 1 hides; any other code, such as 2, only reaches the log line.
            if (msg.what == 1) {
                Log.v(TAG, "Hide the view");
                widgets.hide();
            }
        }
    }

    @Override
    public void onInitServiceComplete(Object service, String serv) {
        Log.d(TAG, "Callback received for: " + serv);
        Log.d(TAG, "Callback received for: " + service + "mIsRemoved " + removed);

        if (removed) {
            Log.v(TAG, "MCW already removed");
            return;
        }

        // Only the SystemV1 callback is handled; it subscribes to DECOMPRESSION and PA and then
        // starts listening for system events.
        if (serv.equals("SystemV1")) {
            systemV1Service = (SystemV1) service;
            if (systemV1Service == null) {
                return;
            }

            ArrayList<SystemV1Events> events = new ArrayList<SystemV1Events>();
            events.add(SystemV1Events.DECOMPRESSION);
            events.add(SystemV1Events.PA);
            Log.v(TAG, "Subscribing for SystemV1 Events");
            systemV1Service.subscribe(events);
            serviceInitialized = true;
            if (mediaPlayerRef != null && mediaPlayerRef.get() != null) {
                // Uses the parent activity's manager, the same one removeMediaControlWidget uses
                // to unregister.
                LocalBroadcastManager.getInstance(mediaPlayerRef.get().getParentActivity()).
                        registerReceiver((systemEventReceiver),
                                new IntentFilter("aero.panasonic.inflight.services.systemV1.SYSTEM_EVENT"));
            }
        }
    }

    @Override
    public void onInitServiceFailed(String serv, InFlight.Error err) {
        // Only logged; serviceInitialized stays as show left it, so show does not retry until
        // removeMediaControlWidget resets it.
        Log.e(TAG, "service " + serv + " failed to initialze");
        return;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onFinishInflate() {
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
    }

    /**
     * Returning false leaves touches on the widget itself unconsumed.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        return false;
    }

    /**
     * The arguments are ignored; next and previous use the listeners built in
     * createControllerView.
     */
    @Override
    public void setPrevNextListeners(final View.OnClickListener next, final View.OnClickListener prev) {
    }

}
