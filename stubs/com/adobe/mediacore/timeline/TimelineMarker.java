package com.adobe.mediacore.timeline;

/** Stand-in for Adobe's player API: a marked point of a timeline. */
public interface TimelineMarker {
    long getTime();
}
