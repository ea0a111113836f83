/*
 * Translates JavaScript bridge requests into calls on an IAvod player and turns the results back
 * into strings. call() matches the request's method name to an enum constant and parses the
 * argument text into a JSONObject. dispatchMethod then checks that an avod exists and that a
 * player_id was given, and switches on the constant. Query methods return their value as text,
 * while actions and rejected requests return null. The bridge is a lazily created singleton:
 * initAvod must run before any request can succeed, and destroy clears the singleton so the next
 * getInstance builds a new bridge.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.mediaplayer.MediaPlayerV1;
import aero.panasonic.inflight.services.utils.Log;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between JavaScript calls for AVOD methods and the IAvod
 * implementation.
 * 
 */
class AvodBridge extends BaseBridgeImplementor {
	/**
	 * TAG for logging
	 */
	private static final String TAG = "\u02bc";

	/**
	 * Key for a single media URI, used by the remove-by-URI and play-by-URI cases; its value is
	 * accepted as either a JSON string or an integer.
	 */
	private static final String METADATA_MEDIA_URI = "mediaURI";

	/**
	 * Keys read from the request's argument object in dispatchMethod; each must match the name the
	 * JavaScript side sends.
	 */
	private static final String INDEX = "index";
	private static final String MODE = "mode";
	private static final String VALUE = "value";
	private static final String PLAYER_ID = "player_id";
	private static final String CODE = "code";
	private static final String SUBTITLE_CODE = "subtitle_code";
	private static final String PPV_TOKEN = "ppv_token";
	private static final String MEDIA_URIS = "mediaURIs";
	private static final String VIEWPORT = "viewport";
	private static final String AUTOPLAY = "autoplay";

	private static final String BOOKMARK = "bookmark";
	private static final String VIEWPORT_POSITION = "viewportPosition";
	private static final String VIEWPORT_SCALE = "viewportScale";

	// time in seconds
	private static final String SECONDS = "seconds";
	/**
	 * Volume level, read with optDouble, so a non-numeric value arrives as NaN.
	 */
	private static final String LEVEL = "level";

	/**
	 * Singleton instance.
	 */
	private static AvodBridge instance = null;
	/**
	 * AVOD implementation to interface with. Initialised using initAvod().
	 */
	private IAvod avod;

	/**
	 * Overwritten by every dispatched request, so it only holds the id of the request currently or
	 * most recently handled.
	 */
	private String playerId = null;

	/**
	 * Passed to the Avod created in initAvod; destroy sets it to null.
	 */
	private IJsCallbacks callbacks;
	private Activity activity = null;

	/**
	 * Constructor
	 * 
	 * @param callbacks
	 * @param activity
	 */
	private AvodBridge(IJsCallbacks callbacks, Activity activity) {
		// Initialize sMethods.
		sMethods = new String[AssetFontFormat.values().length];
		// Fills the inherited sMethods array with one method name per enum constant, in
		// declaration order.
		for (int i = 0; i < AssetFontFormat.values().length; i++) {
			sMethods[i] = AssetFontFormat.values()[i].getMethodName();
		}
		this.callbacks = callbacks;
		this.activity = activity;
	}

	/**
	 * Lazily initilaizes the BridgeImplementor and returns an instance.
	 */
	public static AvodBridge getInstance(IJsCallbacks callbacks, Activity activity) {
		// The arguments are used only by the first call; later calls return the existing bridge
		// and ignore the callbacks and activity they pass.
		if (instance == null) {
			instance = new AvodBridge(callbacks, activity);
		}

		return instance;
	}

	/**
	 * Destroys the AVOD and sets the fields to null for garbage collection.
	 */
	public final void destroy() {
		// The avod is destroyed first, then the fields are cleared. If avod.destroy throws, the
		// exception is logged and the remaining assignments are skipped, so instance stays set.
		try {
			if (avod != null) {
				avod.destroy();
			}
			avod = null;
			instance = null;
			this.sMethods = null;
			this.callbacks = null;
		} catch (Exception ex) {
			Log.e(TAG, "Error while destroying IfapiAvodBridge. " + ex.getMessage());
		}
	}

