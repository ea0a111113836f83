/*
 * Copies every key of a JSON object, with its value read as a string, into a map of language
 * names. A null object leaves the map empty.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class AssetLanguageNames extends BaseAsset
{
	private HashMap<String, String> languageNames;
	private static final String TAG = "\u02cf";

	public AssetLanguageNames(JSONObject languageNames)
	{
		try
		{
			// The map is created before parsing, so on a JSONException it keeps the pairs copied
			// so far instead of staying null.
			this.languageNames = new HashMap<String, String>();
			if (languageNames != null)
			{
				Iterator<String> iterator = languageNames.keys();
				while (iterator.hasNext())
				{
					String key = iterator.next();
					Log.v(TAG, "Key: " + key + ", value: " + languageNames.getString(key));
					this.languageNames.put(key, languageNames.getString(key));
				}
			}
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Error occurred while parsing: " + languageNames.toString() + ", error: " + e.getMessage());
		}
	}

	public HashMap<String, String> getLanguageNames()
	{
		// Returns the internal map itself, so changes made by a caller show up here.
		return languageNames;
	}

	@Override
	public String toString()
	{
		return "AssetLanguageNames: map: " + this.languageNames;
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality falls through to BaseAsset, and the map is not compared here.
		return super.equals(o);
	}
}
