package com.adobe.mediacore.metadata;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for Adobe's player API: named values that come with an item, event or error. */
public class Metadata {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Set<String> keySet() {
        return values.keySet();
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public String getValue(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public byte[] getByteArray(String key) {
        Object value = values.get(key);
        return value instanceof byte[] ? (byte[]) value : null;
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }
}
