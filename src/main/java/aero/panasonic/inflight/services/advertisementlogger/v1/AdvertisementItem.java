/*
 * Holds one advertisement's identity, fixed when the item is built, and the playback facts a
 * caller sets afterwards (event type, elapsed duration, language);
 * AdvertisementLogger.logImpression then logs the item through toString.
 */
package aero.panasonic.inflight.services.advertisementlogger.v1;

/**
 * An advertisement in a playlist, as the media manager describes it, with what last happened to
 * it: the impression that AdvertisementLogger logs.
 */
public class AdvertisementItem {

    private final String advertisementId;
    private final String zonePath;
    private final String destinationType;
    private final String destinationName;
    private final String adTag;
    private int elapsedDuration;
    private AdEventType eventType;
    private String language;

    /**
     * Gives empty strings, not nulls, for all five identity fields, so toString prints them blank;
     * eventType and language stay null and elapsedDuration 0 until their setters run.
     */
    public AdvertisementItem() {
        this("", "", "", "", "");
    }

    public AdvertisementItem(String advertisementId, String zonePath, String destinationType, String destinationName, String adTag) {
        this.advertisementId = advertisementId;
        this.zonePath = zonePath;
        this.destinationType = destinationType;
        this.destinationName = destinationName;
        this.adTag = adTag;
    }

    public String getAdvertisementId() {
        return advertisementId;
    }

    public void setElapsedDuration(int elapsedDuration) {
        this.elapsedDuration = elapsedDuration;
    }

    public void setEventType(AdEventType eventType) {
        this.eventType = eventType;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public String toString() {
        // This text is the whole logged impression, so unset fields appear as they are: an item
        // with no setter called prints event=null, elapsed=0, language=null.
        return "AdvertisementItem{id=" + advertisementId + ", zonePath=" + zonePath + ", destinationType=" + destinationType
                + ", destinationName=" + destinationName + ", adTag=" + adTag + ", event=" + eventType
                + ", elapsed=" + elapsedDuration + ", language=" + language + "}";
    }
}
