/*
 * Wraps a mediacore MediaPlayer to give GGVMediaPlayer its playback controls and its callback
 * fan-out. The constructor subscribes a set of listener fields to the player's events, and each
 * handler forwards the event to the listener lists filled by the add methods, passing the
 * GGVMediaPlayer handle. The status handler runs the lifecycle: on INITIALIZED it calls
 * prepareToPlay (with the resume position if one was set), and on PREPARED it marks the controller
 * ready, rebuilds the caption and audio track lists and creates a fresh view count timer. Later
 * PLAYING, PAUSED, COMPLETE, ERROR and SUSPENDED events drive that timer and send QoS logs built
 * from the attached QOSProvider. release() undoes the subscriptions and must be the last call.
 */
package com.solretra.gogovisionsdk.player.playback;

import android.content.Context;

import com.adobe.mediacore.BufferEvent;
import com.adobe.mediacore.BufferPreparedEventListener;
import com.adobe.mediacore.BufferingBeginEventListener;
import com.adobe.mediacore.BufferingEndEventListener;
import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerEvent;
import com.adobe.mediacore.MediaPlayerException;
import com.adobe.mediacore.MediaPlayerItem;
import com.adobe.mediacore.MediaPlayerStatus;
import com.adobe.mediacore.MediaPlayerStatusChangeEvent;
import com.adobe.mediacore.PlaybackRateEvent;
import com.adobe.mediacore.PlaybackRatePlayingEventListener;
import com.adobe.mediacore.PlaybackRateSelectedEventListener;
import com.adobe.mediacore.SeekBeginEventListener;
import com.adobe.mediacore.SeekEndEventListener;
import com.adobe.mediacore.SeekEvent;
import com.adobe.mediacore.SizeAvailableEvent;
import com.adobe.mediacore.SizeAvailableEventListener;
import com.adobe.mediacore.StatusChangeEventListener;
import com.adobe.mediacore.info.AudioTrack;
import com.adobe.mediacore.info.ClosedCaptionsTrack;
import com.adobe.mediacore.qos.QOSProvider;
import com.adobe.mediacore.utils.TimeRange;
import com.solretra.gogovisionsdk.constants.GVErrorCode;
import com.solretra.gogovisionsdk.constants.InfoCode;
import com.solretra.gogovisionsdk.logging.internal.AspLogger;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer.OnBufferingUpdateListener;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer.OnCompletionListener;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer.OnErrorListener;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer.OnPlaybackEventListener;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer.OnPreparedListener;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer.OnSeekBeginListener;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer.OnSeekCompleteListener;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer.OnVideoSizeChangedListener;
import com.solretra.gogovisionsdk.player.MoviePlayerItem;
import com.solretra.gogovisionsdk.player.ViewCountTimer;
import com.solretra.gogovisionsdk.player.audio.GGVAudioTrack;
import com.solretra.gogovisionsdk.player.audio.internal.AudioTrackOption;
import com.solretra.gogovisionsdk.player.captions.GGVSubtitleOption;
import com.solretra.gogovisionsdk.player.captions.GGVTextStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles watching for status, size changes, and seeks and bubble them up.
 */

