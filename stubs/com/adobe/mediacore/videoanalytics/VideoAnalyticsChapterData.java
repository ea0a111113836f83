package com.adobe.mediacore.videoanalytics;

/** Stand-in for Adobe's video analytics API: a named chapter between two times in seconds. */
public class VideoAnalyticsChapterData {
    private final double startTime;
    private final double endTime;
    private String name;

    public VideoAnalyticsChapterData(double startTime, double endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getStartTime() {
        return startTime;
    }

    public double getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        return name + " [" + startTime + ", " + endTime + "]";
    }
}
