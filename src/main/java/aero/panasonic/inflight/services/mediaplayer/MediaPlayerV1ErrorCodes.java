/*
 * Turns a numeric player code into a fixed English message through one switch. The codes fall into
 * bands: 1000s for allocation, lookup, entitlement, DRM and rating, 2000s for service and loading,
 * and 3000s for playback.
 */
package aero.panasonic.inflight.services.mediaplayer;

/**
 * The codes of the player's ERROR and WARNING events.
 */
public final class MediaPlayerV1ErrorCodes {

    /**
     * The constructor is private because only the static lookup is meant to be used.
     */
    private MediaPlayerV1ErrorCodes() {
    }

    public static String getDescription(int code) {
        switch (code) {
            case 1001:
                return "Bandwidth Allocation Error";
            case 1002:
                return "Location Lookup Error. The MIDs provided are invalid.";
            case 1003:
                return "Bad Request";
            case 1005:
                return "The media player requires additional software to play the current media.";
            case 1006:
                return "Purchase required to play this media";
            case 1007:
                return "Device is blacklisted";
            case 1008:
                return "DRM Initialization Error.";
            case 1009:
                return "AOD/VOD Service Unavailable";
            case 1010:
                return "MID's rating exceeded user set rating";
            case 2002:
                return "Media service not available at this time. Please try again.";
            case 2003:
                return "One or several of the media URIs failed to load";
            case 3001:
                return "Media playback error";
            case 3002:
                return "Media playback timed out";
            // Any code not listed above, including 1004 and 2001, ends here.
            default:
                return "Unknown error";
        }
    }
}
