package com.adobe.primetime.va.simple;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Adobe's video heartbeat library: the named values that describe a video, ad, chapter or QoS state. */
public class MediaObject {
    private final Map<String, Object> values = new LinkedHashMap<>();

    MediaObject(Object... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
