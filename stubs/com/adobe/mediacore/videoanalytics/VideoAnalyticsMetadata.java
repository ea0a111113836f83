package com.adobe.mediacore.videoanalytics;

import java.util.List;
import java.util.Map;

/** Stand-in for Adobe's video analytics API: where heartbeats go and what the video is called. */
public class VideoAnalyticsMetadata {
    public String trackingServer;
    public String channel;
    public String appVersion;
    public String playerName;
    public boolean ssl;
    public boolean debugLogging;
    public String videoName;
    public String videoId;
    public Map<String, String> videoMetadata;
    public boolean enableChapterTracking;
    public List<VideoAnalyticsChapterData> chapters;
}
