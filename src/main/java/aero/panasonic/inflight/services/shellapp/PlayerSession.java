/*
 * Holds the parameters of one playback request: player id, playlist items and their indices,
 * content id, live flag, token, audio language, image, subtitle, genres and a viewport name. Most
 * values are stored as passed. The constructor also parses the bookmark JSON into a
 * MediaPlayerV1.Bookmark and keeps the raw string as well. Indices, audio language, viewport name
 * and the active flag can change later through setters. The viewport name is turned into an
 * Avod.ViewportPosition only when asked for.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.mediaplayer.MediaPlayerV1;
import aero.panasonic.inflight.services.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class PlayerSession
{
	private String playerId;
	private List<String> items;
	private int[] indices;
	private String contentId;
	private boolean live;
	private String ppvToken;
	private String audioLanguage;
	private String imageUrl;
	private String subtitle;
	private MediaPlayerV1.Bookmark bookmark;
	private String bookmarkJson;
	private boolean active;
	private List<String> genres;
	private String viewportName;

	public PlayerSession(String playerId, List<String> items, int[] indices, String contentId, boolean live, String ppvToken, String audioLanguage, String imageUrl, String subtitle, String bookmarkJSON, List<String> genres, String viewportName)
	{
		this.playerId = playerId;
		this.items = items;
		this.indices = indices;
		this.contentId = contentId;
		this.live = live;
		this.ppvToken = ppvToken;
		this.audioLanguage = audioLanguage;
		this.imageUrl = imageUrl;
		this.subtitle = subtitle;
		this.bookmarkJson = bookmarkJSON;
		this.genres = genres;
		this.viewportName = viewportName != null ? viewportName : null;

		try
		{
			// A null or empty string means no bookmark. Malformed JSON is logged and also leaves
			// the bookmark null, so callers must check getBookmark for null.
			if (bookmarkJSON != null && !bookmarkJSON.isEmpty())
			{
				JSONObject o = new JSONObject(bookmarkJSON);
				this.bookmark = new MediaPlayerV1.Bookmark(o);
			}
			else
			{
				this.bookmark = null;
			}
		}
		catch (JSONException e)
		{
			Log.exception(e);
		}
	}
	
	protected String getPlayerId()
	{
		return playerId;
	}

	protected ArrayList<String> getItems()
	{
		// The list is cast rather than copied, so items must be an ArrayList or null, and callers
		// share the same list.
		return (ArrayList)items;
	}

	protected int[] getIndices()
	{
		return indices;
	}

	protected void setIndices(int[] positions)
	{
		// The array is stored as given, not copied, so later changes by the caller are seen here.
		this.indices = positions;
	}

	protected String getContentId()
	{
		return this.contentId;
	}

	protected boolean isLive()
	{
		return this.live;
	}

	protected String getPpvToken()
	{
		return this.ppvToken;
	}

	protected String getAudioLanguage()
	{
		return this.audioLanguage;
	}

	protected void setAudioLanguage(String audioLanguage)
	{
		this.audioLanguage = audioLanguage;
	}

	protected String getImageUrl()
	{
		return this.imageUrl;
	}

	protected String getSubtitle()
	{
		return this.subtitle;
	}

	protected MediaPlayerV1.Bookmark getBookmark()
	{
		return this.bookmark;
	}

	/**
	 * Is the player session running?
	 * @return true if running, otherwise false
	 */
	public boolean isActive()
	{
		// The flag starts false because the constructor never sets it. Only setActive changes it.
		return active;
	}

	/**
	 * Sets the players session as active/running
	 * @param active if true then set active
	 */
	public void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * Returns the genres
	 * @return a list of genres
	 */
	public List<String> getGenres()
	{
		return genres;
	}

	/**
	 * Gets the viewport position for the viewport name
	 * @return the viewport position
	 */
	public Avod.ViewportPosition getViewportPosition()
	{
		// The name is looked up on every call, so a later setViewportName changes the result. A
		// null name is passed to the lookup as is.
		return Avod.ViewportPosition.getViewportPosition(this.viewportName);
	}

	/**
	 * Sets the viewport name
	 * @param viewportName the viewport name
	 */
	public void setViewportName(String viewportName)
	{
		this.viewportName = viewportName;
	}
}
