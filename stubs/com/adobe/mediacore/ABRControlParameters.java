package com.adobe.mediacore;

/** Stand-in for Adobe's player API: adaptive bit rate limits; 0 leaves a limit to the player. */
public class ABRControlParameters {
    public long getInitialBitRate() {
        return 0;
    }

    public long getMinBitRate() {
        return 0;
    }

    public long getMaxBitRate() {
        return 0;
    }

    public int getPolicyType() {
        return 0;
    }

    public long getMinTrickPlayBitRate() {
        return 0;
    }

    public long getMaxTrickPlayBitRate() {
        return 0;
    }

    public long getMaxTrickPlayBandwidthUsage() {
        return 0;
    }

    public double getMaxPlayoutRate() {
        return 1;
    }
}