class PlaybackController {
    private static final String LOG_TAG = "e";
    /**
     * Created and attached in the constructor and detached in release(); it is the only source for
     * getPlaybackInformation() and the JSON stats added to the status logs.
     */
    private final QOSProvider qosProvider;
    /**
     * These listener lists are filled only by the add methods and read only by the event handlers
     * below. There is no null or duplicate check, so a listener added twice is called twice per
     * event. release() clears all of them.
     */
    private final List<OnVideoSizeChangedListener> videoSizeListeners = new ArrayList<>();
    private final List<OnBufferingUpdateListener> bufferingListeners = new ArrayList<>();
    private final List<OnSeekCompleteListener> seekCompleteListeners = new ArrayList<>();
    private final List<OnSeekBeginListener> seekBeginListeners = new ArrayList<>();
    private final List<OnErrorListener> errorListeners = new ArrayList<>();
    private final List<OnPreparedListener> preparedListeners = new ArrayList<>();
    private final List<OnPlaybackEventListener> playbackEventListeners = new ArrayList<>();
    private final List<OnCompletionListener> completionListeners = new ArrayList<>();
    /**
     * Refilled from the current item on every PREPARED event; getSubtitleOptions and
     * selectSubtitle only read this cached copy, not the item itself.
     */
    private final List<ClosedCaptionsTrack> closedCaptionsTracks = new ArrayList<>();
    /**
     * Refilled on every PREPARED event, like the caption list; the audio option IDs handed out by
     * getAudioTracks are built from these objects.
     */
    private final List<AudioTrack> audioTracks = new ArrayList<>();
    private final Context appContext;
    private final GGVMediaPlayer player;
    private final MediaPlayer mediaPlayer;
    private final MoviePlayerItem sessionInfo;
    /**
     * Null until the first PREPARED event, then replaced (with the old one released) on each later
     * PREPARED event.
     */
    private ViewCountTimer tracker;
    /**
     * Set true on PREPARED and never set back to false in this class; it gates isReady() and
     * play().
     */
    private boolean isPrepared = false;
    /**
     * Wall-clock milliseconds; the PLAYING branch subtracts initializedTime from this one and
     * playRequestTime from the current time to build its prepare-time log.
     */
    private long initializingTime = 0;
    private long playRequestTime = 0;
    private long initializedTime = 0;
    /**
     * Zero means start at the default position; a positive value is handed to prepareToPlay when
     * the INITIALIZED status arrives.
     */
    private long resumePosition;
    /**
     * Cached copy of the last status event, returned by getStatus(). It starts as IDLE and is
     * forced to RELEASED by release().
     */
    private MediaPlayerStatus status = MediaPlayerStatus.IDLE;

    /**
     * Sets the default configuration for the player controller.
     *
     * @param context Runtime context.
     * @param player Handle for updating callbacks.
     * @param playerInternal The player that provides the events to respond to.
     * @param session Class with current session variables.
     */
    public PlaybackController(final Context context, final GGVMediaPlayer player, final MediaPlayer playerInternal,
            final MoviePlayerItem session) {
        // Keeps the application context rather than the caller's, so the QOSProvider and each
        // ViewCountTimer are not tied to a short-lived activity.
        appContext = context.getApplicationContext();
        this.player = player;
        mediaPlayer = playerInternal;
        sessionInfo = session;

        // The listener fields are declared further down, but field initializers run before the
        // constructor body, so they are already non-null here.
        mediaPlayer.addEventListener(MediaPlayerEvent.STATUS_CHANGED, statusListener);
        mediaPlayer.addEventListener(MediaPlayerEvent.SIZE_AVAILABLE, sizeListener);
        mediaPlayer.addEventListener(MediaPlayerEvent.RATE_SELECTED, rateSelectedListener);
        mediaPlayer.addEventListener(MediaPlayerEvent.RATE_PLAYING, ratePlayingListener);
        mediaPlayer.addEventListener(MediaPlayerEvent.SEEK_END, seekEndListener);
        mediaPlayer.addEventListener(MediaPlayerEvent.SEEK_BEGIN, seekBeginListener);
        mediaPlayer.addEventListener(MediaPlayerEvent.BUFFERING_BEGIN, bufferingBeginListener);
        mediaPlayer.addEventListener(MediaPlayerEvent.BUFFERING_END, bufferingEndListener);
        mediaPlayer.addEventListener(MediaPlayerEvent.BUFFER_PREPARED, bufferPreparedListener);

        // Attached only after the event listeners are in place, on the same player.
        qosProvider = new QOSProvider(appContext);
        qosProvider.attachMediaPlayer(mediaPlayer);
    }

    /**
     * These four return fixed values and read no state; callers get the same answer on every call.
     */
    public static int getDefaultSeekPosition() {
        return 0;
    }

    public static boolean isStreamingEnabled() {
        return true;
    }

    public static boolean isBackgroundPlaybackEnabled() {
        return true;
    }

    public static boolean isAutoPlayEnabled() {
        return true;
    }

