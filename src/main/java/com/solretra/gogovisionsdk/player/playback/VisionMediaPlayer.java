package com.solretra.gogovisionsdk.player.playback;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;

import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerEvent;
import com.adobe.mediacore.MediaPlayerException;
import com.adobe.mediacore.MediaPlayerStatus;
import com.adobe.mediacore.NotificationEvent;
import com.adobe.mediacore.NotificationEventListener;
import com.adobe.mediacore.Version;
import com.adobe.mediacore.drm.DRMService;
import com.adobe.mediacore.drm.DefaultDRMService;
import com.adobe.mediacore.metadata.Metadata;
import com.adobe.mediacore.metadata.Notification;
import com.solretra.gogovisionsdk.internal.SdkContext;
import com.solretra.gogovisionsdk.constants.GVErrorCode;
import com.solretra.gogovisionsdk.logging.internal.AspLogger;
import com.solretra.gogovisionsdk.network.PaStatusSocket;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer;
import com.solretra.gogovisionsdk.player.MoviePlayerItem;
import com.solretra.gogovisionsdk.player.audio.GGVAudioTrack;
import com.solretra.gogovisionsdk.player.captions.GGVSubtitleOption;
import com.solretra.gogovisionsdk.player.captions.GGVTextStyle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * {@link VisionMediaPlayer} provides a default implementation of the {@link GGVMediaPlayer},
 * backed by the PSDK {@link MediaPlayer}. The {@link VisionMediaPlayer#playerConfig} is the
 * {@link MoviePlayerItem} built from the data passed to the constructor.
 */
public class VisionMediaPlayer
        implements
            MediaController.MediaPlayerControl,
            GGVMediaPlayer {

    /**
     * Every log line from this class is tagged with this value.
     */
    static final String logTag = "c";

    Context context;
    private MediaPlayer mediaPlayer;
    DRMController mediaLoader;
    // Listener used to define media errors if any occur
    private final List<OnErrorListener> errorListeners = new ArrayList<>();

    // Controller used to handle playback state.
    private PlaybackController playbackController;

    /**
     * Logs PSDK OPERATION_FAILED events as warnings; nothing is rethrown and error listeners are
     * not told.
     */
    private final NotificationEventListener notificationListener = new NotificationEventListener() {

        @Override
        public final void onNotification(final NotificationEvent event) {
            // Builds one line: "[type] Player operation failed (code)", then each metadata key =
            // value pair, then the same for the inner notification.
            Notification notification = event.getNotification();
            Notification.Type type = notification.getType();
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            builder.append(type);
            builder.append("]");
            builder.append(" Player operation failed (");
            builder.append(notification.getCode());
            builder.append(")");
            Metadata metadata = notification.getMetadata();
            if (metadata != null) {
                for (String key : metadata.keySet()) {
                    builder.append(", ");
                    builder.append(key);
                    builder.append(" = ");
                    builder.append(metadata.getValue(key));
                }
            }
            // Only one level of inner notification is logged; deeper nesting is ignored.
            Notification innerNotification = notification.getInnerNotification();
            if (innerNotification != null) {
                builder.append(" :: Inner Notification [");
                builder.append(innerNotification.getType());
                builder.append("](");
                builder.append(innerNotification.getCode());
                builder.append(")");
                Metadata innerMetadata = innerNotification.getMetadata();
                if (innerMetadata != null) {
                    for (String key : innerMetadata.keySet()) {
                        builder.append(", ");
                        builder.append(key);
                        builder.append(" = ");
                        builder.append(innerMetadata.getValue(key));
                    }
                }
            }
            AspLogger.getInstance().w(logTag, "Operation failed with warning " + builder.toString());
        }
    };

    // Configuration to be used for the initialization of GGVMediaPlayer
    MoviePlayerItem playerConfig;

    /**
     * Creates a new MediaPlayer.
     *
     * @param context Application context
     */
    public VisionMediaPlayer(Context context, String dataToken, String logicalMediaId, String locale) {
        // Throws when dataToken is null and either logicalMediaId or locale is null. A null
        // context gets past this check and is handled below.
        if (dataToken == null && (logicalMediaId == null || locale == null)) {
            throw new IllegalArgumentException("Invalid arguments!");
        }
        // If context is already set for the SDK, then continue creating GGVMediaPlayer.
        // If not, set the passed context for the SDK, and continue creating GGVMediaPlayer.
        // If context is already set for the SDK, and no context is passed to GGVMediaPlayer, then continue creating GGVMediaPlayer.
        // If SDK is not initialized, and no context is passed to GGVMediaPlayer, notify user
        // to initialize the media player.
        if (SdkContext.isReady()) {
            // An already-initialized SDK context takes precedence over the context passed in.
            this.context = SdkContext.getContext();
            initialize(dataToken, logicalMediaId, locale);
        } else if (!SdkContext.isReady() && context != null) {
            // Registers the caller's context with the SDK first, so the field below and later
            // SdkContext users share the same context.
            SdkContext.setContext(context);
            this.context = SdkContext.getContext();
            initialize(dataToken, logicalMediaId, locale);
        } else if (!SdkContext.isReady() && context == null) {
            // Controllers are never created on this path, so the listener setters below do nothing
            // and the playback methods have no controller to call.
            notifyError(GVErrorCode.SDK_INITIALIZATION_FAILED);
        }
    }

    /**
     * Creates a new MediaPlayer from AppData.
     *
     * @param appData AppData to be used for the initialization of {@link GGVMediaPlayer}
     * @throws IllegalStateException If the {@link SdkContext} is not ready. i.e. If GVSDK was not
     *                               initalized.
     */
    public VisionMediaPlayer(String appData) throws IllegalStateException {
        // appData becomes the dataToken; no locale or media id is used on this path.
        if (appData == null) {
            throw new IllegalArgumentException("Invalid arguments!");
        }
        if (!SdkContext.isReady()) {
            if (errorListeners.isEmpty()) {
                throw new IllegalStateException(
                        "GVSDK wasn't initialized. Please attempt initialize before using this API.");
            } else {
                notifyError(GVErrorCode.SDK_INITIALIZATION_FAILED);
                return;
            }
        }
        Log.d(logTag, "GGVINIT Passed");
        this.context = SdkContext.getContext();
        initialize(appData, null, null);
    }

    /**
     * The controllers are created last because they take both the player and playerConfig.
     */
    private void initialize(String dataToken, String logicalMediaId, String locale) {
        // Initializing DRM Service
        DefaultDRMService drmService = new DefaultDRMService(context.getApplicationContext());
        // DRM errors reported through this callback are ignored; only initialization is logged.
        drmService.setDRMEventListener(new DRMService.DRMEventListener() {
            @Override
            public void onError() {
            }

            @Override
            public void onInitialized() {
                AspLogger.getInstance().d(logTag, "DRM manager initialized");
            }
        });
        // Initialization is skipped when the DRM service is already initialized.
        if (!drmService.isInitialized()) {
            drmService.initialize();
        }

        // Initialize Logger: Must use same Datatoken Token as passed in the constructor.
        AspLogger.getInstance().setMacAddress(dataToken);
        AspLogger.setContext(context);
        AspLogger.getInstance().i(logTag, "**** GogoVisionSDK Version: 1.7.1.000 ****");
        AspLogger.getInstance().i(logTag, "**** PSDK Version: " + Version.getVersion() + " API Version: " + Version.getAPIVersion());

        // The failure listener is attached right after creation, so later OPERATION_FAILED events
        // are logged.
        mediaPlayer = new MediaPlayer(context);
        mediaPlayer.addEventListener(MediaPlayerEvent.OPERATION_FAILED, notificationListener);

        // Parse the MediaPlayerItem initialization data
        if (dataToken != null) {
            try {
                this.playerConfig = new MoviePlayerItem(dataToken);
                AspLogger.getInstance().sendLogWithoutQos("INFO", 0, 0,
                        this.playerConfig.toJsonString(), "GGVMediaPlayer created using AppData");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (locale != null && logicalMediaId != null) {
            try {
                this.playerConfig = new MoviePlayerItem(locale, logicalMediaId);
                AspLogger.getInstance().sendLogWithoutQos("INFO", 0, 0,
                        this.playerConfig.toJsonString(),
                        "GGVMediaPlayer created using locale and logicalMediaId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Parse failures only print a stack trace, so a null playerConfig is the single signal of
        // bad input. No error listener can be set yet, so the caller is told by the exception.
        if (this.playerConfig == null) {
            mediaPlayer.removeEventListener(MediaPlayerEvent.OPERATION_FAILED, notificationListener);
            mediaPlayer.release();
            mediaPlayer = null;
            throw new IllegalArgumentException("Invalid app data: " + GVErrorCode.INVALID_APP_DATA);
        }
        // Connect the PaStatus socket
        PaStatusSocket.getInstance().connect();
        // Create the DRM and playback controllers.
        mediaLoader = new DRMController(context, this, mediaPlayer, playerConfig);
        playbackController = new PlaybackController(context, this, mediaPlayer, playerConfig);
    }

    @Override
    public void prepare() {
        // The initialized time is stamped before the metadata fetch starts, so it includes the
        // time the fetch takes.
        playbackController.setInitializedTime(System.currentTimeMillis());
        playerConfig.fetchMetadata(new MoviePlayerItem.PlayerItemListener() {

            @Override
            public void onFailure(GVErrorCode gvErrorCode) {
                // SDK Log
                AspLogger.getInstance().sendLogWithoutQos("ERROR",
                        GVErrorCode.METADATA_RETRIEVAL.getValue(), 0,
                        playerConfig.toJsonString(),
                        "Updating required player metadata failed.");
                // Required metadata failed: error listeners get the code from the fetch, and
                // pre-authentication never starts.
                notifyError(gvErrorCode);
            }

            @Override
            public void onFinished() {
                // SDK Log
                AspLogger.getInstance().sendLogWithoutQos("INFO",
                        GVErrorCode.METADATA_RETRIEVAL.getValue(), 0,
                        playerConfig.toJsonString(),
                        "Updating required player metadata complete.");
                // preAuthenticate is posted to the main looper, so it runs on the main thread
                // whichever thread calls onFinished.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AspLogger.getInstance().d(logTag, "Preparing media player item: " + playerConfig.getLogicalMediaId());
                            mediaLoader.preAuthenticate();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                new MoviePlayerItem.PlayerItemListener() {
                    @Override
                    public void onFailure(GVErrorCode gvErrorCode) {
                        // SDK Log
                        AspLogger.getInstance().sendLogWithoutQos("WARN",
                                GVErrorCode.METADATA_RETRIEVAL.getValue(), 0,
                                playerConfig.toJsonString(),
                                "Updating optional player metadata failed.");
                    }

                    @Override
                    public void onFinished() {
                        // SDK Log
                        AspLogger.getInstance().sendLogWithoutQos("WARN",
                                GVErrorCode.METADATA_RETRIEVAL.getValue(), 0,
                                playerConfig.toJsonString(),
                                "Updating optional player metadata complete.");
                    }
                };
                // Runs on the callback thread right after the post, so it can start before
                // preAuthenticate does.
                playerConfig.fetchAccountingData();
            }
        });
    }

    // For MediaController.MediaPlayerControl
    @Override
    public void start() {
        playbackController.play();
    }

    @Override
    public void pause() {
        playbackController.pause();
    }

    @Override
    public void stop() {
        playbackController.stop();
    }

    @Override
    public void seekTo(int msec) {
        playbackController.seek(msec);
    }

    @Override
    public int getCurrentPosition() {
        return playbackController.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return playbackController.getDuration();
    }

    @Override
    public int getBufferPercentage() {
        // Buffer progress is taken from the playback controller.
        return playbackController.getBufferedPercent();
    }

    @Override
    public boolean canPause() {
        return PlaybackController.isStreamingEnabled();
    }

    @Override
    public boolean canSeekBackward() {
        return PlaybackController.isBackgroundPlaybackEnabled();
    }

    @Override
    public boolean canSeekForward() {
        return PlaybackController.isAutoPlayEnabled();
    }

    @Override
    public int getAudioSessionId() {
        return PlaybackController.getDefaultSeekPosition();
    }

    @Override
    public PlaybackInformation getPlaybackInformation() {
        return playbackController.getPlaybackInformation();
    }

    /**
     * Get the state of media: playing or pause
     *
     * @return true: playing, false otherwise
     */
    public boolean isPlaying() {
        // Delegates to the controller; throws if construction ended before the controllers were
        // created.
        return playbackController.isPlaying();
    }

    /**
     * Releases the media player
     */
    public void release() {
        // Disconnect PaStatus Socket.
        PaStatusSocket.getInstance().disconnect();

        // Controllers are released before the player they wrap. The OPERATION_FAILED listener is
        // removed before the player itself is released.
        if (mediaLoader != null) { mediaLoader.release(); }
        if (playbackController != null) { playbackController.release(); }
        if (mediaPlayer != null) {
            mediaPlayer.removeEventListener(MediaPlayerEvent.OPERATION_FAILED, notificationListener);
            mediaPlayer.release();
            // Nulling the player turns getView, suspend and restore into no-ops after release.
            mediaPlayer = null;
        }
        // Error listeners are dropped, so notifyError after release reaches no one.
        errorListeners.clear();
    }

    /**
     * Registers a callback to be invoked when the media is ready for rendering
     *
     * @param listener the listener to use
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
        // Listener setters do nothing when the controller was never created.
        if (playbackController != null) {
            playbackController.addPreparedListener(listener);
        }
    }

    /**
     * Registers a callback to be invoked when a seek operation has been completed.
     *
     * @param listener the listener to use
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        if (playbackController != null) {
            playbackController.addSeekCompleteListener(listener);
        }
    }

    /**
     * Registers a callback to be invoked when a seek operation has been initiated.
     *
     * @param listener the listener to use
     */
    public void setOnSeekBeginListener(OnSeekBeginListener listener) {
        if (playbackController != null) {
            playbackController.addSeekBeginListener(listener);
        }
    }

    /**
     * Registers a callback to be invoked when an error occurs during preparing or playing the media
     *
     * @param listener the listener to use
     */
    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        // The same listener is registered with both controllers and with this class. Registering
        // it twice adds it twice here, so each error reaches it twice.
        if (mediaLoader != null) {
            mediaLoader.addOnErrorListener(listener);
        }
        if (playbackController != null) {
            playbackController.addErrorListener(listener);
        }
        errorListeners.add(listener);
    }

    /**
     * Registers a callback to be invoked when the media has reached to the end of its play back.
     *
     * @param listener the listener to use
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        if (playbackController != null) {
            playbackController.addCompletionListener(listener);
        }
    }

    /**
     * Registers a callback to be invoked when the buffer is being updated
     *
     * @param listener the listener to use
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        if (playbackController != null) {
            playbackController.addBufferingUpdateListener(listener);
        }
    }

    /**
     * Registers a callback to be invoked when the video size is changed
     *
     * @param listener the listener to use
     */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        if (playbackController != null) {
            playbackController.addVideoSizeChangedListener(listener);
        }
    }


    /**
     * Registers a callback to be invoked when a new license has been received and processed.
     *
     * @param listener the listener to use
     */
    public void setOnLicenseAvailableListener(OnLicenseAvailableListener listener) {
        // License events come from the DRM controller, not the playback controller.
        if (mediaLoader != null) {
            mediaLoader.addOnLicenseAvailableListener(listener);
        }
    }

    /**
     * Registers a callback to be invoked when a new playback event is triggered.
     *
     * @param listener the listener to use
     */
    public void setOnPlaybackEventListener(OnPlaybackEventListener listener) {
        if (playbackController != null) {
            playbackController.addPlaybackEventListener(listener);
        }
    }

    @Override
    public List<GGVSubtitleOption> getSubtitleOptions() {
        return playbackController.getSubtitleOptions();
    }

    @Override
    public void showSubtitles(boolean show) {
        playbackController.setSubtitlesVisible(show);
    }

    @Override
    public boolean setSubtitleOption(GGVSubtitleOption option) {
        return playbackController.selectSubtitle(option);
    }

    @Override
    public boolean setTextStyle(GGVTextStyle style) {
        return playbackController.setSubtitleStyle(style);
    }

    @Override
    public List<GGVAudioTrack> getAudioTracks() {
        return playbackController.getAudioTracks();
    }

    @Override
    public boolean setAudioTrack(GGVAudioTrack audioTrack) {
        return playbackController.selectAudioTrack(audioTrack);
    }

    /**
     * Set the resume position of video, use this method to set before {@link com.solretra.gogovisionsdk.player.GGVMediaPlayer#prepare()}
     * method.
     *
     * @param resumePosition the time (in ms) to set for the resume position
     */
    public void setResumeTime(long resumePosition) {
        // Takes effect only if called before prepare().
        playbackController.setResumePosition(resumePosition);
    }

    /**
     * Returns the current media view for rendering
     *
     * @return the media view, or null if the player was released
     */
    public View getView() {
        return mediaPlayer != null ? mediaPlayer.getView() : null;
    }

    /**
     * Suspends the streaming; call when the app is going into background.
     */
    public void suspend() {
        try {
            if (mediaPlayer != null && playbackController != null) {
                // ERROR, RELEASED and SUSPENDED are skipped, so a repeat call or a call on a dead
                // player does not reach PSDK.
                MediaPlayerStatus mediaPlayerStatus = playbackController.getStatus();
                if (mediaPlayerStatus != MediaPlayerStatus.ERROR
                        && mediaPlayerStatus != MediaPlayerStatus.RELEASED
                        && mediaPlayerStatus != MediaPlayerStatus.SUSPENDED) {
                    AspLogger.getInstance().i(logTag, "Suspending mediaPlayer with status " + mediaPlayerStatus.toString());
                    mediaPlayer.suspend();
                }
            }
        } catch (MediaPlayerException e) {
            AspLogger.getInstance().e(logTag, "Can't suspend media player. MediaPlayerException: " + e.getErrorCode().toString());
            e.printStackTrace();
        }
    }

    /**
     * Resumes the suspended streaming; call when the app is coming back to foreground.
     */
    public void restore() {
        try {
            if (mediaPlayer != null && playbackController != null) {
                // Only a SUSPENDED player is restored, so calling this without a prior suspend
                // does nothing.
                if (playbackController.getStatus() == MediaPlayerStatus.SUSPENDED) {
                    AspLogger.getInstance().i(logTag, "Restoring mediaPlayer");
                    mediaPlayer.restore();
                }
            }
        } catch (MediaPlayerException e) {
            AspLogger.getInstance().e(logTag, "Can't restore media player. MediaPlayerException: " + e.getErrorCode().toString());
            e.printStackTrace();
        }
    }

    /**
     * Listeners are called in registration order; the extra argument is always 0.
     */
    final void notifyError(GVErrorCode errorCode) {
        for (OnErrorListener listener : errorListeners) {
            listener.onError(this, errorCode, 0);
        }
    }

    @Override
    public MediaController.MediaPlayerControl getMediaPlayerWithMediaControl() {
        return this;
    }
}
