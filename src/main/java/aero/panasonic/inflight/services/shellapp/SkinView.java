/*
 * A FrameLayout that builds a media player's on-screen controls and keeps them in step with the
 * player. initialize sets the handlers and requests the system service, registerReceivers hooks
 * the broadcast receiver and volume observer, initViews creates the controls and createWidgetsView
 * fetches the skin root from the SkinManager and attaches it; initialize must run first since the
 * others post to uiHandler. Player and system broadcasts reach MediaEventReceiver, which updates
 * flags and posts UI changes to the main thread. Visibility is timed by UpdateHandler messages, 1
 * to hide and 2 to refresh progress each second. The package's listener and runnable classes read
 * and write its package-private fields directly.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.IInFlightCallback;
import aero.panasonic.inflight.services.InFlight;
import aero.panasonic.inflight.services.InFlightIntentActions;
import aero.panasonic.inflight.services.InFlightIntentExtras;
import aero.panasonic.inflight.services.InFlightServices;
import aero.panasonic.inflight.services.mediaplayer.MediaPlayerFullScreenType;
import aero.panasonic.inflight.services.mediaplayer.MediaPlayerV1;
import aero.panasonic.inflight.services.mediaplayer.MediaPlayerV1Events;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

class SkinView extends FrameLayout implements IInFlightCallback {
	
	@SuppressWarnings("unused")
	private static final Pattern ISO6392_PATTERN = Pattern.compile("\\([a-z,A-Z]{3}_\\p{Print}*\\)");
	static final String TAG = "ˎ";
	private static final boolean DEBUG = true;
	
	private Context parentActivity;
	private Context mContext;

	private IJsCallbacks jsCallbacks;
	private String playerId;

	/**
	 * Media duration from the player, also used as the seek bar's max; set by updateProgress and
	 * DURATION_CHANGE.
	 */
	long duration;
	/**
	 * Last current time from a TIME_UPDATE event, stored even while this view is hidden.
	 */
	long time;
	/**
	 * Milliseconds once set (setOverlayTimeout(5) gives 5000); -1 means unset, and showWithTimeout
	 * then adds no hide of its own.
	 */
	int overlayTimeout = -1;
	/**
	 * Milliseconds once set; most callers pass it to show, so -1 or 0 here keeps the controls
	 * visible with no timed hide.
	 */
	int autohideDelay = -1;

	boolean isTracking;
	private boolean isSeeking;
	private boolean isBuffering;
	/**
	 * True while the user drags the seek bar; updateProgress and the message-2 loop skip their
	 * work meanwhile.
	 */
	boolean isDragging;
	/**
	 * Whether the controls count as shown; the touch toggle, the message-2 loop and updateProgress
	 * all read it.
	 */
	boolean isControlsShown;
	/**
	 * Set by show from the sign of its argument; when false, a tap only re-shows the controls
	 * instead of toggling them.
	 */
	private boolean autohideEnabled;
	private boolean pauseEnabled = true;

	private boolean mIsInitialized = false;
	private boolean isReceiverRegistered = false;
	boolean isFullScreen;
	/**
	 * Chooses one combined audio-and-subtitle button over two separate ones; read at the end of
	 * initViews and by each update button method.
	 */
	private boolean isCombinedSoundtrackSubtitle;

	private String subtitleListTitle = "";
	private String soundtrackListTitle = "";
	private String subtitleOffLabel = "off";
	private String soundtrackSubtitleListTitle = "";

	private long seekRange = -1;
	/**
	 * Group that receives the skin root; initialize sets it to this view.
	 */
	ViewGroup anchor;
	SkinManager skinManager;

	private ImageFactory imageFactory;
	private ContentResolver mContentResolver;
	private VolumeObserver volumeObserver;
	private SystemV1 mSystem;
	private InFlight inFlight;

	MediaPlayerV1 mediaPlayer;
	Avod avod;
	/**
	 * Skin view from createWidgetsView; null before that and after unregisterListeners, which
	 * turns the root-checking update helpers into no-ops.
	 */
	View root;
	/**
	 * Main-thread handler that carries the UI changes made from callbacks and listeners.
	 */
	Handler uiHandler;
	/**
	 * UpdateHandler driving messages 1 (hide) and 2 (progress refresh); null until initialize.
	 */
	Handler mHandler = null;
	private AvodOverlayListener overlayListener;
	private BroadcastReceiver eventReceiver = null;

	SoundIndicatorView avodOverlay;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private ImageButton pauseButton;
	private ImageButton playButton;
	private ImageButton stopButton;
	private ImageButton spareButton;
	private ImageButton extraButton;
	private ImageButton fullScreenButton;
	private ImageButton fullScreenExitButton;
	private ImageButton subtitleButton;
	private ImageButton soundtrackButton;
	private ImageButton subtitleSoundtrackButton;
	private ImageButton pausedIcon;

	private SeekBar volumeBar;

	private ImageView bufferingIcon;
	private ImageView subtitleIcon;
	private ImageView soundtrackIcon;
	private ImageView subtitleSoundtrackIcon;

	TextView durationView;
	TextView currentTimeView;
	TextView remainingTimeView;

	SeekBar seekBar;

	/**
	 * Shared buffer for formatTime; cleared before each format because the Formatter appends to
	 * it.
	 */
	private StringBuilder timeBuilder;
	private Formatter timeFormatter;

	PopupRadioGroup subtitlePopup;
	PopupRadioGroup soundtrackPopup;
	PopupRadioGroup subtitleSoundtrackPopup;

	/**
	 * Last non-negative timeout given to showWithTimeout or showAutohide; replayed on
	 * FULL_SCREEN_CHANGE.
	 */
	int showTimeout;

	/**
	 * Both stay -1 until a playlist event reads them from the player, which leaves next and
	 * previous disabled.
	 */
	private int playlistSize = -1;
	private int playlistIndex = -1;

	/**
	 * Maps set through setSoundtrackList and setSubtitleList and passed as the first argument of
	 * the popups' addOptions.
	 */
	private HashMap<String, String> soundtrackList;
	private HashMap<String, String> subtitleList;

	public SkinView(Context context) {
		this(context, null);
	}

	public SkinView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Keeps the application context for creating child views, and the ShellAppV1 activity, if any,
	 * as the popups' parent.
	 */
	public SkinView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if(ShellAppV1.getParentActivity() != null){
			parentActivity = ShellAppV1.getParentActivity();
		}
		mContext = context.getApplicationContext();
		imageFactory = new ImageFactory(context);

		if (DEBUG)
			Log.v(TAG, "CustomSkinView()");
	}

	/**
	 * Must run before initViews and createWidgetsView, which both post to uiHandler. An existing
	 * uiHandler is kept, but mHandler is replaced on each call. SystemV1.initService reports back
	 * through onInitServiceComplete; without a ShellAppV1 activity the system service is not
	 * requested here, so no PA or decompression subscription follows.
	 */
	protected final void initialize(final Avod avod, SkinManager skinManager, IJsCallbacks jsCallbacks, String playerID) {
		this.skinManager = skinManager;
		this.avod = avod;
		this.jsCallbacks=jsCallbacks;
		this.playerId=playerID;
		anchor = this;

		if (uiHandler == null) {
			uiHandler = new Handler(Looper.getMainLooper());
		}
		
		mHandler = new UpdateHandler(this,uiHandler);

		// Get service instances
		inFlight = new InFlight();
		 if(ShellAppV1.getParentActivity() != null){
			 SystemV1.initService(ShellAppV1.getParentActivity(), this.playerId, this, null);
		 }else{
			 Log.e(TAG, "Activity has been destroyed ");
		 }
		
		if (DEBUG)
			Log.v(TAG,
					"Before setting touch listener in Custom Widgets: "
							+ touchListener);

		setOnTouchListener(touchListener);

		if (DEBUG)
			Log.v(TAG, "mAnchor in custom widgets contructor: " + anchor);

		if (DEBUG)
			Log.v(TAG, "mUpdateWidgetHandler in custom widgets constructor: "
					+ uiHandler);
	}

	/**
	 * A single receiver handles both media-player and system broadcasts, and the null check keeps
	 * a second call from registering it again; the volume observer, by contrast, is created and
	 * registered on each call. new Handler() needs a Looper on the calling thread.
	 */
	protected final void registerReceivers() {

		if (eventReceiver == null) {
			eventReceiver = new MediaEventReceiver();
			if (!isReceiverRegistered) {
				if (DEBUG)
					Log.v(TAG, "Registering reciever. " + eventReceiver);
				LocalBroadcastManager.getInstance(this.mContext).registerReceiver(
						eventReceiver,
						new IntentFilter(InFlightIntentActions.ACTION_MEDIAPLAYER_EVENT.getIntentAction()));

				LocalBroadcastManager.getInstance(this.mContext).registerReceiver(
						eventReceiver,
						new IntentFilter(InFlightIntentActions.ACTION_SYSTEM_EVENT.getIntentAction()));

				isReceiverRegistered = true;
			}
		}

		Handler handler = new Handler();
		volumeObserver = new VolumeObserver(this.mContext, handler, this);

		mContentResolver = mContext.getContentResolver();
		// Watches all of Settings.System, descendants included, so VolumeObserver hears about any
		// system setting change.
		if (mContentResolver != null)
			mContentResolver.registerContentObserver(
					Settings.System.CONTENT_URI, true,
					volumeObserver);
	}

	/**
	 * Builds each control with a listener that acts on mediaPlayer and then re-shows the controls.
	 * Reads avod and uiHandler, so initialize must come first, and isCombinedSoundtrackSubtitle
	 * decides at the end which popups are pre-built, so setCombinedSoundtrackSubtitle belongs
	 * before this call.
	 */
	protected final void initViews() {
		if (DEBUG) {
			Log.v(TAG, "InItialize in Custom mwidgets: ");
		}

		this.playButton = new ImageButton(mContext);
		// Play and pause share the same toggle; updatePlayPauseButtons later shows whichever of
		// the two fits the player state.
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SkinView.this.togglePlayPause();
				SkinView.this.show(SkinView.this.autohideDelay);
			}
		});

		this.pauseButton = new ImageButton(mContext);

		pauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SkinView.this.togglePlayPause();
				SkinView.this.show(SkinView.this.autohideDelay);
			}
		});

		this.prevButton = new ImageButton(mContext);
		prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (SkinView.this.mediaPlayer != null) {

						SkinView.this.mediaPlayer.playlistPlayPrevious();
					}
				} catch (Exception e) {
					Log.exception(e);
				}
				SkinView.this.updateAllControls();
			}
		});

		this.nextButton = new ImageButton(mContext);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (SkinView.this.mediaPlayer != null) {
						SkinView.this.mediaPlayer.playlistPlayNext();

					}
					SkinView.this.updateAllControls();

				} catch (Exception e) {
					Log.e(TAG, "Play exception");
				}
			}
		});

		this.fullScreenButton = new ImageButton(mContext);
		this.fullScreenButton.setVisibility(View.VISIBLE);
		this.fullScreenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mediaPlayer == null) {
					return;
				}
				// The buttons swap at once; updateFullScreenButtons later resets them from
				// mediaPlayer.isFullScreen().
				SkinView.this.mediaPlayer.requestFullScreen();
				fullScreenButton.setVisibility(View.GONE);
				fullScreenExitButton.setVisibility(View.VISIBLE);
			}
		});

		this.fullScreenExitButton = new ImageButton(mContext);
		this.fullScreenExitButton.setVisibility(View.GONE);
		this.fullScreenExitButton
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (SkinView.this.mediaPlayer == null) {

							return;
						}
						SkinView.this.mediaPlayer.cancelFullScreen();
						fullScreenButton.setVisibility(View.VISIBLE);
						fullScreenExitButton.setVisibility(View.GONE);
					}
				});

		this.spareButton = new ImageButton(mContext);
		this.pausedIcon = new ImageButton(mContext);

		pausedIcon.setVisibility(GONE);
		// The paused and buffering icons re-show the controls with overlayTimeout rather than
		// autohideDelay.
		this.pausedIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SkinView.this.togglePlayPause();
				showWithTimeout(overlayTimeout);
			}
		});

		bufferingIcon = new ImageView(mContext);

		bufferingIcon.setVisibility(GONE);
		this.bufferingIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showWithTimeout(overlayTimeout);
			}
		});

		this.extraButton = new ImageButton(mContext);
		this.avodOverlay = new SoundIndicatorView(mContext);
		avodOverlay.setAvod(avod);

		this.seekBar = new SeekBar(mContext);
		
		this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

		this.volumeBar = new SeekBar(mContext);
		// The bar works in units of the max volume: a volume fraction of 0.5 with a max of 20
		// gives progress 10, and VolumeSetter divides back to the fraction.
		this.volumeBar.setMax((int) avod.getMaxVolume());
		
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				int currentVolume = (int) (avod.getVolume("") * avod.getMaxVolume());
				volumeBar.setProgress(currentVolume);
			}
		});
		
		this.volumeBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
		this.stopButton = new ImageButton(mContext);
		this.stopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SkinView.this.mediaPlayer != null) {
					try {
						
						SkinView.this.mediaPlayer.stop();
						
					} catch (Exception ex) {
						Log.exception(ex);
					}
				}
				SkinView.this.show(SkinView.this.autohideDelay);
			}
		});

		this.subtitleButton = new ImageButton(mContext);
		this.subtitleButton.setVisibility(INVISIBLE);

		this.subtitleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The popup is cleared and refilled on each click, so it reflects the current
				// lists and the player's current subtitle; its title falls back to Subtitles when
				// none was set.
				updateSubtitleButton();
				if (anchor != null && subtitleButton != null && SkinView.this.mediaPlayer != null) {
					Log.v(TAG, "mPopupRadioGroupSubtitle == null ? "
							+ (subtitlePopup == null));
					if (subtitlePopup == null) {
						String title = subtitleListTitle.isEmpty() ? "Subtitles"
								: subtitleListTitle;
						subtitlePopup = new PopupRadioGroup(mContext,
								parentActivity, title, subtitleIcon);
					}
					subtitlePopup.clear();
					subtitlePopup.addOptions(getSubtitleList(),
							avod.getSubtitleList(playerId),
							SkinView.this.mediaPlayer.getSubtitle(),
							subtitleOffLabel, "", new SubtitleSelectListener(
									SkinView.this));
					subtitlePopup.showFromButton(
							subtitleButton, root, isFullScreen);
					subtitlePopup.setTitle(subtitleListTitle);
				}
				SkinView.this.show(SkinView.this.autohideDelay);
			}

		});

		this.soundtrackButton = new ImageButton(mContext);
		this.soundtrackButton.setVisibility(INVISIBLE);
		this.soundtrackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				updateSoundtrackButton();
				if (anchor != null && soundtrackButton != null && SkinView.this.mediaPlayer != null) {
					Log.v(TAG, "mPopupRadioGroupSoundTrack == null ? "
							+ (soundtrackPopup == null));
					if (soundtrackPopup == null) {
						String title = soundtrackListTitle.isEmpty() ? "Soundtracks"
								: soundtrackListTitle;
						soundtrackPopup = new PopupRadioGroup(mContext,
								parentActivity, title, soundtrackIcon);
					}
					soundtrackPopup.clear();
					soundtrackPopup.addOptions(soundtrackList,
							avod.getSoundtrackList(playerId),
							SkinView.this.mediaPlayer.getSoundTrack(),
							null, "", new SoundtrackSelectListener(
									SkinView.this));
					soundtrackPopup.showFromButton(
							soundtrackButton, root, isFullScreen);
					soundtrackPopup.setTitle(soundtrackListTitle);
				}
				SkinView.this.show(SkinView.this.autohideDelay);
			}

		});
		
		this.subtitleSoundtrackButton = new ImageButton(mContext);
		this.subtitleSoundtrackButton.setVisibility(INVISIBLE);
		this.subtitleSoundtrackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				updateSoundtrackSubtitleButton();
				// The combined popup gets two option groups, soundtracks then subtitles, each
				// under its section title; the Change listeners keep it open after a pick.
				if (anchor != null && subtitleSoundtrackButton != null) {
					Log.v(TAG, "mPopupRadioGroupSoundTrackSubtitle == null ? "
							+ (subtitleSoundtrackPopup == null));
					if (subtitleSoundtrackPopup == null) {
						String title = soundtrackSubtitleListTitle.isEmpty() ? "Audio & Subtitles"
								: soundtrackSubtitleListTitle;
						subtitleSoundtrackPopup = new PopupRadioGroup(mContext,
								parentActivity, title, subtitleSoundtrackIcon);
					}
					subtitleSoundtrackPopup.clear();
					subtitleSoundtrackPopup.addOptions(soundtrackList,
							avod.getSoundtrackList(playerId),
							SkinView.this.mediaPlayer.getSoundTrack(),
							null, soundtrackListTitle, new SoundtrackChangeListener(
									SkinView.this));
					subtitleSoundtrackPopup.addOptions(getSubtitleList(),
							avod.getSubtitleList(playerId),
							SkinView.this.mediaPlayer.getSubtitle(),
							subtitleOffLabel,
							subtitleListTitle, new SubtitleChangeListener(
									SkinView.this));
					subtitleSoundtrackPopup.showFromButton(
							subtitleSoundtrackButton, root, isFullScreen);

				}
				SkinView.this.show(SkinView.this.autohideDelay);
			}

		});

		this.durationView = new TextView(mContext);
		this.currentTimeView = new TextView(mContext);
		this.remainingTimeView = new TextView(mContext);

		this.timeBuilder = new StringBuilder();
		this.timeFormatter = new Formatter(this.timeBuilder, Locale.getDefault());

		this.subtitleIcon = new ImageView(mContext);
		this.soundtrackIcon = new ImageView(mContext);
		this.subtitleSoundtrackIcon = new ImageView(mContext);

		this.imageFactory.loadBitmap("ic_media_arrow_down.png", subtitleIcon, Integer.MAX_VALUE ,true);

		this.imageFactory.loadBitmap("ic_media_arrow_down.png", soundtrackIcon, Integer.MAX_VALUE, true);

		this.imageFactory.loadBitmap("ic_media_arrow_down.png", subtitleSoundtrackIcon, Integer.MAX_VALUE, true);

		// Pre-builds only the popups matching the mode; a click handler still creates its popup if
		// it is missing.
		if(!isCombinedSoundtrackSubtitle){
			
			subtitlePopup = new PopupRadioGroup(mContext,
					parentActivity, subtitleListTitle.isEmpty() ? "Subtitles" : subtitleListTitle, subtitleIcon);

			soundtrackPopup = new PopupRadioGroup(mContext,
					parentActivity, soundtrackListTitle.isEmpty() ? "Soundtracks" : soundtrackListTitle, soundtrackIcon);
		}else{
			
			subtitleSoundtrackPopup = new PopupRadioGroup(mContext,
					parentActivity, soundtrackSubtitleListTitle.isEmpty() ? "Audio & Subtitles" : soundtrackSubtitleListTitle, subtitleSoundtrackIcon);
		}

	}

	/**
	 * Only ACTION_DOWN acts, and every event is consumed. With autohide off, a tap re-shows the
	 * controls with no hide; otherwise it toggles them.
	 */
	private OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				if (DEBUG)
					Log.v(TAG,
							"onTouch: setControlWidgetsView called : "
									+ isControlsShown + ": viewId:" + v.getId());

				if (!autohideEnabled) {
					show(0);
				} else if (isControlsShown) {
					hide();
					isControlsShown = false;
				} else if (!isControlsShown) {
					show(autohideDelay);
					isControlsShown = true;
				}

			}
			return true;
		}
	};

	/**
	 * Like the other update helpers, this checks its views and player on the calling thread and
	 * posts the actual change to uiHandler, reading player state when the runnable runs.
	 */
	private void updatePausedIcon() {

		if (root != null && pausedIcon != null && mediaPlayer != null) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					if (SkinView.this.mediaPlayer.paused()) {
						pausedIcon.setVisibility(VISIBLE);
					} else {
						pausedIcon.setVisibility(GONE);
					}
				}
			});
		}
	}
	

	private void updateBufferingIcon() {

		if (root != null && bufferingIcon != null && mediaPlayer != null) {

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isBuffering) {
						bufferingIcon.setVisibility(VISIBLE);
					} else {
						bufferingIcon.setVisibility(GONE);
					}
				}
			});
		}
	}

	/**
	 * Shows play while paused and pause while playing, hiding the other one.
	 */
	private void updatePlayPauseButtons() {
		if (root != null && pauseButton != null && mediaPlayer != null
				&& playButton != null) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (SkinView.this.mediaPlayer.paused()) {
						playButton.setVisibility(VISIBLE);
						pauseButton.setVisibility(GONE);
					} else {
						playButton.setVisibility(GONE);
						pauseButton.setVisibility(VISIBLE);
					}
				}
			});
		}
	}

	private void updateFullScreenButtons() {
		if (root != null && mediaPlayer != null && fullScreenExitButton != null) {

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mediaPlayer.isFullScreen()) {

						fullScreenExitButton.setVisibility(VISIBLE);
						fullScreenButton.setVisibility(GONE);

					} else {
						fullScreenButton.setVisibility(VISIBLE);
						fullScreenExitButton.setVisibility(GONE);

					}
				}
			});
		}
	}

	protected final ImageButton getPlayButton() {
		return playButton;
	}

	protected final ImageButton getPauseButton() {
		return pauseButton;
	}

	protected final ImageButton getPrevButton() {
		return prevButton;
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

	protected final ImageButton getFullScreenExitButton() {
		return fullScreenExitButton;
	}

	protected final ProgressBar getVolumeBar() {
		return volumeBar;
	}

	protected final ProgressBar getSeekBar() {
		return seekBar;
	}

	protected final TextView getCurrentTimeView() {
		return currentTimeView;
	}

	protected final View getRemainingTimeView() {
		return remainingTimeView;
	}

	protected final TextView getDurationView() {
		return durationView;
	}

	protected final ImageView getPausedIcon() {
		return pausedIcon;
	}
	
	protected final ImageView getBufferingIcon() {
		return bufferingIcon;
	}

	protected final SoundIndicatorView attachOverlayListener(AvodOverlayListener l) {
		overlayListener = l;
		return avodOverlay;
	}

	protected final ImageButton getSubtitleButton() {
		return subtitleButton;
	}
	
	protected final ImageButton getSoundtrackButton() {
		return soundtrackButton;
	}
	
	protected final ImageButton getSubtitleSoundtrackButton(){
		return subtitleSoundtrackButton;
	}

	/**
	 * Only the sign of sec matters: zero or less keeps the controls up with no hide, and a
	 * positive value starts the timed path using the autohideDelay and overlayTimeout fields, not
	 * sec itself. Root and this view are made visible first if they were GONE.
	 */
	public final void show(final int sec) {
		if (DEBUG)
			Log.v(TAG, "show()");

		Log.d(TAG, "mRoot is :" + root);
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (root != null) {
					if (root.getVisibility() == GONE) {
						root.setVisibility(View.VISIBLE);
					}
					if (getVisibility() == GONE){
						setVisibility(VISIBLE);
					}
					
					Log.d(TAG, "Show in sec :" + sec);
					if (sec <= 0) {
						autohideEnabled = false;
						showForever();
					} else {
						autohideEnabled = true;
						showAutohide(autohideDelay);
						showWithTimeout(overlayTimeout);
					}
				} else {
					Log.d(TAG, "mRoot is null");
				}
			}});
	}

	/**
	 * Message 2 starts the progress refresh. Message 1 is replaced by a new hide after timeout ms.
	 * A timeout of 0, or -1 (unset), leaves any pending hide as it is.
	 */
	public final void showWithTimeout(int timeout) {
		if (timeout >= 0) {
			showTimeout = timeout;
		}
		if (!isControlsShown) {
			// updatePauseEnabled runs only on the change from hidden to shown.
			updatePauseEnabled();
			isControlsShown = true;
		}
		updateAllControls();
		updatePausedIcon();
		updateBufferingIcon();
		if (mHandler != null) {
			mHandler.sendEmptyMessage(2);
			Message msg = mHandler.obtainMessage(1);
			if (timeout > 0) {
				mHandler.removeMessages(1, null);
				mHandler.sendMessageDelayed(msg, timeout);
			}
		}
	}

	/**
	 * Keeps the controls up: it clears any pending hide (message 1) and starts the progress
	 * refresh now and again after 1000 ms.
	 */
	private void showForever() {
		{

			Log.v(TAG, "showForever() called" + mHandler + ", Skin:" + this);
			if (!isControlsShown) {
				updatePauseEnabled();
				isControlsShown = true;
			}

			if (mHandler != null) {
				Log.v(TAG, "showForever() called....1" + mHandler + ", Skin:"
						+ this);
				mHandler.sendEmptyMessage(2);
				Log.v(TAG, "showForever() called...2" + mHandler + ", Skin:"
						+ this);
				Message msg = mHandler.obtainMessage(2);
				mHandler.removeMessages(1, null);
				mHandler.sendMessageDelayed(msg, 1000);
			}
		}

	}

	/**
	 * Same setup as showWithTimeout without the icon updates. A positive sec replaces any pending
	 * hide with one after sec milliseconds, e.g. 5000 hides five seconds later; 0 schedules no
	 * hide.
	 */
	final void showAutohide(int sec) {
		{
			if (DEBUG)
				Log.v(TAG, "showAutohide() called" + root);
			if (sec >= 0) {
				showTimeout = sec;
			}
			if (!isControlsShown) {
				updatePauseEnabled();
				isControlsShown = true;
			}

			updateAllControls();

			if (mHandler != null) {
				mHandler.sendEmptyMessage(2);
				Message msg = mHandler.obtainMessage(1);
				if (sec > 0) {
					mHandler.removeMessages(1);
					mHandler.sendMessageDelayed(msg, sec);
				} else if (sec == -1) {
					Message msg1 = mHandler.obtainMessage(2);
					mHandler.sendMessageDelayed(msg1, sec);
				}
			}
		}
	}

	public final void hide() {
		uiHandler.post(new HideRunnable(this));
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(autohideDelay);
		return false;
	}

	/**
	 * Next is enabled while the index is below size - 1 and previous while it is above 0: with 3
	 * items and index 2, only previous works; with the -1 defaults, both stay disabled.
	 */
	protected final void updatePlaylistButtons() {

		if (mediaPlayer == null) {
			return;
		}
		if (nextButton != null && prevButton != null) {
			uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (playlistIndex < (playlistSize - 1)) {
						nextButton.setEnabled(true);
						nextButton.setClickable(true);

					} else {
						nextButton.setEnabled(false);
						nextButton.setClickable(false);
					}

					if (playlistIndex > 0) {
						prevButton.setEnabled(true);
						prevButton.setClickable(true);
					} else {
						prevButton.setEnabled(false);
						prevButton.setClickable(false);
					}
				}
			});
		}
	}

	/**
	 * Returns true on every path, even with no player, so all keys are consumed. Play, pause and
	 * stop refresh the buttons and icon, volume keys are swallowed with no action, back and menu
	 * hide the controls, and any other key re-shows them.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (mediaPlayer == null) {
			return true;
		}
		final int keyCode = event.getKeyCode();
		// With a repeat count of 0, holding a key toggles only once.
		final boolean uniqueDown = (event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_DOWN);

		if ((keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
				|| (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
				|| (keyCode == KeyEvent.KEYCODE_SPACE)) {
			if (uniqueDown) {
				togglePlayPause();
				show(autohideDelay);
				if (this.pauseButton != null) {
					this.pauseButton.requestFocus();
				}
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (uniqueDown)

			{

				try {
					this.mediaPlayer.play();
				} catch (Exception ex) {
					Log.exception(ex);
				}
				updatePlayPauseButtons();
				updatePausedIcon();
				show(autohideDelay);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (uniqueDown) {
				try {

					this.mediaPlayer.pause();
				} catch (Exception ex) {
					Log.exception(ex);
				}
				updatePlayPauseButtons();
				updatePausedIcon();
				show(autohideDelay);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
			if (uniqueDown) {

				try {

					this.mediaPlayer.stop();
				} catch (Exception ex) {
					Log.exception(ex);
				}
				updatePlayPauseButtons();
				updatePausedIcon();
				show(autohideDelay);
			}
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)) {

			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_MENU)) {
			if (uniqueDown)
				uiHandler.post(new HideRunnable(this));
			return true;
		}
		this.show(this.autohideDelay);
		return true;
	}

	/**
	 * Only the pause, next, previous and seek controls are switched; super is not called, so this
	 * view's own enabled flag stays as it was.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (pauseButton != null) {
			pauseButton.setEnabled(enabled);
		}
		if (nextButton != null) {
			nextButton.setEnabled(enabled);
		}
		if (prevButton != null) {
			prevButton.setEnabled(enabled);
		}
		if (seekBar != null) {
			seekBar.setEnabled(enabled);
		}
		updatePauseEnabled();
	}

	/**
	 * Disables pause only when pauseEnabled is false; this method does not re-enable the button.
	 */
	final void updatePauseEnabled() {
		if (mediaPlayer == null) {
			return;
		}
		try {
			if ((pauseButton != null) && (!pauseEnabled)) {
				pauseButton.setEnabled(false);
			}

		} catch (IncompatibleClassChangeError ex) {
		}
	}

	/**
	 * Gets root from the SkinManager, queues AnchorViewAdder to attach it on the main thread, adds
	 * a hit test on root's first child and subscribes to decompression and PA events if the system
	 * service is already bound. Needs initialize to have set skinManager and uiHandler.
	 */
	public final View createWidgetsView() {

		root = skinManager.getPlayerSkin(mContext, avod, this,
				jsCallbacks);
		
		if (DEBUG){
			Log.v(TAG, "createCustomWidgetsView called: " + root);
		}

		uiHandler.post(new AnchorViewAdder(this));

		ViewGroup rootGroup = (root instanceof ViewGroup) ? (ViewGroup) root : null;
		if ((root instanceof ViewGroup) && (rootGroup.getChildAt(0) != null)) {
			
			rootGroup.getChildAt(0).setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					Bitmap bitmap = null;
					// The drawing cache is copied with createBitmap before caching is disabled,
					// since disabling it drops the cached bitmap.
					v.setDrawingCacheEnabled(true);
					bitmap = v.getDrawingCache();
					if (bitmap != null) {
						bitmap = Bitmap.createBitmap(bitmap);
					}
					v.setDrawingCacheEnabled(false);

					// Only react to touches on non-transparent pixels of the skin
					if ((bitmap != null) && (x >= 0) && (x < bitmap.getWidth())
							&& (y >= 0) && (y < bitmap.getHeight())
							&& (bitmap.getPixel(x, y) != 0)) {
						// A touch on a drawn pixel cancels the pending hide and re-shows the
						// controls; returning false elsewhere lets the touch go on to other views.
						if (mHandler != null) {
							mHandler.removeMessages(1);
						}
						isControlsShown = true;
						show(autohideDelay);
						return true;
					}
					return false;
				}
			});
		}
		if (mSystem != null) {
			ArrayList<SystemV1Events> systemEvent = new ArrayList<SystemV1Events>();
			systemEvent
					.add(SystemV1Events.DECOMPRESSION);
			systemEvent
					.add(SystemV1Events.PA);
			mSystem.subscribe(systemEvent);
		}
		return root;
	}

	/**
	 * Splits the value by 60 and 3600 with no other scaling: 3725 gives 1:02:05 and 125 gives
	 * 02:05, with hours shown only when above zero.
	 */
	public final String formatTime(int timeMs) {
		int totalSeconds = timeMs;

		int seconds = totalSeconds % 60;
		int minutes = totalSeconds / 60 % 60;
		int hours = totalSeconds / 3600;

		this.timeBuilder.setLength(0);
		return hours > 0 ? this.timeFormatter.format("%d:%02d:%02d",
				new Object[] { Integer.valueOf(hours),
						Integer.valueOf(minutes), Integer.valueOf(seconds) })
				.toString() : this.timeFormatter.format("%02d:%02d",
				new Object[] { Integer.valueOf(minutes),
						Integer.valueOf(seconds) }).toString();
	}

	/**
	 * Refreshes the controls from the current player state; most of these steps only post work to
	 * uiHandler.
	 */
	final void updateAllControls() {
		updatePlayPauseButtons();

		enableStopButton();
		updateFullScreenButtons();
		updateSeekBar();
		updatePlaylistButtons();
		updateSubtitleButton();
		updateSoundtrackButton();
		updateSoundtrackSubtitleButton();
		updatePausedIcon();
		updateBufferingIcon();
	}

	/**
	 * Enables stop whenever a player and root exist; nothing here disables it.
	 */
	private void enableStopButton() {
		if (root != null && stopButton != null && mediaPlayer != null) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					stopButton.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Shows the bar when the media is seekable and, if paused, pushes the player's current time,
	 * since the message-2 loop stops while paused.
	 */
	private void updateSeekBar() {

		Log.v(TAG, "updateSeekBar: IsSeeking : " + isSeeking + " mRoot: "
				+ root);
		if (root != null && seekBar != null) {
			uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (mediaPlayer != null && mediaPlayer.isMediaSeekable()) {
						seekBar.setVisibility(View.VISIBLE);
						if (mediaPlayer != null && mediaPlayer.paused()){
							updateProgress((int) mediaPlayer.getCurrentTime());
						}
					}
				}
				});
		}

	}

	/**
	 * Acts only with a player, while not dragging and while the controls are shown. Position is
	 * the given time clamped at 0, or the player's own time while a seek is in progress; without a
	 * positive duration the bar is left alone and position is 0. E.g. duration 5400 and position
	 * 600 set the labels to 1:30:00, 10:00 and 1:20:00.
	 */
	private void updateProgress(int currentTime) {
		if (mediaPlayer == null || isDragging) {
			return;
		}
		if (isControlsShown) {

			duration = mediaPlayer.getDuration();
			if (seekBar != null && duration!= 0) {
				seekBar.setMax((int) duration);
			}
			long position;
			if(seekBar != null && duration>0)
			{
				if (!isSeeking) {
					position = currentTime < 0 ? 0 : currentTime;
				} else {
					position = mediaPlayer.getCurrentTime();
				}
				Log.d(TAG, "time : " + currentTime + " Progress : "
						+ position + " getMaxProgress: "
						+ seekBar.getMax()
						+ " isSeeking: " + isSeeking
						+ " mRoot " + root);

				seekBar.removeCallbacks(null);
				seekBar.post(new ProgressUpdater(SkinView.this,position));
			}else{
				position = 0;
			}

			if (durationView != null) {
				durationView.setText(formatTime((int) duration));
			}

			if (currentTimeView != null) {
				currentTimeView.setText(formatTime((int) position));
			}

			if (remainingTimeView != null) {
				remainingTimeView.setText(formatTime((int) (duration - position)));
			}

		}
	}

	/**
	 * Adds an entry with a null key mapped to Off to a non-empty map, changing the stored map
	 * itself; HashMap accepts the null key and later calls overwrite it, so it appears once.
	 */
	private HashMap<String, String> getSubtitleList() {
		if (DEBUG)
			Log.v(TAG, "Subtitle List from skin: " + subtitleList);
		if (subtitleList != null && subtitleList.size() > 0) {
			subtitleList.put(null, "Off");
		}
		return subtitleList;
	}

	protected final void setSubtitleList(HashMap<String, String> subtitleList) {
		Log.v(TAG, "Subtitle List: " + subtitleList);
		this.subtitleList = subtitleList;
	}

	protected final void setSoundtrackList(HashMap<String, String> sountrackList) {
		Log.v(TAG, "Soundtrack List: " + sountrackList);
		this.soundtrackList = sountrackList;
	}

	public void setSubtitleListTitle(String title) {
		this.subtitleListTitle = title;
	}

	public void setSoundtrackListTitle(String title) {
		this.soundtrackListTitle = title;
	}

	public void setSoundtrackSubtitleListTitle(String title) {
		this.soundtrackSubtitleListTitle = title;
	}

	public void setSubtitleOffLabel(String off) {
		this.subtitleOffLabel = off;
	}

	/**
	 * Takes seconds and stores milliseconds, e.g. 5 becomes 5000.
	 */
	public void setAutohideDelay(int seconds) {
		autohideEnabled = true;
		autohideDelay = seconds * 1000;
	}

	/**
	 * Takes seconds and stores milliseconds, e.g. 3 becomes 3000.
	 */
	public void setOverlayTimeout(int seconds) {
		autohideEnabled = true;
		overlayTimeout = seconds * 1000;
	}

	/**
	 * Plays when paused and otherwise pauses; player failures are only logged, and the buttons are
	 * left for callers to refresh.
	 */
	private void togglePlayPause() {
		if (mediaPlayer == null) {
			return;
		}
		if (mediaPlayer.paused()) {
			try {
				mediaPlayer.play();
			} catch (Exception ex) {
				Log.exception(ex);
			}

		} else {
			try {

				mediaPlayer.pause();
			} catch (Exception ex) {
				Log.exception(ex);
			}
		}
	}

	/**
	 * A null player is stored as well but skips the refresh.
	 */
	public void setMediaPlayer(MediaPlayerV1 player) {
		Log.v(TAG, "setMediaPlayer for customView " + player);
		this.mediaPlayer = player;
		if (this.mediaPlayer == null) {
			return;
		}
		updateAllControls();
	}

	/**
	 * On the main thread, forwards the level to avod and moves the volume bar, which can also fire
	 * VolumeSeekListener.
	 */
	protected final void updateVolume(final int level) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "Event recieved VOLUME_CHANGE, volume level: " + level);
				avod.dispatchVolumeChange(level);
				volumeBar.setProgress(level);
			}
		});
	}

	/**
	 * Clears autohideEnabled, then show sets it again from the sign of seconds; the value of
	 * seconds is used only as that sign.
	 */
	public void setWidgetAutohideDelay(int seconds) {
		autohideEnabled = false;
		show(seconds);
	}

	public void setPlayOverlayView(View view) {
		this.playOverlayView = view;
	}

	@Override
	public void onInitServiceComplete(Object serviceObject, String serviceName) {
		if (serviceName.equals(InFlightServices.SYSTEM_V1_SERVICE
				.getServiceName())) {
			mSystem = (SystemV1) serviceObject;
			// createWidgetsView subscribes only if the service is here already; it comes once bound.
			mSystem.subscribe(new ArrayList<SystemV1Events>(Arrays.asList(SystemV1Events.DECOMPRESSION, SystemV1Events.PA)));
		}
	}

	@Override
	public void onInitServiceFailed(String serviceName, InFlight.Error err) {
		Log.e(TAG, "service " + serviceName + "failed to initialize. ");
		
	}
	
	/**
	 * Runs on the ShellAppV1 activity's UI thread; does nothing once that activity is gone.
	 */
	public final void dismissPopups(){
		if(ShellAppV1.getParentActivity() != null){
			ShellAppV1.getParentActivity().runOnUiThread(new DismissPopupsRunnable(this));
		}
	}

	
	/**
	 * In combined mode, the single button shows when either list has more than one entry: 1
	 * soundtrack and 2 subtitles make it visible and enabled. Unlike the posted helpers, it
	 * changes the button on the calling thread.
	 */
	public final void updateSoundtrackSubtitleButton() {
		if (isCombinedSoundtrackSubtitle && subtitleSoundtrackButton != null) {
			if (avod.getSoundtrackList(playerId) != null
					|| avod.getSubtitleList(playerId) != null) {
				if ((avod.getSoundtrackList(playerId) != null && avod.getSoundtrackList(playerId).size() > 1)
						|| (avod.getSubtitleList(playerId) != null && avod.getSubtitleList(playerId).size() > 1)) {
					subtitleSoundtrackButton.setVisibility(View.VISIBLE);
					subtitleSoundtrackButton.setEnabled(true);
				} else {
					subtitleSoundtrackButton.setVisibility(View.INVISIBLE);
					subtitleSoundtrackButton.setEnabled(false);
				}
			} else {
				subtitleSoundtrackButton.setVisibility(View.INVISIBLE);
				subtitleSoundtrackButton.setEnabled(false);
			}
			Log.v(TAG, "Soundtrack Subtitle button state: "
					+ subtitleSoundtrackButton.isEnabled()
					+ ", soundtrack list: "
					+ avod.getSoundtrackList(playerId));
			Log.v(TAG, "Soundtrack Subtitle button state: "
					+ subtitleSoundtrackButton.isEnabled() 
					+ ", subtitle list: "
					+ avod.getSubtitleList(playerId));
		}
	}
	
	
	/**
	 * In separate mode, the button is visible and enabled only for more than one soundtrack; a
	 * null list or a single entry hides it while keeping its space (INVISIBLE).
	 */
	public final void updateSoundtrackButton() {
		if (!isCombinedSoundtrackSubtitle && soundtrackButton != null) {
			if (avod.getSoundtrackList(playerId) != null) {
				if (avod.getSoundtrackList(playerId).size() > 1) {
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
			Log.v(TAG, "Soundtrack button state: "
					+ soundtrackButton.isEnabled() + ", soundtrack list: "
					+ avod.getSoundtrackList(playerId));
		}
	}

	/**
	 * Same rule as updateSoundtrackButton, applied to the subtitle list.
	 */
	public final void updateSubtitleButton() {
		if (!isCombinedSoundtrackSubtitle && subtitleButton != null) {
			
			if (avod.getSubtitleList(playerId) != null){
				
				if(avod.getSubtitleList(playerId).size() > 1){
				
					subtitleButton.setVisibility(View.VISIBLE);
					subtitleButton.setEnabled(true);
					
				}
				else{
				
					subtitleButton.setVisibility(View.INVISIBLE);
					subtitleButton.setEnabled(false);
				}
			} else {
				subtitleButton.setVisibility(View.INVISIBLE);
				subtitleButton.setEnabled(false);
			}
			Log.v(TAG, "Subtitle button state: "
							+ subtitleButton.isEnabled() + ", subtitle list: "
							+ avod.getSubtitleList(playerId));
		}
	}

	/**
	 * Undoes registerReceivers and the event subscriptions, clears queued messages and runnables
	 * on both handlers, nulls root and mSystem, and closes the separate popups on the UI thread.
	 * uiHandler is cleared only when mHandler exists. Afterwards, the root-checking update helpers
	 * do nothing until createWidgetsView sets root again.
	 */
	protected final void unregisterListeners() {
		Log.d(TAG,"Unregistering Listener in Custom widgets: " + this);

		if (eventReceiver != null) {
			try {
				LocalBroadcastManager.getInstance(this.mContext)
						.unregisterReceiver(eventReceiver);
				isReceiverRegistered = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		eventReceiver = null;
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			uiHandler.removeMessages(2);
			uiHandler.removeMessages(3);
			uiHandler.removeCallbacksAndMessages(null);
		}

		if (volumeObserver != null) {
			mContentResolver.unregisterContentObserver(volumeObserver);
			volumeObserver = null;
		}

		isReceiverRegistered = false;
		mIsInitialized = false;

		if (mSystem != null) {
			ArrayList<SystemV1Events> systemEvent = new ArrayList<SystemV1Events>();
			systemEvent
					.add(SystemV1Events.DECOMPRESSION);
			systemEvent
					.add(SystemV1Events.PA);

			if(DEBUG)
				Log.v(TAG, "Unsubscribing the events");
			mSystem.unSubscribe(systemEvent);
		}
		mSystem = null;
		root = null;
		if(ShellAppV1.getParentActivity() != null){
			ShellAppV1.getParentActivity().runOnUiThread(new DismissPopupsRunnable(this));
		}
		
	}
	
	public void setCombinedSoundtrackSubtitle(boolean combined) {
		isCombinedSoundtrackSubtitle = combined;
	}

	/**
	 * Handles local broadcasts for this player only, comparing the instance id extra to playerId
	 * while ignoring case. Each event either refreshes the relevant controls or sets a flag that
	 * updateProgress and the icon helpers read.
	 */
	private class MediaEventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context mContext, final Intent intent) {

			final String eventName = intent.getStringExtra(InFlightIntentExtras.EVENT_NAME.getKeyName());
			String playerId = intent.getStringExtra(InFlightIntentExtras.SERVICE_INSTANCE_ID.getKeyName());
			if (!playerId.equalsIgnoreCase(SkinView.this.playerId)) {
				return;
			}
			Log.i(TAG, "Event received " + eventName + " PlayerId  : "
					+ playerId + " Custom View: " + this);

			if (eventName.equals(MediaPlayerV1Events.PAUSE.toString())
					|| eventName.equals(MediaPlayerV1Events.PLAYING.toString())) {
				updatePlayPauseButtons();
				updatePausedIcon();
				
			} else if (eventName.equals(MediaPlayerV1Events.DURATION_CHANGE.toString())) {
				if (SkinView.this.mediaPlayer != null) {
					duration = SkinView.this.mediaPlayer.getDuration();
				}
				seekBar.setMax((int) duration);
				int currentVolume = (int) (avod.getVolume("") * avod.getMaxVolume());
				volumeBar.setProgress(currentVolume);
				
			}
			else if (eventName.equals(MediaPlayerV1Events.TIME_UPDATE.toString())) {

				// Time is saved first, so it stays current even when the view is hidden and the UI
				// work below is skipped.
				final Bundle bundle = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());

				time = bundle.getLong(InFlightIntentExtras.CURRENT_TIME.getKeyName(),0);
				
				if (getVisibility() != View.VISIBLE) {
					return;
				}

				updatePlayPauseButtons();
				updatePausedIcon();
			
				// A time update ends any seek, so updateProgress uses the reported time again.
				isSeeking = false;
				updateProgress((int) time);
			}  else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_CHANGE.toString())) {
				
				if (SkinView.this.mediaPlayer == null) {
					return;
				}
				if (SkinView.this.mediaPlayer.playlistGetInfo() == null) {
					return;
				}
				// Playlist size and index feed updatePlaylistButtons, and updateProgress(0) resets
				// the labels for the new item.
				playlistSize = SkinView.this.mediaPlayer.playlistGetInfo()
						.size();
				playlistIndex = SkinView.this.mediaPlayer
						.playlistGetCurrentItemIndex();
				updatePlaylistButtons();
				updatePlayPauseButtons();
				updatePausedIcon();
				updateProgress(0);

			} else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_INDEX_CHANGE.toString())) {
				
				if (SkinView.this.mediaPlayer == null) {
					return;
				}
				if (SkinView.this.mediaPlayer.playlistGetInfo() == null) {
					return;
				}

				playlistSize = SkinView.this.mediaPlayer.playlistGetInfo().size();
				playlistIndex = SkinView.this.mediaPlayer.playlistGetCurrentItemIndex();
				updatePlaylistButtons();
				updateProgress(0);
				updatePlayPauseButtons();
				updatePausedIcon();

			} else if (eventName.equals(MediaPlayerV1Events.SEEKING.toString())) {
				// While true, updateProgress reads the position from the player instead of its
				// argument.
				isSeeking = true;
			} else if (eventName.equals(MediaPlayerV1Events.SEEK_COMPLETE.toString())) {

				updatePlayPauseButtons();
				updatePausedIcon();
				isSeeking = false;
				updateProgress((int) mediaPlayer.getCurrentTime());

			} else if (eventName.equals(MediaPlayerV1Events.CAN_PLAY.toString())) {

				bufferingIcon.setVisibility(View.GONE);
				isBuffering = false;

			} else if (eventName.equals(MediaPlayerV1Events.FULL_SCREEN_CHANGE.toString())) {

				// Replays the last timeout, then records the display state in isFullScreen, which
				// the popups' showFromButton receives.
				show(showTimeout);
				Log.v(TAG, "isFullscreen = "
						+ MediaPlayerFullScreenType.FULL_SCREEN.getScreenType().equals(SkinView.this.mediaPlayer.getDisplayState()));
				isFullScreen = MediaPlayerFullScreenType.FULL_SCREEN.getScreenType().equals(SkinView.this.mediaPlayer.getDisplayState());

			} else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_REPEAT_MODE_CHANGE.toString())) {

				updatePlaylistButtons();

			} else if (eventName.equals(MediaPlayerV1Events.STOP.toString())) {

				updatePlayPauseButtons();
				updatePausedIcon();
				updateProgress(0);

			} else if (eventName.equals(MediaPlayerV1Events.STALLED.toString())
					|| eventName.equals(MediaPlayerV1Events.PLAYLIST_END.toString())
					|| eventName.equals(MediaPlayerV1Events.READY.toString())
					|| eventName.equals(MediaPlayerV1Events.ERROR.toString())
					|| eventName.equals(MediaPlayerV1Events.WARNING.toString())
					|| eventName.equals(MediaPlayerV1Events.LOAD_START.toString())
					|| eventName.equals(MediaPlayerV1Events.LOADED_DATA.toString())) {
				
			} else if (eventName.equals(MediaPlayerV1Events.LOADED_META_DATA.toString())) {

				final Bundle bundle = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());

				SortedMediaMetaData metaData;
				// Buttons are refreshed only when the bundle carries the metadata parcel; seek bar
				// visibility is set either way from isMediaSeekable.
				if (bundle != null) {

					metaData = (SortedMediaMetaData) bundle.getParcelable("internal1");
					if (metaData != null) {
						Log.v(TAG, "Metadata: " + bundle);
						if (!isCombinedSoundtrackSubtitle) {

							updateSubtitleButton();
							updateSoundtrackButton();
						} else {

							updateSoundtrackSubtitleButton();
						}

					}
				}

				if (SkinView.this.mediaPlayer != null
						&& SkinView.this.mediaPlayer.isMediaSeekable()) {
					if (seekBar != null) {
						seekBar.setVisibility(View.VISIBLE);
					}

				} else {
					if (seekBar != null) {
						seekBar.setVisibility(View.GONE);
					}
					if (durationView != null) {
						durationView.setVisibility(View.GONE);
					}
					if (currentTimeView != null) {
						currentTimeView.setVisibility(View.GONE);
					}

				}

			} else if (eventName.equals(MediaPlayerV1Events.PLAY.toString())) {

			} else if (eventName.equals(MediaPlayerV1Events.WAITING.toString())) {

				// WAITING and CAN_PLAY switch the buffering icon here directly and set isBuffering
				// for updateBufferingIcon.
				bufferingIcon.setVisibility(View.VISIBLE);
				isBuffering = true;

			} else if (eventName.equals(MediaPlayerV1Events.BUFFERING.toString())
					|| eventName.equals(MediaPlayerV1Events.EMPTIED.toString())) {

			} else if (eventName.equals(MediaPlayerV1Events.VOLUME_CHANGE
							.toString())) {
				
				// The level comes from the event bundle, defaulting to 0, and the bar is moved on
				// uiHandler.
				final int volume = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName()).getInt(InFlightIntentExtras.VOLUME_LEVEL.getKeyName(), 0);
				Log.i(TAG, "Event recieved " + eventName + ", volume level: " + volume);
				
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						volumeBar.setProgress(volume);
					}
				});

			} else if (eventName
					.equals(MediaPlayerV1Events.PLAYLIST_REPEAT_MODE_CHANGE
							.toString())) {

			} else if (eventName
					.equals(MediaPlayerV1Events.SEEK_RANGE_CHANGE
							.toString())) {

				final Bundle bundle = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
				seekRange = bundle.getLong(InFlightIntentExtras.SEEK_RANGE_INFO.getKeyName(), 0);

			} else if (eventName.equals(MediaPlayerV1Events.CAN_SEEK.toString())) {

				seekBar.setEnabled(true);
			} else if (eventName.equals(MediaPlayerV1Events.SUBTITLE_CHANGE.toString())) {

			} else if (eventName.equals(MediaPlayerV1Events.SOUNDTRACK_CHANGE.toString())) {

			}
			else if (eventName.equals(SystemV1Events.getSystemV1EventName(SystemV1Events.PA))) {
				
				// State 1 keeps the controls up with show(0), and any other state returns to timed
				// hiding with autohideDelay. The overlay swap is posted only when the overlay,
				// root and system service are all present.
				final int state = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName()).getInt(InFlightIntentExtras.STATE.getKeyName());
				
				Log.d(TAG, "PA_STATE ");
			    Log.d(TAG, "getState(): " + state);
			    	if(paOverlayView != null){
			    		
			    		if(root != null && paOverlayView != null && mSystem != null){
			    			uiHandler.post(new PaStateUpdater(SkinView.this,state));
			    			}
			    		}
			    
			    if(state == 1){
			    	Log.i(TAG, "Calling show() from PA");
			    	show(0);
			    }else{
			    	show(autohideDelay);
			    }
			}
		}
	}

	/**
	 * Overlay views set from outside and switched by PaStateUpdater.
	 */
	View paOverlayView;
	View autohideView;
	View bufferingOverlayView;
	View playOverlayView;

	public void setPAOverlayView(View view) {
		this.paOverlayView = view;
	}

	public void setAutohideView(View view) {
		this.autohideView = view;
	}

	public void setBufferingOverlayView(View view) {
		this.bufferingOverlayView = view;
	}
	
	/**
	 * Holds the view weakly so queued messages don't keep it alive, and posts UI work to the main
	 * handler it was given. It does nothing once the view is gone or has no player.
	 */
	static final class UpdateHandler extends Handler {

		private final WeakReference<SkinView> ref;
		private final Handler mHandler;

		UpdateHandler(SkinView view, Handler mHandler) {
			this.ref = new WeakReference<SkinView>(view);
			this.mHandler = mHandler;
		}

		// 1: fade out, 2: refresh progress, 3: dismiss popups
		@Override
		public void handleMessage(Message msg) {
			final SkinView sView = ref.get();
			if (sView == null || sView.mediaPlayer == null) {
				return;
			}
			switch (msg.what) {

			case 1:
				if (DEBUG) {
					Log.d(TAG, "Inside HandleMessage() FADE_OUT:" + ", view: "
							+ sView + "Player: " + sView.mediaPlayer);
				}

				sView.hide();
				sView.isControlsShown = false;

				break;
			case 2:

				// The refresh passes the bar's own progress, so outside a seek it redraws the
				// labels around the current thumb; the position itself advances through
				// TIME_UPDATE events.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (sView != null && sView.seekBar != null) {
							sView.updateProgress(sView.seekBar.getProgress());
						}
					}
				});

				// The loop repeats every 1000 ms and stops while dragging, hidden or paused;
				// showing the controls again restarts it.
				if (sView == null || sView.isDragging || !sView.isControlsShown
						|| sView.mediaPlayer.paused()) {
					return;
				}

				msg = obtainMessage(2);
				sendMessageDelayed(msg, 1000);
				break;
			// Dismisses the two separate popups through the main handler.
			case 3:
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if(sView != null)
						{
							sView.soundtrackPopup.dismiss();
							sView.subtitlePopup.dismiss();
						}
					}
				});

				break;
			}
		}
	}
}
