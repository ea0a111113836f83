package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.exoplayer2.Format;

/**
 * Track helpers of the ExoPlayer-backed player.
 */
final class ExoUtil {

    private ExoUtil() {
    }

    /** Closed captions carried in the video (CEA-608/708). */
    static boolean isCCFormat(Format format) {
        return format != null && ("application/cea-608".equals(format.sampleMimeType) || "application/cea-708".equals(format.sampleMimeType));
    }

    /** A language tag; null and "" (no track) too. */
    static boolean isValidSubtitleSoundtrackCode(String code) {
        return code == null || code.isEmpty() || code.matches("[A-Za-z]{2,3}([-_][A-Za-z0-9]{1,8})*");
    }
}