	/**
	 * Initialise and set the AVOD
	 */
	public final void initAvod(
		ViewGroup leftToolbar, 
		ViewGroup rightToolbar,
		ViewGroup largeToolbar) 
	{
	    // Creates a new Avod over the three toolbars with the callbacks and activity captured at
	    // construction; until this runs, dispatchMethod rejects every request.
	    avod = new Avod(leftToolbar, rightToolbar, largeToolbar, callbacks, activity);
	}

	/** this method handles incoming calls from JavaScript */
	@Override
	protected String call(BridgeRequest request, Handler handler) {
		// Any exception from argument parsing or dispatch is logged here and the caller gets null.
		try {

			AssetFontFormat method = null;
			// Linear search using exact, case-sensitive equality; for example "ifapi.avod.play"
			// selects IFAPI_AVOD_PLAY, while "ifapi.avod.Play" matches nothing.
			for (AssetFontFormat m : AssetFontFormat.values()) {
				if (request.getMethod().equals(m.getMethodName())) {
					method = m;
					break;
				}
			}
			if (method == null) {
				Log.e(TAG, "Error: could not find method : " + request.getMethod());
				return null;
			}

			JSONObject args = null;
			// An absent or empty argument string leaves args null, which dispatchMethod rejects
			// for lacking a player_id, so every method needs at least that argument.
			if (request.getMethodArguments() != null && !request.getMethodArguments().isEmpty()) {
				args = new JSONObject(request.getMethodArguments());
			}

			return dispatchMethod(method, args, handler);
		} catch (Exception ex) {
			Log.exception(ex);
		}
		return null;
	}

