package com.adobe.mediacore.utils;

/** Stand-in for Adobe's player API: string helpers. */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