    /**
     * Remove any listeners that are present for the player.
     */
    public final void release() {
        // Unsubscribing comes first so no event can reach the lists while they are being cleared
        // below.
        mediaPlayer.removeEventListener(MediaPlayerEvent.STATUS_CHANGED, statusListener);
        mediaPlayer.removeEventListener(MediaPlayerEvent.SIZE_AVAILABLE, sizeListener);
        mediaPlayer.removeEventListener(MediaPlayerEvent.RATE_SELECTED, rateSelectedListener);
        mediaPlayer.removeEventListener(MediaPlayerEvent.RATE_PLAYING, ratePlayingListener);
        mediaPlayer.removeEventListener(MediaPlayerEvent.SEEK_END, seekEndListener);
        mediaPlayer.removeEventListener(MediaPlayerEvent.SEEK_BEGIN, seekBeginListener);
        mediaPlayer.removeEventListener(MediaPlayerEvent.BUFFERING_BEGIN, bufferingBeginListener);
        mediaPlayer.removeEventListener(MediaPlayerEvent.BUFFERING_END, bufferingEndListener);
        mediaPlayer.removeEventListener(MediaPlayerEvent.BUFFER_PREPARED, bufferPreparedListener);

        // The tracker is null if no PREPARED event ever arrived, hence the check.
        qosProvider.detachMediaPlayer();
        if (tracker != null) {
            tracker.release();
        }

        videoSizeListeners.clear();
        bufferingListeners.clear();
        seekCompleteListeners.clear();
        seekBeginListeners.clear();
        errorListeners.clear();
        preparedListeners.clear();
        playbackEventListeners.clear();
        completionListeners.clear();

        // Set by hand because, with the status listener already removed, no status event can
        // update this field any more. The wrapped MediaPlayer itself is not released here.
        status = MediaPlayerStatus.RELEASED;
    }