	/**
	 * Returns a string for query methods and null for actions or for any request that fails
	 * validation.
	 */
	private String dispatchMethod(AssetFontFormat method, JSONObject args, Handler handler) {
		if (this.avod == null) {
			Log.e(TAG, "Error: You must initialise the mediaViewGroup before you can use the IfApi, "
				+ method.toString() + " not executed");
			return null;
		}

		// A player_id is required for every method, including those such as play or getVolume that
		// take no other argument.
		if (args == null || !args.has(PLAYER_ID)) {
			Log.e(TAG, "A player_id must be supplied to method " + method.getMethodName());
			return null;
		}
		// optString turns a non-string id into text, so a numeric player_id of 3 becomes "3".
		playerId = args.optString(PLAYER_ID);

		switch (method) {

		case IFAPI_AVOD_LOAD:
			try {
				// Only the presence of the three keys is checked. If mediaURIs or viewport is not
				// an array, optJSONArray returns null and the session gets a null list or
				// viewport.
				if (!args.has(MEDIA_URIS) || !args.has(VIEWPORT)
						|| !args.has("mediaPlayerType")) {
					Log.e(TAG, "Error: AVOD.load called with illegal arguments - not executing");
					return null;
				}

				JSONArray jsonMediaURIs = args.optJSONArray(MEDIA_URIS);
				List<String> mediaList = null;
				if (jsonMediaURIs != null) {
					mediaList = new ArrayList<String>();
					for (int i = 0; i < jsonMediaURIs.length(); i++) {
						// getString throws a JSONException when an element is not a string; the
						// catch below logs it and load is skipped.
						Log.v(TAG, "MediaURI getString in ifApiAvodBridge: " + jsonMediaURIs.getString(i));
						mediaList.add(jsonMediaURIs.getString(i));
					}
				}
				int[] viewport = null;
				JSONArray jsonViewport = args.optJSONArray(VIEWPORT);
				if (jsonViewport != null) {
					viewport = new int[jsonViewport.length()];
					for (int i = 0; i < jsonViewport.length(); i++) {
						// Each element is parsed from its text form, so 10 gives 10, but 10.5
						// throws NumberFormatException, which is not a JSONException and is logged
						// by call() instead.
						viewport[i] = Integer.valueOf(jsonViewport.get(i).toString());
					}
				}

				String mediaPlayerType = args.optString("mediaPlayerType");
				boolean autoPlayValue = args.optBoolean(AUTOPLAY, false);
				// The text "null", in any letter case, is treated the same as an absent value.
				String generic = args.optString("JSONObject", null);
				if(generic != null && generic.equalsIgnoreCase("null"))
					generic = null;
				// The soundtrack defaults to an empty string, whereas the subtitle ends up null
				// when it is absent, empty or "null".
				String soundtrack = args.optString("soundtrack_code", "");
				String subtitle = args.optString(SUBTITLE_CODE, null);
				if(subtitle != null && subtitle.equalsIgnoreCase("null"))
					subtitle = null;
				if(subtitle != null && subtitle.isEmpty())
					subtitle = null;
				
				// if we don't use PPV then the token will be empty
				String ppvToken = args.optString(PPV_TOKEN, "");

				String bookmark = args.optString(BOOKMARK, "");
				// Elements are stringified with toString, so numeric ids become decimal text; a
				// missing array gives an empty list rather than null.
				ArrayList<String> cids = new ArrayList<String>();
				JSONArray jsonCids = args.optJSONArray("cids");
				if(jsonCids != null){
					for(int i=0;i< jsonCids.length();i++) {
						cids.add((jsonCids.get(i).toString()));
					}
				}
				
				// The position defaults to "absolute" here, but to an empty string in
				// updateViewport.
				String viewportPosition = args.optString(VIEWPORT_POSITION, "absolute");
				PlayerSession session = new PlayerSession(playerId, mediaList, viewport, mediaPlayerType, autoPlayValue,
						ppvToken, generic, soundtrack, subtitle, bookmark, cids, viewportPosition);
				this.avod.load(session, handler);

			} catch (JSONException ex) {
				Log.exception(ex);
			}
			break;

		case IFAPI_AVOD_PLAY:
			avod.play(playerId);
			break;

		case IFAPI_AVOD_PAUSE:
			avod.pause(playerId);
			break;

		case IFAPI_AVOD_REMOVE:
			avod.remove(playerId);
			break;

		case IFAPI_AVOD_HIDE:
			avod.hide(playerId);
			break;

		case IFAPI_AVOD_SHOW:
			avod.show(playerId);
			break;

		case IFAPI_AVOD_STOP:
			avod.stop(playerId);
			break;

		case IFAPI_AVOD_UPADTE_VIEW_PORT:
			try {
				Log.v(TAG, "AVOD.updateViewport called..");
				// Only viewport is required; the position and scale are optional.
				if (!args.has(VIEWPORT)) {
					Log.e(TAG, "Error: AVOD.updateViewport called with illegal arguments - not executing");
					return null;
				}

				JSONArray jsonViewport = args.optJSONArray(VIEWPORT);
				int[] viewport = null;
				if (jsonViewport != null) {
					viewport = new int[jsonViewport.length()];
					for (int i = 0; i < jsonViewport.length(); i++) {
						viewport[i] = Integer.valueOf(jsonViewport.get(i).toString());
					}
				}

				String viewportPosition = args.optString(VIEWPORT_POSITION, "");
				// The scale is -1 when it is absent or not numeric.
				int viewportScale = args.optInt(VIEWPORT_SCALE, -1);
				this.avod.updateViewport(playerId, viewport, viewportPosition, viewportScale);
			} catch (JSONException ex) {
				Log.exception(ex);
			}
			break;

		case IFAPI_AVOD_CONFIGURE_GUI:
			// Unlike load, an empty string is also mapped to null here.
			String generic = args.optString("JSONObject", null);
			if(generic != null && (generic.isEmpty() || generic.equalsIgnoreCase("null")))
				generic = null;
			avod.configureGUI(playerId, generic);
			break;

		case IFAPI_AVOD_GET_DISPLAY_STATE: 
			return avod.getDisplayState(playerId);

		case IFAPI_AVOD_PLAYLIST_GET_INFO: {
			Log.w(TAG, "Getting playListInfo ");
			// A non-null result is returned as JSON array text, for example ["a","b"]; a null
			// result is logged and returned as null.
			String[] playListInfo = this.avod.playlistGetInfo(playerId);
			if (playListInfo != null) {
				// build a response object
				JSONArray jsonArray = new JSONArray();
				for (String info : playListInfo) {
					jsonArray.put(info);
					Log.w(TAG, "Getting playListInfo " + info);
				}

				return jsonArray.toString();
			} else {
				Log.e(TAG, "Error while getting playListInfo(). returned null");
				return null;
			}
		}

		case IFAPI_AVOD_PLAYLIST_GET_CURRENT_ITEM_INDEX:
			return String.valueOf(this.avod.playlistGetCurrentItemIndex(playerId));

		case IFAPI_AVOD_PLAYLIST_ADD_ITEM_BY_MEDIA_URI:
			if (!args.has(MEDIA_URIS)) {
				Log.e(TAG, "Error: AVOD.addItemByMediaURI called with illegal arguments - not executing");
				return null;
			}
			// The index is -1 when it is absent or not numeric.
			int index = args.optInt(INDEX, -1);
			
			try {
				final JSONArray mediaUrisJString = args.optJSONArray(MEDIA_URIS);
				if (mediaUrisJString != null) {
					String[] mediaUris = new String[mediaUrisJString.length()];
					for (int i = 0; i < mediaUrisJString.length(); i++) {
						// Elements are stringified with toString, so unlike load, non-string
						// entries are accepted here.
						mediaUris[i] = mediaUrisJString.get(i).toString();
					}
					this.avod.playlistAddItemByMediaURI(playerId, mediaUris, index);
				} else {
					Log.e(TAG, "Error: AVOD.addItemByMediaURI called with missing mediaURIs argument - not executing");
					return null;
				}
			} catch (org.json.JSONException ex) {
				Log.exception(ex);
			}

			break;

		case IFAPI_AVOD_PLAYLIST_REMOVE_ITEM_BY_MEDIA_URI:
			if (!args.has(METADATA_MEDIA_URI)) {
				Log.e(TAG, "Error: AVOD.playlistRemoveItemByMediaUri called with illegal arguments - not executing");
				return null;
			}
			String mediaUri = "";
			try {
				 // Only String and Integer values are converted. Any other type, such as a double,
				 // leaves mediaUri as "" and the call still goes ahead with that empty value.
				 if(args.get(METADATA_MEDIA_URI) instanceof String){
					mediaUri = args.optString(METADATA_MEDIA_URI);
				 }
				 else if(args.get(METADATA_MEDIA_URI) instanceof Integer){
					mediaUri = String.valueOf(args.optInt(METADATA_MEDIA_URI));
				 }
				 this.avod.playlistRemoveItemByMediaURI(playerId, mediaUri);
			} catch (JSONException ex) {
				Log.e(TAG, "Error: AVOD.playlistRemoveItemByMediaUri called:" + ex.getMessage());
				ex.printStackTrace();
			}
			break;

		case IFAPI_AVOD_PLAYLIST_REMOVE_ITEM_BY_INDEX:
			if (!args.has(INDEX)) {
				Log.e(TAG, "Error: AVOD.playlistRemoveItemByIndex called with illegal arguments - not executing");
				return null;
			}

			// optInt gives 0 when the value is not convertible, so a non-numeric index removes the
			// item at index 0.
			int indexToRemove = args.optInt(INDEX);
			this.avod.playlistRemoveItemByIndex(playerId, indexToRemove);
			break;

		case IFAPI_AVOD_PLAYLIST_PLAY_ITEM_BY_MEDIA_URI:
			if (!args.has(METADATA_MEDIA_URI)) {
				Log.e(TAG, "Error: AVOD.playlistPlayItemByMediaUri called with illegal arguments - not executing");
				return null;
			}
			// This reuses the mediaUri variable declared in the remove case, since both share the
			// switch's scope; it is reset before use.
			mediaUri = "";
			try {
				if(args.get(METADATA_MEDIA_URI) instanceof String){
					mediaUri = args.optString(METADATA_MEDIA_URI);
				}
				else if(args.get(METADATA_MEDIA_URI) instanceof Integer){
					mediaUri = String.valueOf(args.optInt(METADATA_MEDIA_URI));
				}
				this.avod.playlistPlayItemByMediaURI(playerId, mediaUri);
			}
			catch(JSONException ex) {
				Log.e(TAG, "Error: AVOD.playlistPlayItemByMediaUri called:" + ex.getMessage());
				ex.printStackTrace();
			}
			break;

		case IFAPI_AVOD_PLAYLIST_PLAY_ITEM_BY_INDEX:
			if (!args.has(INDEX)) {
				Log.e(TAG, "Error: AVOD.playItemByIndex called with illegal arguments - not executing");
				return null;
			}

			// As in removal, a non-numeric index becomes 0.
			int indexToPlay = args.optInt(INDEX);
			this.avod.playlistPlayItemByIndex(playerId, indexToPlay);
			break;

		case IFAPI_AVOD_PLAYLIST_PLAY_NEXT:
			this.avod.playlistPlayNext(playerId);
			break;

		case IFAPI_AVOD_PLAYLIST_PLAY_PREVIOUS:
			this.avod.playlistPlayPrevious(playerId);
			break;

		case IFAPI_AVOD_PLAYLIST_SET_REPEAT_MODE:
			if (!args.has(MODE)) {
				Log.e(TAG, "Error: AVOD.setRepeatMode() called with illegal arguments - not executing");
				return null;
			}

			// The mode text is passed on unchanged, without being checked against any set of
			// values.
			String repeat = args.optString(MODE);
			this.avod.playlistSetRepeatMode(playerId, repeat);
			break;

		case IFAPI_AVOD_PLAYLIST_GET_REPEAT_MODE: {
			return String.valueOf(this.avod.playlistGetRepeatMode(playerId));
		}

		case IFAPI_AVOD_PLAYLIST_SET_SHUFFLE_MODE:
			if (!args.has(VALUE)) {
				Log.e(TAG, "Error: AVOD.seShuffleMode() called with illegal arguments - not executing");
				return null;
			}

			// optBoolean yields false when the value cannot be read as a boolean.
			boolean shuffleValue = args.optBoolean(VALUE);
			this.avod.playlistSetShuffleMode(playerId, shuffleValue);
			break;

		case IFAPI_AVOD_PLAYLIST_GET_SHUFFLE_MODE:
			return String.valueOf(this.avod.playlistGetShuffleMode(playerId));

		case IFAPI_AVOD_GET_VOLUME:
		    // getVolume is called twice, once for the log and once for the returned value.
		    Log.v(TAG, "Volume level returned: "+this.avod.getVolume(playerId));
			return String.valueOf(this.avod.getVolume(playerId));

		case IFAPI_AVOD_SET_VOLUME: {
			if (!args.has(LEVEL)) {
				Log.e(TAG, "Error: AVOD.setVolume called with illegal arguments - not executing");
				return null;
			}

			// A non-numeric level reaches setVolume as NaN.
			double level = args.optDouble(LEVEL);
			this.avod.setVolume(playerId, level);
			break;
		}

		case IFAPI_AVOD_GET_CURRENT_TIME:
			return String.valueOf(this.avod.getCurrentTime(playerId));
			
		case IFAPI_AVOD_GET_DURATION:
			return String.valueOf(this.avod.getDuration(playerId));
			
		case IFAPI_AVOD_SEEK: {
			if (!args.has(SECONDS)) {
				Log.e(TAG, "Error: AVOD.seek called with illegal arguments - not executing");
				return null;
			}

			// optInt truncates fractions, so a seek to 12.7 seconds becomes 12.
			int seconds = args.optInt(SECONDS);
			this.avod.seek(playerId, seconds);
			break;
		}
			
		case IFAPI_AVOD_REQUEST_FULL_SCREEN:
			this.avod.requestFullScreen(playerId);
			break;

		case IFAPI_AVOD_CANCEL_FULL_SCREEN:
			this.avod.cancelFullScreen(playerId);
			break;

		case IFAPI_AVOD_GET_SOUND_TRACK:
		    return this.avod.getSoundTrack(playerId);
		    
		case IFAPI_AVOD_SET_SOUND_TRACK: {
			if (!args.has(CODE)) {
				Log.e(TAG, "Error: AVOD.setSoundTrack() called with illegal arguments - not executing");
				return null;
			}

			String soundTrackCode = args.optString(CODE);
			this.avod.setSoundTrack(playerId, soundTrackCode);
			break;
		}
			
		case IFAPI_AVOD_SUBTITE_GET_CODE:
		    return this.avod.getSubtitle(playerId);
		    
		case IFAPI_AVOD_SUBTITLE_SET_CODE: {
			if (!args.has(CODE)) {
				Log.e(TAG, "Error: AVOD.subtitleSetCode() called with illegal arguments - not executing");
				return null;
			}

			String subtitleCode = args.optString(CODE);
			// The key is known to be present, so an empty or "null" code reaches setSubtitle as
			// null.
			if(subtitleCode != null && (subtitleCode.equalsIgnoreCase("null") || subtitleCode.isEmpty()))
				subtitleCode = null;
			this.avod.setSubtitle(playerId, subtitleCode);
			break;
		}
		
		case IFAPI_AVOD_SHOW_NATIVE_CONTROLS:
		    this.avod.showNativeControls(playerId);
		    break;
		    
		case IFAPI_AVOD_HIDE_NATIVE_CONTROLS:
		    this.avod.hideNativeControls(playerId);
      	    break;
		    
		case IFAPI_AVOD_GET_BOOKMARK:
			String json = "";            
			// getBookmark is called twice. When there is no bookmark the method returns an empty
			// string rather than null.
			if(this.avod.getBookmark(playerId) != null){
				json = this.avod.getBookmark(playerId).toJsonString();
				Log.v(TAG, "getBookmark(): " + json);
			}
			
			return json;
			
		case IFAPI_AVOD_PLAYLIST_PLAY_ITEM_BY_BOOKMARK:
			// The bookmark must be a nested JSON object; a string holding JSON text yields null
			// and the request is rejected.
			JSONObject jobj = args.optJSONObject(BOOKMARK);
			if (jobj == null) {
				Log.e(TAG, "no bookmark item in json.");
				return null;
			}
			MediaPlayerV1.Bookmark bm = new MediaPlayerV1.Bookmark(jobj);
			Log.v(TAG, "bookmark: " + bm.toString());
			this.avod.playlistPlayItemByBookmark(playerId, bm);
			break;

		default:
			break;
		}

		return null;
	}

