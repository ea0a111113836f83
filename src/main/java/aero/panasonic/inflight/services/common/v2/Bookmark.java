package aero.panasonic.inflight.services.common.v2;

import aero.panasonic.inflight.services.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place in a media item: its media URI and the elapsed time there, in seconds. As JSON:
 * {"media_uri": ..., "elapsed_time": ...}.
 */
public class Bookmark {

    private static final String TAG = Bookmark.class.getSimpleName();
    private static final String MEDIA_URI = "media_uri";
    private static final String ELAPSED_TIME = "elapsed_time";

    private String mediaUri = "";
    private long elapsedTime;

    public Bookmark() {
    }

    /** A malformed text gives an empty bookmark. */
    public Bookmark(String json) {
        this(parse(json));
    }

    public Bookmark(JSONObject json) {
        if (json != null) {
            mediaUri = json.optString(MEDIA_URI, "");
            elapsedTime = json.optLong(ELAPSED_TIME, 0);
        }
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "Not a bookmark: " + json);
            return null;
        }
    }

    protected void setMediaUri(String mediaUri) {
        this.mediaUri = mediaUri != null ? mediaUri : "";
    }

    public String getMediaUri() {
        return mediaUri;
    }

    protected void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    /** True once it names a media item. */
    public boolean isAvailable() {
        return !mediaUri.isEmpty();
    }

    /** Moves the bookmark to another media item, keeping the elapsed time. */
    public void saveBookmark(String mediaUri) {
        setMediaUri(mediaUri);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(MEDIA_URI, mediaUri);
            json.put(ELAPSED_TIME, elapsedTime);
        } catch (JSONException e) {
            Log.exception(e);
        }
        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    @Override
    public String toString() {
        return "Bookmark" + toJsonString();
    }
}
