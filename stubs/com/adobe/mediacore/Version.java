package com.adobe.mediacore;

/** Stand-in for Adobe's player API: the version of the player library, here the stand-in's. */
public final class Version {
    private Version() {
    }

    public static String getVersion() {
        return "stand-in 1.0";
    }

    public static String getAPIVersion() {
        return "1";
    }
}