	/**
	 * reset, scaleMediaView and orientationChange forward only once initAvod has run; before that
	 * they do nothing.
	 */
	public final void reset() {
		if (avod != null) {
			avod.reset();
		}
	}

	public final void scaleMediaView(float scaleRatio) {
		if (avod != null) {
			avod.scaleMediaView(scaleRatio);
		}
	}

	public final void orientationChange() {
		if (avod != null) {
			avod.orientationChange();
		}
	}

	/**
	 * Maps each constant to the exact method name JavaScript sends; the shuffle names end in
	 * "Shuffle" rather than "ShuffleMode", and the declaration order fixes the order of sMethods.
	 */
	enum AssetFontFormat {

		IFAPI_AVOD_LOAD("ifapi.avod.load"), 
		IFAPI_AVOD_PLAY("ifapi.avod.play"), 
		IFAPI_AVOD_PAUSE("ifapi.avod.pause"), 
		IFAPI_AVOD_REMOVE("ifapi.avod.remove"), 
		IFAPI_AVOD_HIDE("ifapi.avod.hide"), 
		IFAPI_AVOD_SHOW("ifapi.avod.show"), 
		IFAPI_AVOD_STOP("ifapi.avod.stop"), 
		IFAPI_AVOD_UPADTE_VIEW_PORT("ifapi.avod.updateViewport"), 
		IFAPI_AVOD_CONFIGURE_GUI("ifapi.avod.configureGUI"),
		IFAPI_AVOD_PLAYLIST_GET_INFO("ifapi.avod.playlistGetInfo"),
		IFAPI_AVOD_PLAYLIST_GET_CURRENT_ITEM_INDEX("ifapi.avod.playlistGetCurrentItemIndex"),
		IFAPI_AVOD_PLAYLIST_ADD_ITEM_BY_MEDIA_URI("ifapi.avod.playlistAddItemByMediaURI"),
		IFAPI_AVOD_PLAYLIST_REMOVE_ITEM_BY_MEDIA_URI("ifapi.avod.playlistRemoveItemByMediaURI"),
		IFAPI_AVOD_PLAYLIST_REMOVE_ITEM_BY_INDEX("ifapi.avod.playlistRemoveItemByIndex"),
		IFAPI_AVOD_PLAYLIST_PLAY_ITEM_BY_MEDIA_URI("ifapi.avod.playlistPlayItemByMediaURI"),
		IFAPI_AVOD_PLAYLIST_PLAY_ITEM_BY_INDEX("ifapi.avod.playlistPlayItemByIndex"),
		IFAPI_AVOD_PLAYLIST_PLAY_PREVIOUS("ifapi.avod.playlistPlayPrevious"),
		IFAPI_AVOD_PLAYLIST_PLAY_NEXT("ifapi.avod.playlistPlayNext"),
		IFAPI_AVOD_PLAYLIST_SET_REPEAT_MODE("ifapi.avod.playlistSetRepeatMode"),
		IFAPI_AVOD_PLAYLIST_GET_REPEAT_MODE("ifapi.avod.playlistGetRepeatMode"),
		IFAPI_AVOD_PLAYLIST_SET_SHUFFLE_MODE("ifapi.avod.playlistSetShuffle"),
		IFAPI_AVOD_PLAYLIST_GET_SHUFFLE_MODE("ifapi.avod.playlistGetShuffle"),
		IFAPI_AVOD_GET_VOLUME("ifapi.avod.getVolume"),
		IFAPI_AVOD_SET_VOLUME("ifapi.avod.setVolume"),
		IFAPI_AVOD_GET_CURRENT_TIME("ifapi.avod.getCurrentTime"),
		IFAPI_AVOD_GET_DURATION("ifapi.avod.getDuration"),
		IFAPI_AVOD_SEEK("ifapi.avod.seek"),
		IFAPI_AVOD_REQUEST_FULL_SCREEN("ifapi.avod.requestFullScreen"),
		IFAPI_AVOD_CANCEL_FULL_SCREEN("ifapi.avod.cancelFullScreen"),
		IFAPI_AVOD_GET_DISPLAY_STATE("ifapi.avod.getDisplayState"),
		IFAPI_AVOD_GET_SOUND_TRACK("ifapi.avod.getSoundtrack"),
		IFAPI_AVOD_SET_SOUND_TRACK("ifapi.avod.setSoundtrack"),
		IFAPI_AVOD_SUBTITE_GET_CODE("ifapi.avod.subtitleGetCode"),
		IFAPI_AVOD_SUBTITLE_SET_CODE("ifapi.avod.subtitleSetCode"),
		IFAPI_AVOD_SHOW_NATIVE_CONTROLS("ifapi.avod.showNativeControls"),
		IFAPI_AVOD_HIDE_NATIVE_CONTROLS("ifapi.avod.hideNativeControls"),
		IFAPI_AVOD_PLAYLIST_PLAY_ITEM_BY_BOOKMARK("ifapi.avod.playlistPlayItemByBookmark"),
		IFAPI_AVOD_GET_BOOKMARK("ifapi.avod.getBookmark");

		AssetFontFormat(String methodName) {
			mMethodName = methodName;
		}

		private String mMethodName;

		public final String getMethodName() {
			return mMethodName;
		}
	}

	/**
	 * Ignored when no avod has been initialised.
	 */
	public final void setVideoFullScreenMode(VideoFullScreenOrientationMode orientationMode) {
		if (avod != null) {
			avod.setVideoFullScreenMode(orientationMode);
		}
	}
}
