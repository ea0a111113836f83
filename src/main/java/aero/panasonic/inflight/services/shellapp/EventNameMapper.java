/*
 * Turns a short media player or system event name into the name published to web content. The name
 * is compared case-insensitively against the enum constants in order, and the first match wins.
 * Media player names get a "MEDIA_PLAYER_" prefix, sometimes with a past-tense suffix or a fixed
 * replacement. The four system events and wakeup map to fixed "inflight.app." names, which
 * IfApiImpl.hasEventSupport reports as supported. Any name that matches nothing still gets the
 * media player prefix, so the method only returns null if a branch itself yields null.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.mediaplayer.MediaPlayerV1Events;
import aero.panasonic.inflight.services.systemevents.SystemV1Events;

final class EventNameMapper {
	/**
	 * These namespaced names are the values returned for system events and must stay in step with
	 * the names accepted by IfApiImpl.hasEventSupport.
	 */
	private static String NETWORK_CONNECTION_EVENT = "inflight.app.network_connection";
	private static String DECOMPRESSION_EVENT = "inflight.app.decompression";
	private static String WEIGHT_ON_WHEELS_EVENT = "inflight.app.weight_on_wheels";
	private static String PA_STATE_EVENT = "inflight.app.pa_state";
	private static String WAKEUP_EVENT = "inflight.app.wakeup";
	
	// Maps a simple media player or system event name to its namespaced event name.
	
	public static String toPlayerEventName( String eventName )
	{
		// A null eventName throws a NullPointerException at the first comparison, because every
		// branch calls equalsIgnoreCase on it.
		String ret = null;
		if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.READY.toString() ) )
		{
			// The caller's text is appended, not the enum's, so the result keeps the input's case;
			// "ready" gives "MEDIA_PLAYER_ready".
			ret = "MEDIA_PLAYER_" + eventName;
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.LOAD_START.toString() ) )
		{
			// A suffix turns the name into past tense; an input of "LOAD_START" becomes
			// "MEDIA_PLAYER_LOAD_STARTED".
			ret = "MEDIA_PLAYER_" + eventName + "ED";
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.PLAY.toString() ) )
		{
			// PLAY is replaced with a fixed name rather than suffixed, so the input text does not
			// appear in the result.
			ret = "MEDIA_PLAYER_" + "SET_TO_PLAY";
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.PLAYING.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName;
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.STOP.toString() ) )
		{
			// "PED" doubles the final consonant, so an input of "STOP" gives
			// "MEDIA_PLAYER_STOPPED".
			ret = "MEDIA_PLAYER_" + eventName + "PED";
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.PAUSE.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName + "D";
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.SEEKING.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName;
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.SEEKED.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName;
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.SEEK_COMPLETE.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName;
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.STALLED.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName;
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.ERROR.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName;
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.DURATION_CHANGE.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName + "D";
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.CAN_PLAY.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName;
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.WAITING.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName;
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.WARNING.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName;
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.PLAYING.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName;
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.BUFFERING.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName;
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.EMPTIED.toString() ) )
		{

			// EMPTIED gets an extra "BUFFER_" segment after the prefix, so "EMPTIED" gives
			// "MEDIA_PLAYER_BUFFER_EMPTIED".
			ret = "MEDIA_PLAYER_" + "BUFFER_" + eventName;
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.LOADED_META_DATA.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName;
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.LOADED_DATA.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName;
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.TIME_UPDATE.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName;
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.FULL_SCREEN_CHANGE.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName;
		}
	
		// PLAYLIST EVENTS
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.PLAYLIST_INDEX_CHANGE.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName;
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.PLAYLIST_CHANGE.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName;
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.PLAYLIST_END.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName + "ED";
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.REMOVE.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName + "D";
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.VOLUME_CHANGE.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName + "D";
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.STALLED.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName;
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.ENDED.toString() ) )
		{
			// ENDED is replaced with the fixed name END_OF_STREAM, which is separate from
			// PLAYLIST_END.
			ret = "MEDIA_PLAYER_" + "END_OF_STREAM";
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.PLAYLIST_REPEAT_MODE_CHANGE.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName + "D";
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.PLAYLIST_SHUFFLE_MODE_CHANGE.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName + "D";
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.SOUNDTRACK_CHANGE.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName + "D";
		}
		else if ( eventName.equalsIgnoreCase( MediaPlayerV1Events.SUBTITLE_CHANGE.toString() ) )
		{
			ret = "MEDIA_PLAYER_" + eventName + "D";
		}
		// System Events below
		else if ( eventName.equalsIgnoreCase( SystemV1Events.PA.toString() ) )
		{
			// From here on the system events return the shared namespaced constants and ignore the
			// caller's text and case.
			ret = PA_STATE_EVENT;
		}
		else if ( eventName.equalsIgnoreCase( SystemV1Events.DECOMPRESSION.toString() ) )
		{
			ret = DECOMPRESSION_EVENT;
		}
		else if ( eventName.equalsIgnoreCase( SystemV1Events.LOCAL_NETWORK_AVAILABILITY.toString() ) )
		{
			ret = NETWORK_CONNECTION_EVENT;
		}
		else if ( eventName.equalsIgnoreCase( SystemV1Events.WEIGHT_ON_WHEELS.toString() ) )
		{
			ret = WEIGHT_ON_WHEELS_EVENT;
		}
		else if ( eventName.equalsIgnoreCase( WAKEUP_EVENT ) )
		{
			ret = WAKEUP_EVENT;
		}
		else
		{
			// Any other name is treated as a media player event
			ret = "MEDIA_PLAYER_" + eventName;
		}
		
		return ret;
	}
}
