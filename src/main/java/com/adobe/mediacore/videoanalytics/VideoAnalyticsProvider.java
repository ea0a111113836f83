package com.adobe.mediacore.videoanalytics;

import android.content.Context;
import android.util.Log;

import com.adobe.mediacore.AdBreakCompletedEventListener;
import com.adobe.mediacore.AdBreakPlaybackEvent;
import com.adobe.mediacore.AdBreakStartedEventListener;
import com.adobe.mediacore.AdCompletedEventListener;
import com.adobe.mediacore.AdPlaybackEvent;
import com.adobe.mediacore.AdStartedEventListener;
import com.adobe.mediacore.BufferEvent;
import com.adobe.mediacore.BufferingBeginEventListener;
import com.adobe.mediacore.BufferingEndEventListener;
import com.adobe.mediacore.ItemCreatedEventListener;
import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerEvent;
import com.adobe.mediacore.MediaPlayerException;
import com.adobe.mediacore.MediaPlayerItem;
import com.adobe.mediacore.MediaPlayerItemEvent;
import com.adobe.mediacore.MediaPlayerStatus;
import com.adobe.mediacore.MediaPlayerStatusChangeEvent;
import com.adobe.mediacore.PSDKErrorCode;
import com.adobe.mediacore.ProfileChangeEventListener;
import com.adobe.mediacore.ProfileEvent;
import com.adobe.mediacore.SeekBeginEventListener;
import com.adobe.mediacore.SeekEndEventListener;
import com.adobe.mediacore.SeekEvent;
import com.adobe.mediacore.StatusChangeEventListener;
import com.adobe.mediacore.TimeChangeEvent;
import com.adobe.mediacore.TimeChangeEventListener;
import com.adobe.mediacore.TimedMetadataEvent;
import com.adobe.mediacore.TimedMetadataEventListener;
import com.adobe.mediacore.TimelineEvent;
import com.adobe.mediacore.TimelineUpdatedEventListener;
import com.adobe.mediacore.Version;
import com.adobe.mediacore.metadata.TimedMetadata;
import com.adobe.mediacore.qos.QOSProvider;
import com.adobe.mediacore.timeline.Timeline;
import com.adobe.mediacore.timeline.TimelineMarker;
import com.adobe.mediacore.timeline.advertising.Ad;
import com.adobe.mediacore.utils.TimeRange;
import com.adobe.primetime.va.simple.MediaHeartbeat;
import com.adobe.primetime.va.simple.MediaHeartbeatConfig;
import com.adobe.primetime.va.simple.MediaObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * VideoAnalyticsProvider connects PSDK with Video Analytics module. It initializes
 and manages lifecycle of Video Heartbeat and QOS tracking sub components.<br \><br \>
 * Usage: <br \>
 * 1. Instantiate a VideoAnalyticsProvider instance at anytime before playback.<br \>
 * 2. Before start streaming, attach MediaPlayer to it in order to bind VideoAnalyticsProvider to a MediaPlayer instance.<br>
 * Pass a {@link VideoAnalyticsMetadata VideoAnalyticsMetadata} instance via {@link #setVideoAnalyticsMetadata(VideoAnalyticsMetadata)}.
 * QOS tracking is handled by {@link QOSProvider}.
 * 3. Before play a new video, reuse the VideoAnalyticsProvider by first detachMediaPlayer, then attachMediaPlayer,
 then go to step 2.

 */
public class VideoAnalyticsProvider implements MediaHeartbeat.MediaHeartbeatDelegate{

    // logging tag
    private static final String LOG_TAG = "[PSDK-VA]::" + VideoAnalyticsProvider.class.getSimpleName();
    // The ovp name used while configuring the MediaHeartbeat SDK
    private static final String OVP = "tvsdk_android_" + Version.getVersion();
    // Application Context
    private Context _context;
    // the MediaHeartbeat SDK instance
    protected MediaHeartbeat _heartbeat;
    // the attached media player
    protected MediaPlayer _mediaPlayer;
    // the current media player item
    protected MediaPlayerItem _mediaPlayerItem;
    // Variables for video tracking
    private boolean _isSeeking;
    private Double _currentTime;
    private boolean _isFirstTimeUpdateAfterSeek;
    // Variables for QOS tracking
    private QOSProvider _qosProvider;
    // Variables for ad tracking
    private Long _adBreakIndex;
    private Long _adIndex;
    // Variables for chapter tracking
    private VideoAnalyticsChapterData _currentChapter;
    private List<VideoAnalyticsChapterData> _chapters;
    // section for configurations
    private VideoAnalyticsPSDKPlayerUtils _vaPlayerUtil;
    protected MediaHeartbeatConfig _config;
    // Instance used to create media objects and configure the heartbeat
    protected VideoAnalyticsProvider _ctx;

    // States
    /*  Flag for whether or not the heartbeat has been configured for the attached media player.
    */
    private boolean _heartbeatConfigured;
    private boolean _customChaptersSet;
    private MediaPlayerStatus _previousState;
    private boolean _isContentLoaded;
    private boolean _inAd;

    /**
     * 创建VideoAnalyticsProvider类
     * @param iContext the application context, cannot be NULL.
     *
     */
    public VideoAnalyticsProvider(Context iContext) {
        if (iContext == null) {
            throw new IllegalArgumentException("Context instance cannot be NULL");
        }
        this._context = iContext;
        this._ctx = this;
        this._vaPlayerUtil = new VideoAnalyticsPSDKPlayerUtils();
    }

    /**
     * Attach the provided MediaPlayer to the VideoAnalyticsProvider to enable heart beat tracking and qos tracking.
     * <p><strong>Note:</strong> Calling this method will internal call {@link #detachMediaPlayer()} first in order
     * to detach the current media player</P>
     * <p>Usage:</P>
     * <code><pre>VideoAnalyticsProvider videoAnalyticsProvider = new VideoAnalyticsProvider(context);
     * videoAnalyticsProvider.attachMediaPlayer(mediaPlayer);
     *
     * to start a new video session.</pre></code>
     *
     * @param player the media player set to the video analytics provider, cannot be NULL.
     *
     */
    public void attachMediaPlayer(MediaPlayer player) {
        if (player == null) {
            throw new IllegalArgumentException("The provided media player cannot be NULL.");
        }

        Log.i(LOG_TAG + "#attachMediaPlayer", "Attach mediaplayer.");
        // Detaching first ends any session on the previous player, removes its listeners and
        // clears _heartbeatConfigured, so configure() below builds a fresh heartbeat for this
        // player.
        detachMediaPlayer();
        this._mediaPlayer = player;
        this._mediaPlayerItem = null; // Currently loaded MediaPlayerItem is initialized to null.
        // 实现事件注册
        addEventListeners();
        // 配置 Heartbeat对象
        _ctx.configure();
        // Must run after _mediaPlayer is assigned, since the QoS provider is attached to
        // this._mediaPlayer.
        setupQosProvider();
    }

    /**
     * Detach the currently attached MediaPlayer.
     * Usage:
     * <code><pre>videoAnalyticsProvider.detachMediaPlayer()</pre></code>
     */
    public void detachMediaPlayer() {
        if (this._mediaPlayer != null) {
            Log.i(LOG_TAG + "#detachMediaPlayer", "Detach mediaplayer.");
            // endSession() calls trackSessionEnd on the old heartbeat, so it has to run before
            // _heartbeat is cleared below. It relies on _qosProvider having been created by the
            // earlier attach.
            endSession();
        }

        this._heartbeat = null;
        this._mediaPlayer = null;
        // Cleared so the next configure() call builds a new heartbeat instead of returning early.
        this._heartbeatConfigured = false;
    }

    /**
     * Track video completion for live items. This method should be called when playback of the expected video is complete.
     * In setups involving an embedded post-roll ad video this method should be called only after
     * the post-roll ad video completes.
     */
    public void trackVideoComplete(){
        // Only live items are completed here. Non-live items complete through the COMPLETE player
        // status.
        if (_mediaPlayerItem != null && _mediaPlayerItem.isLive()) {
            if (_heartbeat != null) {
                _heartbeat.trackComplete();
            }

            // Ends the session and clears the loaded flag, so the next beginTracking() opens a new
            // session.
            closeVideo();
        }
    }

    /**
     * Set the video analytics metadata used to configure the MediaHeartbeat instance.
     * @param metadata the video analytics metadata, cannot be NULL.
     */
    public void setVideoAnalyticsMetadata(VideoAnalyticsMetadata metadata) {
        if (metadata == null) {
            throw new IllegalArgumentException("VideoAnalyticsMetadata cannot be NULL.");
        }

        _vaPlayerUtil.setVideoAnalyticsMetadata(metadata);
    }

    /**
     * Get qos info from QOSProvider.
     * @return MediaObject contains qos data.
     */
    public MediaObject getQoSObject() {
        // The QoS provider exists only after the first attachMediaPlayer(), so this returns null
        // before that.
        if (_qosProvider != null) {
            Log.i(LOG_TAG + "#dataResolver", "Get qos info: " + _qosProvider.getPlaybackInformation().getBitRate() + "; " + _qosProvider.getPlaybackInformation().getTimeToStart() + "; " + _qosProvider.getPlaybackInformation().getFrameRate() + "; " + _qosProvider.getPlaybackInformation().getDroppedFrameCount());
            return MediaHeartbeat.createQoSObject(_qosProvider.getPlaybackInformation().getBitRate(),_qosProvider.getPlaybackInformation().getTimeToStart(),_qosProvider.getPlaybackInformation().getFrameRate(),_qosProvider.getPlaybackInformation().getDroppedFrameCount());
        }

        return null;
    }

    /**
     * Return current playback time of the attached MediaPlayer.
     * @return current playback time, or -1.0 if no content is loaded.
     */
    public Double getCurrentPlaybackTime() {
        // _currentTime stays null until the first time update or seek end after content loads, so
        // -1.0 also covers that gap.
        if (_isContentLoaded && _currentTime != null) {
            try {
                Double playhead = this._currentTime;
                Log.i(LOG_TAG + "#_playhead()", "playhead=" + playhead + ".");
                return playhead;
            } catch (MediaPlayerException e) {
                Log.w(LOG_TAG, "Caught exception attempting to get MediaPlayer::getLocalTime. " + e.getMessage());
            }
        }
        return -1.0;
    }

////////////////////////////////////////////////////////////
//  ****Internal helper methods begin here                //
////////////////////////////////////////////////////////////

    /*****************************Event Listener begins************************/
    // Setup for listeners to video & ad lifecycle notifications
    //为播放器添加事件监听器， 当触发具体事件，执行实现好的类设置(将回调接口实现类作为参数，在具体事件被触发时，就行执行)
    private void addEventListeners(){
        if (this._mediaPlayer != null) {
            // Player status
            this._mediaPlayer.addEventListener(MediaPlayerEvent.STATUS_CHANGED, _statusChangeEventListener);
            // Current playback item changed
            this._mediaPlayer.addEventListener(MediaPlayerEvent.ITEM_CREATED, _itemCreatedEventListener);
            // Ad break lifecycle
            this._mediaPlayer.addEventListener(MediaPlayerEvent.AD_BREAK_START, _adBreakStartedEventListener);
            this._mediaPlayer.addEventListener(MediaPlayerEvent.AD_BREAK_COMPLETE, _adBreakCompletedEventListener);
            // Ad lifecycle
            this._mediaPlayer.addEventListener(MediaPlayerEvent.AD_START, _adStartedEventListener);
            this._mediaPlayer.addEventListener(MediaPlayerEvent.AD_COMPLETE, _adCompletedEventListener);
            // Buffering
            this._mediaPlayer.addEventListener(MediaPlayerEvent.BUFFERING_BEGIN, _bufferingBeginEventListener);
            this._mediaPlayer.addEventListener(MediaPlayerEvent.BUFFERING_END, _bufferingEndEventListener);
            // Seeking
            this._mediaPlayer.addEventListener(MediaPlayerEvent.SEEK_BEGIN, _seekBeginEventListener);
            this._mediaPlayer.addEventListener(MediaPlayerEvent.SEEK_END, _seekEndEventListener);
            // Playhead
            this._mediaPlayer.addEventListener(MediaPlayerEvent.TIME_CHANGED, _timeChangeEventListener);
            // Timeline
            this._mediaPlayer.addEventListener(MediaPlayerEvent.TIMELINE_UPDATED, _timelineChangeEventListener);
            // Profile
            this._mediaPlayer.addEventListener(MediaPlayerEvent.PROFILE_CHANGED, _profileChangeEventListener);
            // Timed Metadata
            this._mediaPlayer.addEventListener(MediaPlayerEvent.TIMED_METADATA_AVAILABLE, _timedMetadataListener);

        }
    }

    // Remove all listeners registered in addEventListeners()
    private void removeEventListeners() {
        if (this._mediaPlayer != null) {
            // Player status
            this._mediaPlayer.removeEventListener(MediaPlayerEvent.STATUS_CHANGED, _statusChangeEventListener);
            // Current playback item changed
            this._mediaPlayer.removeEventListener(MediaPlayerEvent.ITEM_CREATED, _itemCreatedEventListener);
            // Ad break lifecycle
            this._mediaPlayer.removeEventListener(MediaPlayerEvent.AD_BREAK_START, _adBreakStartedEventListener);
            this._mediaPlayer.removeEventListener(MediaPlayerEvent.AD_BREAK_COMPLETE, _adBreakCompletedEventListener);
            // Ad lifecycle
            this._mediaPlayer.removeEventListener(MediaPlayerEvent.AD_START, _adStartedEventListener);
            this._mediaPlayer.removeEventListener(MediaPlayerEvent.AD_COMPLETE, _adCompletedEventListener);
            // Buffering
            this._mediaPlayer.removeEventListener(MediaPlayerEvent.BUFFERING_BEGIN, _bufferingBeginEventListener);
            this._mediaPlayer.removeEventListener(MediaPlayerEvent.BUFFERING_END, _bufferingEndEventListener);
            // Seeking
            this._mediaPlayer.removeEventListener(MediaPlayerEvent.SEEK_BEGIN, _seekBeginEventListener);
            this._mediaPlayer.removeEventListener(MediaPlayerEvent.SEEK_END, _seekEndEventListener);
            // Playhead
            this._mediaPlayer.removeEventListener(MediaPlayerEvent.TIME_CHANGED, _timeChangeEventListener);
            // Timeline
            this._mediaPlayer.removeEventListener(MediaPlayerEvent.TIMELINE_UPDATED, _timelineChangeEventListener);
            // Profile
            this._mediaPlayer.removeEventListener(MediaPlayerEvent.PROFILE_CHANGED, _profileChangeEventListener);
            // Timed Metadata
            this._mediaPlayer.removeEventListener(MediaPlayerEvent.TIMED_METADATA_AVAILABLE, _timedMetadataListener);
        }
    }

    private StatusChangeEventListener _statusChangeEventListener = new StatusChangeEventListener() {
        @Override
        public void onStatusChanged(MediaPlayerStatusChangeEvent e) {
            Log.i(LOG_TAG + "#onStatusChanged", e.getStatus().toString());
            // Every status is recorded, and the seek-begin listener reads it to ignore seeks while
            // the last status is PREPARED.
            _previousState = e.getStatus();
            switch (e.getStatus()) {
                case INITIALIZED: {
                    break;
                }
                case PREPARED: {
                    Log.i(LOG_TAG + "#onStateChanged", "status: prepared.");
                    // At attach time the player may have no current item yet, so configuration is
                    // retried here. It returns at once if the heartbeat is already configured.
                    _ctx.configure();
                    beginTracking();
                    break;
                }
                case PLAYING: {
                    Log.i(LOG_TAG + "#onStateChanged", "status: playing.");
                    // Play is not reported while a seek is in progress.
                    if (!_isSeeking) {
                        handleStatusPlaying();
                    }
                    break;
                }
                case PAUSED: {
                    Log.i(LOG_TAG + "#onStateChanged", "status: paused.");
                    // A pause that arrives before any play still opens a session, so the pause has
                    // a session to belong to. This does nothing if one is already open.
                    beginTracking();

                    if (_heartbeat != null) {
                        _heartbeat.trackPause();
                    }
                    break;
                }
                case COMPLETE: {
                    Log.i(LOG_TAG + "#onStateChanged", "status: complete.");
                    // The open chapter is reported as completed before the content completion
                    // event.
                    resetCurrentChapter(null,true);
                    if (_heartbeat != null) {
                        _heartbeat.trackComplete();
                    }

                    closeVideo();
                    break;
                }
                case ERROR: {
                    Log.i(LOG_TAG + "#onStateChanged", "status: error.");
                    // The error code arrives as a string under the "PSDK_ERROR_CODE" metadata key.
                    // parseInt throws NumberFormatException if the value is not numeric.
                    int code = Integer.parseInt(e.getMetadata().getValue("PSDK_ERROR_CODE"));
                    // Codes that valueOf does not map to an error code are not reported.
                    if (PSDKErrorCode.valueOf(code) != null) {
                        onMediaError(PSDKErrorCode.valueOf(code));
                    }

                    break;
                }
                case RELEASED: {
                    Log.i(LOG_TAG + "#onStateChanged", "status: released.");
                    // Ends the session and removes the listeners. The player reference and the
                    // heartbeat are kept until detachMediaPlayer().
                    endSession();
                    break;
                }
                default:
                    break;
            }
        }
    };

    private ItemCreatedEventListener _itemCreatedEventListener = new ItemCreatedEventListener() {
        @Override
        public void onItemCreated(final MediaPlayerItemEvent e) {
            Log.i(LOG_TAG + "#onItemCreated", "Item created.");

            // Any session for the previous item is ended before the new item is stored, so each
            // item gets its own session.
            closeVideo();
            _mediaPlayerItem = e.getItem();
        }
    };

    private ProfileChangeEventListener _profileChangeEventListener = new ProfileChangeEventListener() {
        @Override
        public void onProfileChanged(ProfileEvent profileEvent) {
            Log.i(LOG_TAG + "#onProfileChanged", "Profile changed.");
            if (_heartbeat != null) {
                _heartbeat.trackEvent(MediaHeartbeat.Event.BitrateChange, null,null );
            }
        }
    };

    private TimeChangeEventListener _timeChangeEventListener = new TimeChangeEventListener() {
        @Override
        public void onTimeChanged(TimeChangeEvent e) {
            // Until content is loaded, a time update while the player is PLAYING takes the same
            // path as the PLAYING status. This opens the session if it could not be opened when
            // that status arrived.
            if (!_isContentLoaded || _mediaPlayer == null) {
                // Content not loaded yet: track play if the player is already playing.
                if (_mediaPlayer != null && _mediaPlayer.getStatus() == MediaPlayerStatus.PLAYING) {
                    handleStatusPlaying();
                }

                return;
            }

            _currentTime = ((double)_mediaPlayer.getLocalTime()) / VideoAnalyticsPSDKPlayerUtils.PSDK_TIME_SCALE;
            // The time is stored even during seeks and ads, but chapter changes are not evaluated
            // then.
            if (_isSeeking || _inAd) {
                return;
            }
            // If chapter feature is enabled, work out the chapter for the current time
            if (_chapters != null && _chapters.size() > 0 && _currentTime != 0) {
                // get chapter for time
                VideoAnalyticsChapterData nextChapter = chapterForTime(_currentTime);
                // Reset chapter
                if (_currentChapter != nextChapter) {
                    // On the first update after a seek, the chapter being left is reported as
                    // skipped rather than completed.
                    resetCurrentChapter(nextChapter, ! _isFirstTimeUpdateAfterSeek);
                }

            }
            // Cleared after the first update so later chapter boundaries count as completions.
            _isFirstTimeUpdateAfterSeek = false;
        }
    };

    private TimelineUpdatedEventListener _timelineChangeEventListener = new TimelineUpdatedEventListener() {
        @Override
        public void onTimelineUpdated(TimelineEvent timelineEvent) {
            // Do nothing
        }
    };

    private TimedMetadataEventListener _timedMetadataListener = new TimedMetadataEventListener() {
        @Override
        public void onTimedMetadata(TimedMetadataEvent timedMetadataEvent) {
            TimedMetadata timedMetadata = timedMetadataEvent.getTimedMetadata();
            if (_heartbeat != null && timedMetadata != null && timedMetadata.getMetadata() != null) {
                // Only "PRIV" frames are forwarded. The bytes are decoded with the platform
                // default charset, and an empty payload is dropped.
                if (timedMetadata.getMetadata().containsKey("PRIV")) {
                    byte[] data = timedMetadata.getMetadata().getByteArray("PRIV");
                    String vobjData = new String(data);
                    if (!vobjData.isEmpty()) {
                        MediaObject vobj = MediaHeartbeat.createTimedMetadataObject(vobjData);
                        _heartbeat.trackEvent(MediaHeartbeat.Event.TimedMetadataUpdate, vobj,null);
                    }
                }
            }
        }
    };

    private BufferingBeginEventListener _bufferingBeginEventListener = new BufferingBeginEventListener() {
        @Override
        public void onBufferingBegin(BufferEvent e) {
            // Buffering before content is loaded is not reported.
            if (!_isContentLoaded) {
                return;
            }

            // Buffering during a seek is covered by the seek events and is not reported
            // separately.
            if (_isSeeking) {
                Log.i(LOG_TAG + "#onBufferStart", "In seeking, skip trackBufferStart().");
            } else if (_heartbeat != null) {
                Log.i(LOG_TAG + "#onBufferStart", "trackBufferStart().");
                _heartbeat.trackEvent(MediaHeartbeat.Event.BufferStart, null, null);
            }
        }
    };

    private BufferingEndEventListener _bufferingEndEventListener = new BufferingEndEventListener() {
        @Override
        public void onBufferingEnd(BufferEvent e) {
            if (!_isContentLoaded) {
                return;
            }
            if (_isSeeking) {
                Log.i(LOG_TAG + "#onBufferComplete", "In seeking, skip trackBufferComplete().");
            } else if (_heartbeat != null) {
                Log.i(LOG_TAG + "#onBufferComplete", "trackBufferComplete().");
                _heartbeat.trackEvent(MediaHeartbeat.Event.BufferComplete,null,null );
            }
        }
    };

    private SeekBeginEventListener _seekBeginEventListener = new SeekBeginEventListener() {
        @Override
        public void onSeekBegin(SeekEvent e) {
            // Because _isSeeking stays false here, the matching seek end is also ignored.
            if (!_isContentLoaded || _previousState == MediaPlayerStatus.PREPARED) // Ignore seeks before content is loaded or while the last status is PREPARED.
                return;

            beginTracking();
            _isSeeking = true;
            // Cleared so a time update arriving mid-seek cannot be treated as the first one after
            // the seek.
            _isFirstTimeUpdateAfterSeek = false;
            if (_heartbeat != null) {
                Log.i(LOG_TAG + "#onSeekStart", "trackSeekStart().");
                _heartbeat.trackEvent(MediaHeartbeat.Event.SeekStart,null,null );
            }
        }
    };

    private SeekEndEventListener _seekEndEventListener = new SeekEndEventListener() {
        @Override
        public void onSeekEnd(SeekEvent e) {
            // A seek end whose seek begin was ignored does nothing.
            if (!_isSeeking) {
                return;
            }

            Log.i(LOG_TAG + "#onSeekComplete", "Adjusted time: " + e.getDesiredPosition() + ".");
            // Refreshes the stored time to the landed position, so getCurrentPlaybackTime() is
            // current before the next time update.
            _currentTime = ((double)_mediaPlayer.getLocalTime()) / VideoAnalyticsPSDKPlayerUtils.PSDK_TIME_SCALE;
            _isSeeking = false;
            // Makes the next time update report a chapter change as a skip.
            _isFirstTimeUpdateAfterSeek = true;
            if (_heartbeat != null) {
                Log.i(LOG_TAG + "#onSeekComplete", "trackSeekComplete().");
                _heartbeat.trackEvent(MediaHeartbeat.Event.SeekComplete, null,null );
            }
        }
    };

    private AdBreakStartedEventListener _adBreakStartedEventListener = new AdBreakStartedEventListener() {
        public void onAdBreakStarted(AdBreakPlaybackEvent event) {
            Log.i(LOG_TAG + "#onAdBreakStart", "Ad Break starts.");
            if (!_isContentLoaded) {
                // An ad break before content is loaded opens the session first, so pre-roll breaks
                // fall inside a session.
                beginTracking();
            }

            // Default chapters are closed when a break starts. Custom chapters stay open across
            // breaks.
            if (_currentChapter != null && ! _customChaptersSet) {
                resetCurrentChapter(null, !_isFirstTimeUpdateAfterSeek);
            }
            // _adBreakIndex is reset to 0 when a session opens, so breaks are numbered 1, 2, 3
            // within each session.
            _adBreakIndex++;
            // Reset so the first ad of every break gets position 1.
            _adIndex = 0L; // reset adIndex for new ad break
            if (_heartbeat != null) {
                MediaObject vobj = MediaHeartbeat.createAdBreakObject("", _adBreakIndex, ((double)_mediaPlayer.getLocalTime()) / VideoAnalyticsPSDKPlayerUtils.PSDK_TIME_SCALE);
                _heartbeat.trackEvent(MediaHeartbeat.Event.AdBreakStart, vobj,null);
            }
        }
    };

    private AdBreakCompletedEventListener _adBreakCompletedEventListener = new AdBreakCompletedEventListener() {
        public void onAdBreakCompleted(AdBreakPlaybackEvent event) {
            Log.i(LOG_TAG + "#onAdBreakComplete", "trackAdBreakComplete().");
            // A break completion before content is loaded is not reported.
            if(!_isContentLoaded) {
                return;
            }

            _adIndex = 0L; // reset adIndex when exiting ad break
            if (_heartbeat != null) {
                _heartbeat.trackEvent(MediaHeartbeat.Event.AdBreakComplete,null,null);
            }
        }
    };

    private AdStartedEventListener _adStartedEventListener = new AdStartedEventListener() {
        public void onAdStarted(AdPlaybackEvent aEvent) {
            Log.i(LOG_TAG + "#onAdStart", "Ad start.");
            if (!_isContentLoaded) {
                return;
            }

            // While set, time updates skip chapter evaluation.
            _inAd = true;
            Ad ad = aEvent.getAd();
            String adId = String.valueOf(ad.getId());
            double adLength = ad.getDuration();
            // _adIndex is set to 0 by the preceding break start. For example, three ads in one
            // break get positions 1, 2 and 3.
            _adIndex++;
            if (_heartbeat != null) {
                // Called through _ctx so a subclass can supply its own ad object. The duration is
                // divided by the same time scale used for the playhead.
                MediaObject vobj = _ctx.createMediaObjectWithAdInfo("", adId, _adIndex, adLength / VideoAnalyticsPSDKPlayerUtils.PSDK_TIME_SCALE, ad);
                _heartbeat.trackEvent(MediaHeartbeat.Event.AdStart, vobj, _vaPlayerUtil.getAdMetadata(_mediaPlayerItem, ad));
            }
        }
    };

    private AdCompletedEventListener _adCompletedEventListener =  new AdCompletedEventListener() {
        public void onAdCompleted(AdPlaybackEvent aEvent) {
            Log.i(LOG_TAG + "#onAdComplete", "Ad complete.");
            if (!_isContentLoaded) {
                return;
            }

            _inAd = false;
            if (_heartbeat != null) {
                _heartbeat.trackEvent(MediaHeartbeat.Event.AdComplete,null,null);
            }
        }
    };
    /*****************************Event Listener ends************************/

    // Create an ad MediaObject 创建广告信息
    protected MediaObject createMediaObjectWithAdInfo(String adPlayerName, String adName, Long adPod, Double adLength, Ad ad) {
        // This is a protected hook called through _ctx, which lets subclasses build ad objects
        // differently.
        return MediaHeartbeat.createAdObject(adPlayerName,adName,adPod,adLength);
    }

    // Create a video MediaObject
    /**
     *
     * @param mainName 资源名称
     * @param mainId 资源ID
     * @param mainLength 资源长度
     * @param mainContentType 资源类型
     */
    protected MediaObject createMediaObjectWithVideoInfo(String mainName, String mainId, Double mainLength, String mainContentType) {
        // This is a protected hook called through _ctx from beginTracking().
        return MediaHeartbeat.createMediaObject(mainName,mainId,mainLength,mainContentType);
    }

    // Resetting relevant variables
    private void closeVideo() {
        Log.i(LOG_TAG + "#closeVideo", "Close video.");
        // Resets per-item state only. The heartbeat is kept, so the next item on the same player
        // reuses it.
        this._isContentLoaded = false;
        this._customChaptersSet = false;
        this._currentChapter = null;
        this._chapters = null;
        this._isSeeking = false;
        this._isFirstTimeUpdateAfterSeek = false;
        this._inAd = false;

        // Without a heartbeat there is no session to end.
        if (this._heartbeat != null) {
            this._heartbeat.trackSessionEnd();
        }
    }

    // 这边结束会话，卸载事件监听并解除QOS绑定
    private void endSession() {
        // The session is ended while listeners are still registered, then listeners and QoS are
        // released.
        closeVideo();
        removeEventListeners();
        _qosProvider.detachMediaPlayer();
    }

    // Method that allows the heartbeat to be configured post-creation if the MediaPlayerItem metadata not set initially
    protected void configure() {
        // This runs at most once per attach. With no current item, it returns without setting the
        // flag, so the PREPARED status can retry.
        if (this._mediaPlayer == null || this._mediaPlayer.getCurrentItem() == null || this._heartbeatConfigured) {
            return;
        }

        //media  player  current playback item是 MediaPlayerItem
        this._mediaPlayerItem = this._mediaPlayer.getCurrentItem();
        // check videoanalytics setting
        if (_vaPlayerUtil.getVideoAnalyticsMetadata() != null) {
            // setup/ customize Heartbeat beat configuration 配置heart beat
            this._config = new MediaHeartbeatConfig();
            this._config.trackingServer = _vaPlayerUtil.getHeartbeatTrackingServer(this._mediaPlayerItem);
            this._config.channel = _vaPlayerUtil.getChannel(this._mediaPlayerItem);
            this._config.appVersion = _vaPlayerUtil.getAppVersion(this._mediaPlayerItem);
            this._config.ovp = OVP;
            this._config.playerName = _vaPlayerUtil.getPlayerName(this._mediaPlayerItem);
            this._config.ssl = _vaPlayerUtil.getUseSSLSetting(this._mediaPlayerItem);
            this._config.debugLogging = _vaPlayerUtil.getDebugLoggingSetting(this._mediaPlayerItem);
            // Without VideoAnalyticsMetadata, _heartbeat stays null and every tracking call below
            // is skipped by its null check.
            this._heartbeat = new MediaHeartbeat(this, this._config);

        } else {
            Log.w(LOG_TAG + "#configure", "VideoHeartbeat error: VideoAnalyticsMetadata not set on player item");
        }

        // Set even when metadata was missing, so metadata supplied later is used only after a
        // detach and re-attach.
        this._heartbeatConfigured = true;
    }

    // Setup/ customize QOS configuration
    private void setupQosProvider() {
        Log.i(LOG_TAG + "#setupQosProvider", "Attach mediaplayer.");
        // Setup QoS provider for video
        if (_qosProvider == null) {
            // Created once and reused. Each attach rebinds it to the new player.
            _qosProvider = new QOSProvider(this._context);
        }
        _qosProvider.attachMediaPlayer(this._mediaPlayer);
    }

    // Begin tracking tasks for media playback
    private void beginTracking() {
        Log.i(LOG_TAG + "#beginTracking", "Open video.");
        // This is idempotent while a session is open. closeVideo() clears the flag so a new
        // session can start.
        if (_isContentLoaded) {
            return;
        }

        _adBreakIndex = 0L;

        if (_heartbeat != null) {
            // Needs _mediaPlayerItem to be set, which configure() does. The content type is "live"
            // for live items and "vod" otherwise.
            MediaObject vobj = _ctx.createMediaObjectWithVideoInfo(_vaPlayerUtil.getVideoName(_mediaPlayerItem), _vaPlayerUtil.getVideoId(_mediaPlayerItem),_vaPlayerUtil.getMainAssetDuration(_mediaPlayer), _mediaPlayerItem.isLive() ? "live" : "vod");
            // Set only when a heartbeat exists. Without one, content never counts as loaded, and
            // the handlers gated on this flag stay inactive.
            _isContentLoaded = true;
            _isSeeking = false;
           //创建会话，传递视频元数据
            _heartbeat.trackSessionStart(vobj,_vaPlayerUtil.getVideoMetadata(_mediaPlayerItem));
        }
    }

    // Track play event on player status "playing" initiated
    private void handleStatusPlaying(){
        // Set custom chapters if specified on MediaPlayerItem
        if (this._mediaPlayerItem != null && !this._mediaPlayerItem.isLive() && _vaPlayerUtil.getChapterTrackingEnabled(this._mediaPlayerItem)) {
            // Custom chapters apply only to non-live items with chapter tracking enabled.
            updateCustomChapters();
        }

        beginTracking();

        // A play is not reported while a seek is in progress.
        if (!this._isSeeking && this._heartbeat != null) {
            this._heartbeat.trackPlay();
        }
    }

    // Heartbeat track error
    private void onMediaError(PSDKErrorCode psdkErrorCode) {
        Log.i(LOG_TAG + "#onMediaError", "PSDKErrorCode error: " + psdkErrorCode + ".");
        String errorId = "" + psdkErrorCode.getError();

       if (_heartbeat != null) {
            _heartbeat.trackError(errorId);
        }
    }

    //*****************************Chapter tracking begins*****************************//
    // Update chapter data array with new timeline
    private void updateDefaultChapters(Timeline timeline) {
        // Custom chapters, once set for an item, take precedence over markers.
        if (this._customChaptersSet) {
            return;// Do nothing, when custom chapters are set for the item, default chapters are ignored
        }

        if(timeline ==  null){
            // A null timeline falls back to the player's current timeline.
            timeline = this._mediaPlayer.getTimeline();
        }
        List<VideoAnalyticsChapterData> chapterData = new ArrayList<VideoAnalyticsChapterData>();

        // Start and end times are converted to local time and scaled
        int idx = 0;
        // Example after scaling: a range of 0–600 with markers at 0, 120 and 300 gives chapter_1
        // [0,120], chapter_2 [120,300] and chapter_3 [300,600].
        TimeRange playbackRange = this._mediaPlayer.getPlaybackRange();
        double chapterLength, localStartTime = (double) (timeline.convertToLocalTime(playbackRange.getBegin())) / VideoAnalyticsPSDKPlayerUtils.PSDK_TIME_SCALE;
        double localEndTime = (double) (timeline.convertToLocalTime(playbackRange.getEnd())) / VideoAnalyticsPSDKPlayerUtils.PSDK_TIME_SCALE;
        double timeMarkerTime = 0;

        Iterator iterator = timeline.timelineMarkers();
        TimelineMarker timelineMarker = null;
        while (iterator.hasNext()) {
            timelineMarker = (TimelineMarker) iterator.next();
            timeMarkerTime = (double) (timeline.convertToLocalTime(timelineMarker.getTime())) / VideoAnalyticsPSDKPlayerUtils.PSDK_TIME_SCALE;
            chapterLength = timeMarkerTime - localStartTime;
            // A marker at the current start, such as one at 0, would make a zero-length chapter,
            // so it is skipped and numbering does not advance.
            if (chapterLength != 0) {
                VideoAnalyticsChapterData chapData = new VideoAnalyticsChapterData(localStartTime, timeMarkerTime);
                idx++;
                chapData.setName("chapter_" + idx);
                Log.i(LOG_TAG + "#extractDefaultChapters", "New chapter: " + chapData.toString() + ".");
                chapterData.add(chapData);
                localStartTime = timeMarkerTime;
            }

        }

        // add last chapter if necessary
        double remainder = localEndTime - localStartTime;
        // Only a positive remainder after the last marker becomes the final chapter.
        if (remainder != 0 && remainder > 0.0) {
            VideoAnalyticsChapterData chapData = new VideoAnalyticsChapterData(localStartTime, localEndTime);
            idx++;
            chapData.setName("chapter_" + idx);
            Log.i(LOG_TAG + "#extractDefaultChapters", "New chapter: " + chapData.toString() + ".");
            chapterData.add(chapData);
        }

        this._chapters = chapterData;
    }

    // Override default chapters based on custom chapters set on MediaPlayerItem
    private void updateCustomChapters() {
        Log.i(LOG_TAG + "#updateChapterMetadata", "Update chapter metadata");
        // override default chapters with custom chapters set on MediaPlayerItem
        if (!this._customChaptersSet && _vaPlayerUtil.getChapters(_mediaPlayerItem) != null) {
            Log.i(LOG_TAG + "#updateChapterMetadata", "Override default chapters.");
            this._chapters = _vaPlayerUtil.getChapters(_mediaPlayerItem);
            this._customChaptersSet = true;
        }
    }

    // Return the chapterData for the asset based on a specific timecode
    private VideoAnalyticsChapterData chapterForTime(double time){
        if (this._chapters != null && this._chapters.size() > 0) {
            for (VideoAnalyticsChapterData chapterData : this._chapters) {
                // Both bounds are exclusive. With chapters [0,120] and [120,300], time 120 matches
                // neither and returns null.
                if (time > chapterData.getStartTime() && time < chapterData.getEndTime()) {
                    return chapterData;
                }
            }
        }

        return null;
    }

    // Complete or skip the current chapter and start the new one if the chapter changed
    private void resetCurrentChapter(VideoAnalyticsChapterData newChapter, boolean complete){
        Log.i(LOG_TAG + "#resetCurrentChapter", "Reset current chapter.");
        // if not same chapter
        if (this._currentChapter == null || newChapter == null || this._chapters.indexOf(this._currentChapter) != this._chapters.indexOf(newChapter)) {
            // trackChapterComplete
            if (this._currentChapter != null) {
                // complete decides whether the chapter being left counts as finished or skipped.
                MediaHeartbeat.Event event = complete ? MediaHeartbeat.Event.ChapterComplete : MediaHeartbeat.Event.ChapterSkip;
                _heartbeat.trackEvent(event, null,null);
                // Cleared before a new chapter starts, so a null newChapter leaves no chapter
                // open.
                updateCurrentChapter(null);
            }

            if (newChapter != null) {
                trackChapterStart(newChapter);
            }
        }
    }

    // Heartbeat track chapter start
    private void trackChapterStart(VideoAnalyticsChapterData newChapter){
        Log.i(LOG_TAG + "#trackChapterStart", "Start Chapter.");
        updateCurrentChapter(newChapter);
        if (_currentChapter != null) {
            // Position is the 1-based list index. For example, [120,300] as the second entry gives
            // position 2, length 180 and start 120.
            MediaObject vobj = MediaHeartbeat.createChapterObject(this._currentChapter.getName(), (long)(this._chapters.indexOf(newChapter) + 1),(this._currentChapter.getEndTime() - this._currentChapter.getStartTime()),this._currentChapter.getStartTime());
            _heartbeat.trackEvent(MediaHeartbeat.Event.ChapterStart, vobj,_vaPlayerUtil.getChapterMetadata(_mediaPlayerItem, newChapter));
        }
    }

    private void updateCurrentChapter(VideoAnalyticsChapterData chapter) {
        this._currentChapter = chapter;
    }
    //*****************************Chapter tracking ends*****************************//

}
