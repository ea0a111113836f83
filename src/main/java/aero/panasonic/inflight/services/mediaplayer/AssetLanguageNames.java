/*
 * Copies every key of a JSON object into a map of string pairs, reading each value with getString,
 * and hands the map out through getLanguageNames.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class AssetLanguageNames extends BaseAsset {

    private static final String TAG = "\u02ce";
    private HashMap<String, String> languageNames;

    public AssetLanguageNames(JSONObject object) {
        try {
            // The map is created before any parsing, so getLanguageNames returns an empty map
            // rather than null when the object is null; if parsing fails partway, the entries read
            // so far stay in the map.
            languageNames = new HashMap<>();
            if (object != null) {
                for (Iterator keys = object.keys(); keys.hasNext(); ) {
                    String key = (String) keys.next();
                    Log.v(TAG, "Key: " + key + ", value: " + object.getString(key));
                    languageNames.put(key, object.getString(key));
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, "Error occurred while parsing: " + object.toString() + ", error: " + e.getMessage());
        }
    }

    public final HashMap<String, String> getLanguageNames() {
        return languageNames;
    }

    @Override
    public String toString() {
        return "AssetLanguageNames: map: " + languageNames;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is whatever BaseAsset defines; the map itself is not compared here.
        return super.equals(o);
    }
}