    public final void addVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        videoSizeListeners.add(listener);
    }

    public final void addBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        bufferingListeners.add(listener);
    }

    public final void addSeekBeginListener(final OnSeekBeginListener listener) {
        seekBeginListeners.add(listener);
    }

    public final void addSeekCompleteListener(final OnSeekCompleteListener listener) {
        seekCompleteListeners.add(listener);
    }

    public final void addErrorListener(final OnErrorListener listener) {
        errorListeners.add(listener);
    }

    public final void addPreparedListener(final OnPreparedListener listener) {
        preparedListeners.add(listener);
    }

    public final void addPlaybackEventListener(final OnPlaybackEventListener listener) {
        playbackEventListeners.add(listener);
    }

    public final void addCompletionListener(final OnCompletionListener listener) {
        completionListeners.add(listener);
    }

    /**
     * Read only by the PLAYING branch, which reports initializingTime minus this value as the
     * prepare time.
     */
    public final void setInitializedTime(final long timestamp) {
        initializedTime = timestamp;
    }

    /**
     * Starts or resumes playback.
     */
    public final void play() {
        // Stamped before any check, so even a call that does nothing resets the start point of the
        // watch time logged on the next PLAYING event.
        playRequestTime = System.currentTimeMillis();
        try {
            // Only isPrepared is checked here, not the ERROR status that isReady() also excludes.
            if (mediaPlayer != null && isPrepared) {
                // Dispatch on the raw ordinal of the player's status.
                switch (mediaPlayer.getStatus().ordinal()) {
                    // Ordinals 4 and 11 share one branch that calls play().
                    case 4:
                    case 11:
                        mediaPlayer.play();
                        break;
                    // Ordinal 6 also calls play(), in its own branch.
                    case 6:
                        mediaPlayer.play();
                        break;
                    // Ordinal 8 seeks to position 0 and does not call play() in this method.
                    case 8:
                        mediaPlayer.seek(0L);
                        break;
                    // Any other status ordinal leaves the player untouched, with no log.
                    default:
                        break;
                }
            }
        } catch (MediaPlayerException ex) {
            // The exception is logged and swallowed, so callers of play() are never told that it
            // failed.
            AspLogger.getInstance()
                    .logError(LOG_TAG, "Player not started. MediaPlayerException: " + ex.getErrorCode().toString());
            ex.printStackTrace();
        }
    }

    /**
     * Pauses playback. Call play to resume.
     */
    public final void pause() {
        try {
            // Unlike stop(), a player in COMPLETE status is not paused.
            if (isReady() && mediaPlayer.getStatus() != MediaPlayerStatus.COMPLETE) {
                mediaPlayer.pause();
            }
        } catch (MediaPlayerException ex) {
            AspLogger.getInstance()
                    .logError(LOG_TAG, "Player not paused. MediaPlayerException: " + ex.getErrorCode().toString());
            ex.printStackTrace();
        }
    }

    /**
     * Pauses playback. Call play to resume.
     */
    public final void stop() {
        try {
            // stop() only pauses the player, and skips the COMPLETE check that pause() makes.
            if (isReady()) {
                mediaPlayer.pause();
            }
        } catch (MediaPlayerException ex) {
            AspLogger.getInstance()
                    .logError(LOG_TAG, "Player not stopped. MediaPlayerException: " + ex.getErrorCode().toString());
            ex.printStackTrace();
        }
    }

    /**
     * Seeks to an offset of the total duration.
     *
     * @param position Offset desired relative to playback range.
     */
    public final void seek(final int position) {
        try {
            if (isReady()) {
                // The requested offset is capped at the range's duration and then shifted by the
                // range start. For example, with a range beginning at 5000 and lasting 60000, a
                // request for 90000 becomes min(90000, 60000) + 5000 = 65000.
                final TimeRange playbackRange = mediaPlayer.getPlaybackRange();
                long seekPosition = Math.min(position, playbackRange.getDuration());
                seekPosition += playbackRange.getBegin();
                mediaPlayer.seek(seekPosition);
            }
        } catch (MediaPlayerException ex) {
            AspLogger.getInstance()
                    .logError(LOG_TAG, "Player can't seek. MediaPlayerException: " + ex.getErrorCode().toString());
            ex.printStackTrace();
        }
    }

    /**
     * Retrieves the current position of playback. 0 if not playing.
     *
     * @return The current position of playback.
     */
    public final int getCurrentPosition() {
        try {
            if (isReady()) {
                // The player's long time is narrowed to int; when the controller is not ready, or
                // the call throws, the method falls through to return 0.
                return (int) mediaPlayer.getCurrentTime();
            }
        } catch (MediaPlayerException ex) {
            AspLogger.getInstance()
                    .logError(LOG_TAG, "Player can't get current time. MediaPlayerException: " + ex.getErrorCode().toString());
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Retrieves the maximum duration of the playback.
     *
     *@return The maximum duration of the playback.
     */
    public final int getDuration() {
        try {
            if (mediaPlayer != null) {
                // This returns the end of the playback range, not its length. For example, a range
                // from 5000 to 65000 reports 65000, while seek() caps at a duration of 60000.
                return (int) mediaPlayer.getPlaybackRange().getEnd();
            }
        } catch (MediaPlayerException ex) {
            AspLogger.getInstance()
                    .logDebug(LOG_TAG, "Player can't get playback range. MediaPlayerException: " + ex.getErrorCode().toString());
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Retrieves the percent of the buffer.
     *
     *@return The percent that has been buffered.
     */
    public final int getBufferedPercent() {
        // Buffered time is the buffer length plus the current time, as a share of the range
        // duration, rounded up. For example, a 5001 ms buffer at 20000 ms into a 100000 ms range
        // gives 25.001, which becomes 26.
        double bufferedPercentage = 0;
        if (mediaPlayer != null) {
            double duration = mediaPlayer.getPlaybackRange().getDuration();
            double bufferedTime = (double) mediaPlayer.getPlaybackMetrics().getBufferLength() + mediaPlayer.getCurrentTime();
            bufferedPercentage = 100 * (bufferedTime / duration);
        }
        return (int) Math.ceil(bufferedPercentage);
    }

    /**
     * Retrieves a listing of the relevant data transfer statistics for downloading and buffering delays.
     *
     *@return Listing of the relevant data transfer statistics.
     */
    public final GGVMediaPlayer.PlaybackInformation getPlaybackInformation() {
        // Returns null whenever the QoS provider has no information yet, so callers must handle a
        // null result.
        GGVMediaPlayer.PlaybackInformation apiInfo = null;
        if (qosProvider != null && qosProvider.getPlaybackInformation() != null) {
            com.adobe.mediacore.qos.PlaybackInformation info = qosProvider.getPlaybackInformation();
            apiInfo = new GGVMediaPlayer.PlaybackInformation(info.getBufferTime(), info.getBufferingTime(),
                    info.getBufferLength(), info.getEmptyBufferCount());
        }
        return apiInfo;
    }

    /**
     * Indicates whether or not playback is happening.
     *
     *@return Playing status of playback.
     */
    public final boolean isPlaying() {
        // A player that is seeking also counts as playing.
        return isReady() && (mediaPlayer.getStatus() == MediaPlayerStatus.PLAYING
                             || mediaPlayer.getStatus() == MediaPlayerStatus.SEEKING);
    }

    private boolean isReady() {
        // This is the gate used by most public methods: a player must exist, must not be in ERROR
        // status and must have reached PREPARED.
        return mediaPlayer != null && mediaPlayer.getStatus() != MediaPlayerStatus.ERROR && isPrepared;
    }

    /**
     * Retrieves a list of the available closed captioning languages in this GGVMediaPlayer.
     *
     * @return A list of the available closed captioning languages
     */
    public final List<GGVSubtitleOption> getSubtitleOptions() {
        // Returns an empty list when not ready. An option is marked selected only if it is the
        // item's selected track and captions are currently visible, so a track chosen while
        // captions are hidden is reported as not selected.
        List<GGVSubtitleOption> options = new ArrayList<>();
        if (isReady()) {
            for (ClosedCaptionsTrack track : closedCaptionsTracks) {
                boolean selected
                        = track.equals(mediaPlayer.getCurrentItem().getSelectedClosedCaptionsTrack())
                          && mediaPlayer.getCCVisibility() == MediaPlayer.Visibility.VISIBLE;
                options.add(TextStyleMapper.createSubtitleOption(track, selected));
            }
        }
        return options;
    }

    /**
     * Set to true to have closed captioning on the video be visible; otherwise false.
     *
     * @param display Indicates whether the captioning should be displayed or not.
     */
    public final void setSubtitlesVisible(final boolean display) {
        if (isReady()) {
            // The visibility is read back after setting it, so the debug log shows the state the
            // player actually took.
            mediaPlayer.setCCVisibility(display
                                        ? MediaPlayer.Visibility.VISIBLE
                                        : MediaPlayer.Visibility.INVISIBLE);
            if (mediaPlayer.getCCVisibility() == MediaPlayer.Visibility.VISIBLE) {
                AspLogger.getInstance().logDebug(LOG_TAG, "Showing subtitles");
            } else {
                AspLogger.getInstance().logDebug(LOG_TAG, "Hiding subtitles");
            }
        } else {
            AspLogger.getInstance()
                    .logWarning(LOG_TAG, "Can't show/hide subtitles.  Player is not prepared or is not created");
        }
    }

    /**
     * Selects the passed in closed captioning option.
     *
     * @param optionToSelect The closed captioning option to select. Null means do not show subtitles
     *
     * @return True for successfully selected; otherwise, false.
     */
    public final boolean selectSubtitle(final GGVSubtitleOption optionToSelect) {
        if (isReady()) {
            // A null option hides captions, but the method still returns false.
            if (optionToSelect == null) {
                mediaPlayer.setCCVisibility(MediaPlayer.Visibility.INVISIBLE);
                return false;
            }

            // Each cached track is turned into an option with selected=false and matched by option
            // ID, so the caller's selected flag has no effect on the match. Selecting a track does
            // not change caption visibility; captions stay hidden after PREPARED until
            // setSubtitlesVisible(true) is called.
            for (ClosedCaptionsTrack candidateTrack : closedCaptionsTracks) {
                GGVSubtitleOption unchosenOption = TextStyleMapper.createSubtitleOption(candidateTrack, false);
                if (optionToSelect.getOptionId().equals(unchosenOption.getOptionId())) {
                    mediaPlayer.getCurrentItem().selectClosedCaptionsTrack(candidateTrack);
                    // The choice is sent as an INFO log carrying the session JSON, and the loop
                    // stops at the first matching ID.
                    AspLogger.getInstance()
                            .sendLogWithoutQos("INFO", InfoCode.SUBTITLE_SELECTED.getCode(), 0, sessionInfo.toJsonString(),
                                    "User selected subtitle language: " + optionToSelect.getLanguage());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Changes the style of the closed captioning.
     *
     * @param newStyle The new style to use.
     *
     * @return True if the closed captioning style can be updated; otherwise false.
     */
    public final boolean setSubtitleStyle(final GGVTextStyle newStyle) {
        try {
            // There is no isReady() check here; the style is passed to the player in any state,
            // and only a MediaPlayerException turns the result into false.
            mediaPlayer.setCCStyle(TextStyleMapper.buildTextFormat(newStyle));
            return true;
        } catch (MediaPlayerException ex) {
            AspLogger.getInstance()
                    .logError(LOG_TAG, "CCStyle not set. MediaPlayerException: " + ex.getErrorCode().toString());
        }
        return false;
    }

    /**
     * Retrieves a list of the available audio tracks in this GGVMediaPlayer.
     *
     * @return A list of the available audio tracks on the current playing video.
     */
    public final List<GGVAudioTrack> getAudioTracks() {
        List<GGVAudioTrack> options = new ArrayList<>();
        if (isReady()) {
            for (AudioTrack track : audioTracks) {
                // The option ID is the track's hashCode as a string; selectAudioTrack rebuilds the
                // ID the same way to find the track again.
                boolean selected = track.equals(mediaPlayer.getCurrentItem().getSelectedAudioTrack());
                GGVAudioTrack option
                        = new AudioTrackOption(String.valueOf(track.hashCode()), track.getLanguage(), track.getName(),
                                track.isDefault(), selected);
                options.add(option);
            }
        }
        return options;
    }

    /**
     * Selects the passed in audio track.
     *
     * @param optionToSelect The audio track to select.
     *
     * @return True if the audio track can be changed; otherwise false.
     */
    public final boolean selectAudioTrack(final GGVAudioTrack optionToSelect) {
        // Only tracks cached at the last PREPARED event can match; when not ready, or when no ID
        // matches, the method returns false and changes nothing.
        if (isReady()) {
            for (AudioTrack candidateTrack : audioTracks) {
                GGVAudioTrack unchosenOption = new AudioTrackOption(String.valueOf(candidateTrack.hashCode()),
                        candidateTrack.getLanguage(), candidateTrack.getName(), candidateTrack.isDefault(), false);
                if (optionToSelect.getOptionId().equals(unchosenOption.getOptionId())) {
                    mediaPlayer.getCurrentItem().selectAudioTrack(candidateTrack);
                    AspLogger.getInstance()
                            .sendLogWithoutQos("INFO", InfoCode.AUDIO_TRACK__SELECTED.getCode(), 0, sessionInfo.toJsonString(),
                                    "User selected audio track: " + optionToSelect.getLanguage());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This handler drives the lifecycle: INITIALIZED triggers preparation, PREPARED sets up tracks
     * and the timer, and the later statuses move the timer and send logs.
     */
    private final StatusChangeEventListener statusListener = new StatusChangeEventListener() {
                @Override
                public void onStatusChanged(final MediaPlayerStatusChangeEvent event) {
                    MediaPlayerStatus newStatus = event.getStatus();
                    // The new status is stored before the switch, so getStatus() already returns
                    // it while any listener called below is running.
                    status = newStatus;

                    switch (newStatus) {
                        case INITIALIZING:
                            initializingTime = System.currentTimeMillis();
                            break;
                        case INITIALIZED:
                            // A positive resume position, such as 30000, is passed to
                            // prepareToPlay(30000); zero or a negative value uses the player's
                            // default start.
                            if (resumePosition > 0) {
                                mediaPlayer.prepareToPlay(resumePosition);
                            } else {
                                mediaPlayer.prepareToPlay();
                            }
                            break;
                        case PREPARED:
                            // Set before the listeners are called, so any controller method they
                            // call passes isReady().
                            isPrepared = true;

                            // The caption list is gathered through a temporary list so that a null
                            // current item leaves it empty instead of failing.
                            closedCaptionsTracks.clear();

                            List<ClosedCaptionsTrack> captionTracks = new ArrayList<>();
                            MediaPlayerItem item = mediaPlayer.getCurrentItem();
                            if (item != null) {
                                captionTracks.addAll(item.getClosedCaptionsTracks());
                            }
                            closedCaptionsTracks.addAll(captionTracks);
                            // Captions start hidden on every prepare, whatever was visible before.
                            mediaPlayer.setCCVisibility(MediaPlayer.Visibility.INVISIBLE);

                            audioTracks.clear();
                            audioTracks.addAll(mediaPlayer.getCurrentItem().getAudioTracks());

                            // A new tracker is created per prepare. The PLAYING, PAUSED and
                            // COMPLETE branches use it without a null check, so they rely on
                            // PREPARED having come first. ERROR and SUSPENDED check for null
                            // because they can arrive earlier. The tracker it replaces is released.
                            if (tracker != null) {
                                tracker.release();
                            }
                            tracker = new ViewCountTimer(sessionInfo, appContext);

                            // Without any prepared listener, a debug note is written and an ERROR
                            // log with code 0 is sent, but preparation still counts as done.
                            if (!preparedListeners.isEmpty()) {
                                for (OnPreparedListener listener : preparedListeners) {
                                    listener.onPrepared(player);
                                }
                            } else {
                                AspLogger.getInstance()
                                        .logDebug(LOG_TAG, "No 'mOnPreparedListener' set. This may have issues resuming playback.");
                                AspLogger.getInstance()
                                        .sendLogWithoutQos("ERROR", 0, 0, sessionInfo.toJsonString(),
                                                "No mOnPreparedListener set.");
                            }

                            break;
                        case PLAYING:
                            // Both values are narrowed to int milliseconds. For example, with
                            // initializedTime 1000, initializingTime 1800, a play request at 2000
                            // and this event at 2500, the log reads prepare 800, playback 500 and
                            // combined 1300.
                            int prepareTime = (int) (initializingTime - initializedTime);
                            int watchTime = (int) (System.currentTimeMillis() - playRequestTime);
                            String description = "In millis, Prepare time: " + prepareTime
                                                 + ", Playback time: " + watchTime
                                                 + ", Combined: " + (prepareTime + watchTime) + ".";
                            // Every PLAYING status event sends both logs, the prepare-time one and
                            // the playback-started one, each with the current QoS stats.
                            AspLogger.getInstance()
                                    .sendLog("INFO", InfoCode.PREPARE_TIME_INFO.getCode(), 0, sessionInfo.toJsonString(),
                                            description, getPlaybackStats());

                            AspLogger.getInstance()
                                    .sendLog("INFO", InfoCode.QOS_INFO.getCode(), 0, sessionInfo.toJsonString(),
                                            "Playback started", getPlaybackStats());

                            // Depends on the tracker created in the PREPARED branch.
                            tracker.start(sessionInfo);

                            for (OnPlaybackEventListener listener : playbackEventListeners) {
                                listener.onPlayStart();
                            }
                            break;
                        case PAUSED:
                            // The timer is paused, not cancelled, so a later PLAYING event calls
                            // start on the same tracker.
                            tracker.pause();

                            AspLogger.getInstance()
                                    .sendLog("INFO", InfoCode.QOS_INFO.getCode(), 0, sessionInfo.toJsonString(),
                                            "Playback paused", getPlaybackStats());
                            break;
                        case COMPLETE:
                            // The timer is cancelled before completion listeners run and before
                            // the completion log is sent.
                            tracker.cancel();

                            for (OnCompletionListener listener : completionListeners) {
                                listener.onCompletion(player);
                            }

                            AspLogger.getInstance()
                                    .sendLog("INFO", InfoCode.QOS_INFO.getCode(), 0, sessionInfo.toJsonString(),
                                            "Playback completed", getPlaybackStats());
                            break;
                        case ERROR:
                            if (tracker != null) {
                                tracker.cancel();
                            }

                            // The position is cast to double before dividing, so the result is
                            // fractional. For example, 30000 of 120000 gives 25.0.
                            double position = (double) getCurrentPosition() / getDuration() * 100;
                            AspLogger.getInstance()
                                    .sendLog("ERROR", GVErrorCode.PLAYBACK_FAIL.getValue(), 0, sessionInfo.toJsonString(),
                                            "Playback failed at position " + getCurrentPosition() + " (" + position + "%)",
                                            getPlaybackStats());

                            for (OnErrorListener listener : errorListeners) {
                                // Every error listener gets PLAYBACK_FAIL with an extra value of
                                // 0, after the error log has been sent.
                                listener.onError(player, GVErrorCode.PLAYBACK_FAIL, 0);
                            }
                            break;
                        case SUSPENDED:
                            // The null check is needed because this status can arrive before any
                            // PREPARED event has created a tracker.
                            if (tracker != null) {
                                tracker.cancel();
                            }

                            AspLogger.getInstance()
                                    .sendLog("INFO", InfoCode.QOS_INFO.getCode(), 0, sessionInfo.toJsonString(),
                                            "Playback suspended", getPlaybackStats());
                            break;
                        // RELEASED does nothing here; release() sets the status field itself.
                        case RELEASED:
                        default:
                            break;
                    }
                }
            };
    /**
     * Width and height are cast to int before each size listener is called.
     */
    private final SizeAvailableEventListener sizeListener = new SizeAvailableEventListener() {
                @Override
                public void onSizeAvailable(final SizeAvailableEvent event) {
                    for (OnVideoSizeChangedListener listener : videoSizeListeners) {
                        listener.onVideoSizeChanged(player, (int) event.getWidth(), (int) event.getHeight());
                    }
                }
            };
    /**
     * The two rate handlers only write debug logs and notify no listener.
     */
    private final PlaybackRatePlayingEventListener ratePlayingListener = new PlaybackRatePlayingEventListener() {
                @Override
                public void onRatePlaying(final PlaybackRateEvent event) {
                    AspLogger.getInstance()
                            .logDebug(LOG_TAG, "New playback rate is playing: ." + Float.toString(event.getRate()));
                }
            };
    private final PlaybackRateSelectedEventListener rateSelectedListener = new PlaybackRateSelectedEventListener() {
                @Override
                public void onRateSelected(final PlaybackRateEvent event) {
                    AspLogger.getInstance()
                            .logDebug(LOG_TAG, "New playback rate has been selected: ." + Float.toString(event.getRate()));
                }
            };
    /**
     * Seek begin and seek end are forwarded as-is to their own listener lists, with the
     * GGVMediaPlayer handle and not the event.
     */
    private final SeekBeginEventListener seekBeginListener = new SeekBeginEventListener() {
                @Override
                public void onSeekBegin(final SeekEvent event) {
                    for (OnSeekBeginListener listener : seekBeginListeners) {
                        listener.onSeekBegin(player);
                    }
                }
            };
    private final SeekEndEventListener seekEndListener = new SeekEndEventListener() {
                @Override
                public void onSeekEnd(final SeekEvent event) {
                    for (OnSeekCompleteListener listener : seekCompleteListeners) {
                        listener.onSeekComplete(player);
                    }
                }
            };
    /**
     * The player's buffering-begin event is reported to listeners as onBufferEmpty.
     */
    private final BufferingBeginEventListener bufferingBeginListener = new BufferingBeginEventListener() {
                @Override
                public void onBufferingBegin(final BufferEvent event) {
                    for (OnBufferingUpdateListener listener : bufferingListeners) {
                        listener.onBufferEmpty(player);
                    }
                }
            };
    /**
     * Buffering end is reported as onBufferingComplete, and only then is the BUFFER_EMPTY log
     * sent, one per buffering episode.
     */
    private final BufferingEndEventListener bufferingEndListener = new BufferingEndEventListener() {
                @Override
                public void onBufferingEnd(final BufferEvent event) {
                    for (OnBufferingUpdateListener listener : bufferingListeners) {
                        listener.onBufferingComplete(player);
                    }

                    AspLogger.getInstance()
                            .sendLogWithoutQos("INFO", GVErrorCode.BUFFER_EMPTY.getValue(), 0, sessionInfo.toJsonString(),
                                    "Video buffer was empty.");
                }
            };
    /**
     * Buffer prepared goes to the same buffering listener list, through its onBufferPrepared
     * callback.
     */
    private final BufferPreparedEventListener bufferPreparedListener = new BufferPreparedEventListener() {
                @Override
                public void onBufferPrepared() {
                    for (OnBufferingUpdateListener listener : bufferingListeners) {
                        listener.onBufferPrepared(player);
                    }
                }
            };

    /**
     * Returns null when there is no player, no provider or no QoS information; the status logs are
     * then sent with null stats.
     */
    private JSONObject getPlaybackStats() {
        JSONObject playbackStats = null;
        if (mediaPlayer != null && qosProvider != null && qosProvider.getPlaybackInformation() != null) {
            com.adobe.mediacore.qos.PlaybackInformation qosInfo = qosProvider.getPlaybackInformation();
            try {
                playbackStats = new JSONObject();
                // Millisecond values are divided by 1000d to give seconds. For example, a
                // timeToLoad of 1500 is stored as 1.5.
                playbackStats.put("timeToLoad", qosInfo.getTimeToLoad() / 1000d);
                playbackStats.put("timeToPrepare", qosInfo.getTimeToPrepare() / 1000d);
                playbackStats.put("timeToStart", qosInfo.getTimeToStart() / 1000d);
                playbackStats.put("durationWatched", mediaPlayer.getCurrentTime() / 1000d);
                playbackStats.put("bufferTime", qosInfo.getBufferTime() / 1000d);
                playbackStats.put("bufferLength", qosInfo.getBufferLength() / 1000d);
                playbackStats.put("bufferingTime", qosInfo.getBufferingTime() / 1000d);
                // Counts are stored as they are, without scaling.
                playbackStats.put("emptyBufferCount", qosInfo.getEmptyBufferCount());
                playbackStats.put("droppedFrames", qosInfo.getDroppedFrameCount());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return playbackStats;
    }

    /**
     * Sets the timestamp to start play at, rather than at the start of the video.
     *
     * @param timestamp Time in milliseconds to start the playback from.
     */
    public final void setResumePosition(final long timestamp) {
        // Read only when the INITIALIZED status arrives, so it must be set before that event. It
        // is not cleared after use, so any later preparation reuses the same value.
        resumePosition = timestamp;
    }

    /**
     * Returns the cached status from the last event (or RELEASED after release()), not a fresh
     * query of the player as isReady() and isPlaying() make.
     */
    public final MediaPlayerStatus getStatus() {
        return status;
    }
}
