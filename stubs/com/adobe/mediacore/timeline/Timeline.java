package com.adobe.mediacore.timeline;

import java.util.Iterator;

/** Stand-in for Adobe's player API: an item's timeline with its markers (such as ad breaks). */
public interface Timeline {
    long convertToLocalTime(long time);

    Iterator<TimelineMarker> timelineMarkers();
}
