package aero.panasonic.inflight.services.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.10's Format: what a track is, as the media describes it.
 */
public final class Format {

    public final String id;
    public final String containerMimeType;
    public final String sampleMimeType;
    public final String codecs;
    public final String language;

    public Format(String id, String containerMimeType, String sampleMimeType, String codecs, String language) {
        this.id = id;
        this.containerMimeType = containerMimeType;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.language = language;
    }

    /** The renderer type that plays this format, from its sample MIME type. */
    public int trackType() {
        String mime = sampleMimeType == null ? "" : sampleMimeType;
        if (mime.startsWith("video/")) {
            return C.TRACK_TYPE_VIDEO;
        }
        if (mime.startsWith("audio/")) {
            return C.TRACK_TYPE_AUDIO;
        }
        return mime.startsWith("text/") || mime.startsWith("application/cea-") ? C.TRACK_TYPE_TEXT : C.TRACK_TYPE_METADATA;
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + sampleMimeType + ", " + language + ")";
    }
}
