package com.adobe.mediacore.videoanalytics;

import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerItem;
import com.adobe.mediacore.timeline.advertising.Ad;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for Adobe's video analytics API: reads the heartbeat settings and video details of an
 * item from the VideoAnalyticsMetadata set on it. Items, chapters and ads carry no metadata of
 * their own here.
 */
public class VideoAnalyticsPSDKPlayerUtils {
    /** Player times are in milliseconds; heartbeats take seconds. */
    public static final double PSDK_TIME_SCALE = 1000;

    private VideoAnalyticsMetadata metadata;

    public VideoAnalyticsMetadata getVideoAnalyticsMetadata() {
        return metadata;
    }

    public void setVideoAnalyticsMetadata(VideoAnalyticsMetadata metadata) {
        this.metadata = metadata;
    }

    public String getHeartbeatTrackingServer(MediaPlayerItem item) {
        return metadata.trackingServer;
    }

    public String getChannel(MediaPlayerItem item) {
        return metadata.channel;
    }

    public String getAppVersion(MediaPlayerItem item) {
        return metadata.appVersion;
    }

    public String getPlayerName(MediaPlayerItem item) {
        return metadata.playerName;
    }

    public Boolean getUseSSLSetting(MediaPlayerItem item) {
        return metadata.ssl;
    }

    public Boolean getDebugLoggingSetting(MediaPlayerItem item) {
        return metadata.debugLogging;
    }

    public String getVideoName(MediaPlayerItem item) {
        return metadata.videoName;
    }

    public String getVideoId(MediaPlayerItem item) {
        return metadata.videoId;
    }

    public Double getMainAssetDuration(MediaPlayer player) {
        return player.getPlaybackRange().getDuration() / PSDK_TIME_SCALE;
    }

    public Map<String, String> getVideoMetadata(MediaPlayerItem item) {
        return metadata.videoMetadata;
    }

    public boolean getChapterTrackingEnabled(MediaPlayerItem item) {
        return metadata != null && metadata.enableChapterTracking;
    }

    public List<VideoAnalyticsChapterData> getChapters(MediaPlayerItem item) {
        return metadata.chapters;
    }

    public Map<String, String> getChapterMetadata(MediaPlayerItem item, VideoAnalyticsChapterData chapter) {
        return null;
    }

    public Map<String, String> getAdMetadata(MediaPlayerItem item, Ad ad) {
        return null;
    }
}
