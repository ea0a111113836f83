package com.adobe.mediacore.utils;

/** Stand-in for Adobe's player API: a span of media time in milliseconds. */
public class TimeRange {
    private final long begin;
    private final long end;

    public TimeRange(long begin, long end) {
        this.begin = begin;
        this.end = end;
    }

    public long getBegin() {
        return begin;
    }

    public long getEnd() {
        return end;
    }

    public long getDuration() {
        return end - begin;
    }
}
