package aero.panasonic.inflight.services.media;

/**
 * A media item to load: its media URI and the category it was chosen from.
 */
public class MediaItemBase {

    private final String mediaUri;
    private final String categoryId;

    public MediaItemBase(String mediaUri, String categoryId) {
        this.mediaUri = mediaUri;
        this.categoryId = categoryId;
    }

    public String getMediaUri() {
        return mediaUri;
    }

    public String getCategoryId() {
        return categoryId;
    }

    @Override
    public String toString() {
        return "MediaItemBase{mediaUri=" + mediaUri + ", categoryId=" + categoryId + "}";
    }
}
