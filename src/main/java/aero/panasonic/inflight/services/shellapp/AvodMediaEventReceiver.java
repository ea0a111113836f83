/*
 * Turns media-player broadcast intents into JavaScript-facing events for one shared Avod instance.
 * onReceive reads the event name, player id and event-data bundle from the intent, and drops ids
 * not present in avod.players. For each recognized event it forwards the name through
 * avod.jsCallbacks.onDispatchEvent, with a JSONObject payload when the event carries data. Several
 * branches also change Avod state: a deferred seek is retried on PLAYING, a pending viewport is
 * applied on READY, and subtitle and soundtrack maps are cached on LOADED_META_DATA. For "vod" and
 * "tv" content the orientation is adjusted, and REMOVE tears the player down, unregisters
 * avod.mediaEventReceiver once no players remain and starts a queued load.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.InFlightIntentExtras;
import aero.panasonic.inflight.services.mediaplayer.MediaPlayerFullScreenType;
import aero.panasonic.inflight.services.mediaplayer.MediaPlayerV1ErrorCodes;
import aero.panasonic.inflight.services.mediaplayer.MediaPlayerV1Events;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.SortedMediaMetaData;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to Service and/or Player events
 */
final class AvodMediaEventReceiver extends BroadcastReceiver {
    /**
     * The Avod whose fields this receiver reads and writes; the receiver keeps no state of its
     * own, so every flag and map it touches lives here.
     */
    final Avod avod;

    /**
     * Binds the receiver to the Avod it reports to; registration with LocalBroadcastManager is
     * done elsewhere, and only the REMOVE branch below unregisters it.
     */
    AvodMediaEventReceiver(final Avod avod) {
        super();
        this.avod = avod;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String eventName = intent.getStringExtra(InFlightIntentExtras.EVENT_NAME.getKeyName());
        final String intentId = intent.getStringExtra(InFlightIntentExtras.SERVICE_INSTANCE_ID.getKeyName());
        // Stored before the player-id filter, so an event for an unknown player still replaces
        // avod.eventData; the repeat-mode, shuffle, subtitle and soundtrack branches read this
        // field rather than the intent.
        avod.eventData = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
        Log.i(Avod.logTag, "SDK Event in ShellApp Received " + String.valueOf(eventName));
        Log.i(Avod.logTag, "SDK Intent Id in ShellApp Received " + String.valueOf(intentId));
        // Only ids currently in avod.players are handled; once REMOVE deletes an id, later events
        // for that id stop here.
        if (!avod.players.keySet().contains(intentId)){
            // Received a event which doesn't belong to Media playing instances.
            return;
        }
        // Each branch compares the exact event name with the enum's string form; a name matching
        // none of them falls through and nothing is dispatched.
        if (eventName.equals(MediaPlayerV1Events.PAUSE.toString())) {
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
        } else if (eventName.equals(MediaPlayerV1Events.PLAYING.toString())) {
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
            // A seek recorded as failed for this player is re-sent with the stored position once
            // the player reports PLAYING; the flag is cleared first, so a later PLAYING does not
            // repeat the seek unless the flag is set again.
            if (avod.seekFailed && intentId.equalsIgnoreCase(avod.seekPlayerId)) {
                avod.seekFailed = false;
                Log.v(Avod.logTag, "Calling pending seek() api. Playerid: " + avod.seekPlayerId + ", seekTime: " + avod.seekPosition);
                avod.seek(avod.seekPlayerId, avod.seekPosition);
            }
        } else if (eventName.equals(MediaPlayerV1Events.SEEKING.toString())) {
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
        } else if (eventName.equals(MediaPlayerV1Events.SEEKED.toString())) {
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
        } else if (eventName.equals(MediaPlayerV1Events.SEEK_COMPLETE.toString())) {
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
        } else if (eventName.equals(MediaPlayerV1Events.STALLED.toString())) {
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
        } else if (eventName.equals(MediaPlayerV1Events.DURATION_CHANGE.toString())) {
            // Bundle.getLong yields 0 when the key is absent, so a missing duration reaches
            // JavaScript as 0 rather than being omitted.
            avod.eventData = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
            final JSONObject obj = new JSONObject();
            try {
                obj.put(InFlightIntentExtras.DURATION.getKeyName(),
                        avod.eventData.getLong(InFlightIntentExtras.DURATION.getKeyName()));
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, obj);
        } else if (eventName.equals(MediaPlayerV1Events.TIME_UPDATE.toString())) {
            avod.eventData = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
            final JSONObject obj = new JSONObject();
            try {
                // Payload holds one long under the CURRENT_TIME key, read from the bundle with the
                // same 0 default as the duration.
                obj.put(InFlightIntentExtras.CURRENT_TIME.getKeyName(),
                        avod.eventData.getLong(InFlightIntentExtras.CURRENT_TIME.getKeyName()));
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, obj);
        } else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_CHANGE.toString())) {
            avod.eventData = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
            // The list is copied into an array and then into a JSONArray in the same order, so a
            // playlist ["a","b"] arrives as {PLAYLIST: ["a","b"]}.
            final ArrayList<String> playlist =
                    avod.eventData.getStringArrayList(InFlightIntentExtras.PLAYLIST.getKeyName());
            final String[] playlistInfo = new String[playlist.size()];
            for(int i = 0; i < playlist.size(); i++){
                playlistInfo[i] = playlist.get(i);
            }
            Log.v(Avod.logTag, "PlaylistInfo size: " + playlistInfo.length);
            final JSONArray jsonArray = new JSONArray();
            for (final String name: playlistInfo) {
                jsonArray.put(name);
            }
            final JSONObject obj = new JSONObject();
            try {
                obj.put(InFlightIntentExtras.PLAYLIST.getKeyName(), jsonArray);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, obj);
        } else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_END.toString())) {
            // For "vod" or "tv" content the app state and the orientation lock are reset before
            // JavaScript sees PLAYLIST_END; other content types only get the event.
            if (avod.mediaItems.get(intentId).getContentId().equalsIgnoreCase("vod") ||
                    avod.mediaItems.get(intentId).getContentId().equalsIgnoreCase("tv")) {
                avod.changeToAPPStateWhenPlayingFinish(intentId);
                avod.changeOrientationAllowedWhenPlayingFinish(false);
            }
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
        } else if (eventName.equals(MediaPlayerV1Events.READY.toString())) {
            // Orientation is unlocked for the ready content before the event is dispatched.
            avod.changeOrientationAllowedWhenContentReady();
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
            // Apply the pending viewport once the player is ready
            if (avod.viewportPending && avod.viewportPlayerId.equalsIgnoreCase(intentId) &&
                    avod.pendingViewport != null) {
                // The flag is cleared before updateViewport runs, and the viewport is applied only
                // when it was queued for this same player (case-insensitive) and is non-null.
                avod.viewportPending = false;
                avod.updateViewport(intentId, avod.pendingViewport,
                        Avod.ViewportPosition.getViewportPosition(avod.pendingViewportPosition),
                        avod.pendingIndex);
            }

        } else if (eventName.equals(MediaPlayerV1Events.STOP.toString())) {
            // STOP follows the same "vod"/"tv" reset as PLAYLIST_END, again before dispatching.
            if (avod.mediaItems.get(intentId).getContentId().equalsIgnoreCase("vod") ||
                    avod.mediaItems.get(intentId).getContentId().equalsIgnoreCase("tv")) {
                avod.changeToAPPStateWhenPlayingFinish(intentId);
                avod.changeOrientationAllowedWhenPlayingFinish(false);
            }

            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
        } else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_INDEX_CHANGE.toString())) {
            avod.eventData = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
            // Bundle.getInt gives 0 when CURRENT_INDEX is missing, so index 0 cannot be told apart
            // from an absent value.
            final Integer currentIndex =
                    avod.eventData.getInt(InFlightIntentExtras.CURRENT_INDEX.getKeyName());
            Log.v(Avod.logTag, "Current index:" + currentIndex.toString());
            final JSONObject obj = new JSONObject();
            try {
                obj.put(InFlightIntentExtras.CURRENT_INDEX.getKeyName(), currentIndex);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, obj);
        } else if (eventName.equals(MediaPlayerV1Events.ERROR.toString())) {
            // The code is read straight from the intent's bundle; it is logged after its
            // description text and sent as {ERROR_WARNING_CODE: code}.
            final int errorCode = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName())
                    .getInt(InFlightIntentExtras.ERROR_WARNING_CODE.getKeyName());
            Log.v(Avod.logTag, MediaPlayerV1ErrorCodes.getDescription(errorCode) + errorCode);
            final JSONObject obj = new JSONObject();
            try {
                obj.put(InFlightIntentExtras.ERROR_WARNING_CODE.getKeyName(), errorCode);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, obj);

            // After an error, "vod" and "tv" content only has its orientation lock reset; unlike
            // STOP, the app state is left unchanged.
            if (avod.mediaItems.get(intentId).getContentId().equalsIgnoreCase("vod") ||
                    avod.mediaItems.get(intentId).getContentId().equalsIgnoreCase("tv")) {
                avod.changeOrientationAllowedWhenPlayingFinish(false);
            }

        } else if (eventName.equals(MediaPlayerV1Events.WARNING.toString())) {
            // A warning uses the same payload shape as an error but changes no orientation or app
            // state.
            final int errorCode = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName())
                    .getInt(InFlightIntentExtras.ERROR_WARNING_CODE.getKeyName());
            Log.v(Avod.logTag, MediaPlayerV1ErrorCodes.getDescription(errorCode) + errorCode);
            final JSONObject obj = new JSONObject();
            try {
                obj.put(InFlightIntentExtras.ERROR_WARNING_CODE.getKeyName(), errorCode);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, obj);
        } else if (eventName.equals(MediaPlayerV1Events.LOAD_START.toString())) {
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
        } else if (eventName.equals(MediaPlayerV1Events.LOADED_DATA.toString())) {
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
        } else if (eventName.equals(MediaPlayerV1Events.LOADED_META_DATA.toString())) {
            // JavaScript is notified first; the subtitle and soundtrack maps are cached afterward,
            // keyed by player id.
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
            final Bundle playerMetaData = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
            if (playerMetaData != null) {
                // The metadata is stored under the "internal1" parcelable key; when it or the
                // bundle is missing, nothing is cached.
                final SortedMediaMetaData sortedMediaMetaData = playerMetaData.getParcelable("internal1");
                if (sortedMediaMetaData != null) {
                    final LinkedHashMap<String, String> subtitleList =
                            (LinkedHashMap<String, String>) sortedMediaMetaData.getMetaDataSubtitle();
                    if (subtitleList != null) {
                        // The cast keeps the LinkedHashMap insertion order of the entries; a null
                        // list leaves any entry already cached for this player unchanged.
                        avod.subtitleLists.put(intentId, subtitleList);
                    }
                    final LinkedHashMap<String, String> soundtrackList =
                            (LinkedHashMap<String, String>) sortedMediaMetaData.getMetaDataSoundTrack();
                    if (soundtrackList != null) {
                        avod.soundtrackLists.put(intentId, soundtrackList);
                    }
                }
            }
        } else if (eventName.equals(MediaPlayerV1Events.CAN_PLAY.toString())) {
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
        } else if (eventName.equals(MediaPlayerV1Events.PLAY.toString())) {
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
        } else if (eventName.equals(MediaPlayerV1Events.WAITING.toString())) {
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
        } else if (eventName.equals(MediaPlayerV1Events.BUFFERING.toString())) {
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
        } else if (eventName.equals(MediaPlayerV1Events.EMPTIED.toString())) {
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
        } else if (eventName.equals(MediaPlayerV1Events.FULL_SCREEN_CHANGE.toString())) {
            final Bundle data = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
            Log.i(Avod.logTag, "Player id and player type: " + intentId + " , " + avod.mediaItems.get(intentId).getContentId());
            // The display state is matched case-insensitively against the FULL_SCREEN and NORMAL
            // types; any other value is only forwarded to JavaScript.
            final String displayState = data.getString(InFlightIntentExtras.DISPLAY_STATE.getKeyName());
            if (displayState.equalsIgnoreCase(MediaPlayerFullScreenType.FULL_SCREEN.getScreenType())) {
                if (avod.mediaItems.get(intentId).getContentId().equalsIgnoreCase("vod") ||
                        avod.mediaItems.get(intentId).getContentId().equalsIgnoreCase("tv")) {
                    Log.i(Avod.logTag, "change oreination after requestFullScreen()");
                    // Entering full screen with "vod" or "tv" content switches to the full-screen
                    // orientation and passes true; returning to NORMAL passes false.
                    avod.changeToFullScreenOrientation();
                    avod.changeOrientationAllowedWhenPlayingFinish(true);
                }
            } else if (displayState.equalsIgnoreCase(MediaPlayerFullScreenType.NORMAL.getScreenType())) {
                if (avod.mediaItems.get(intentId).getContentId().equalsIgnoreCase("vod") ||
                        avod.mediaItems.get(intentId).getContentId().equalsIgnoreCase("tv")) {
                    avod.changeOrientationAllowedWhenPlayingFinish(false);
                }
            }
            final JSONObject obj = new JSONObject();
            try {
                obj.put(InFlightIntentExtras.DISPLAY_STATE.getKeyName(), displayState);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, obj);
        } else if (eventName.equals(MediaPlayerV1Events.REMOVE.toString())) {
            // REMOVE runs in this order: dispatch, "vod"/"tv" state reset, listener cleanup,
            // removal from players, then teardown when empty, orientation restore, and finally any
            // queued load.
            Log.v(Avod.logTag, "MediaPlayerV1Events.REMOVE");

            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);

            if (avod.mediaItems.get(intentId).getContentId().equalsIgnoreCase("vod") ||
                    avod.mediaItems.get(intentId).getContentId().equalsIgnoreCase("tv")) {
                avod.changeToAPPStateWhenPlayingFinish(intentId);
                avod.changeOrientationAllowedWhenPlayingFinish(false);
            }

            if (avod.skinView != null) {
                avod.skinView.unregisterListeners();
            }
            // Deleting the id here makes the filter at the top drop any later events for this
            // player, and clears the removal-in-progress flag.
            avod.players.remove(intentId);
            avod.removing = false;

            // The receiver is unregistered and the native views removed only when the last player
            // is gone; while other players remain it keeps listening.
            if (avod.players.isEmpty()) {
                // Stop listening for player events
                Log.d(Avod.logTag, "Unregistering listener ");
                LocalBroadcastManager.getInstance(avod.activity)
                        .unregisterReceiver(avod.mediaEventReceiver);
                avod.receiverRegistered = false;

                avod.removeNativeViews();
            }
            avod.restoreOrientationSettings();

            // A load deferred until REMOVE runs now; it needs a session stored under
            // pendingPlayerId, and pendingPlayerId is reset to "" only when that session was
            // found.
            if (avod.loadPending) {
                Log.d(Avod.logTag, "Executing load after REMOVE event: "
                        + avod.pendingPlayerId);
                avod.hideVirtualKeyboardIfVisible();
                if (avod.mediaItems.get(avod.pendingPlayerId) != null) {
                    // Taken into a final local before posting, so resetting pendingPlayerId just
                    // below cannot change which session the posted load uses.
                    final PlayerSession playerSession =
                            avod.mediaItems.get(avod.pendingPlayerId);
                    if (avod.callbackHandler != null) {
                        // With a callback handler the load is posted to that handler's queue;
                        // without one it runs at once on the receiving thread.
                        avod.callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                avod.load(playerSession, avod.callbackHandler);
                            }
                        });
                    } else {
                        avod.load(playerSession, avod.callbackHandler);
                    }
                    avod.pendingPlayerId = "";
                }
            }
        } else if (eventName.equals(MediaPlayerV1Events.VOLUME_CHANGE.toString())) {
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
        } else if (eventName.equals(MediaPlayerV1Events.ENDED.toString())) {
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
        } else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_REPEAT_MODE_CHANGE.toString())) {
            // Reads avod.eventData, which was set from this intent at the top of onReceive; a
            // missing key yields mode 0.
            final int playlistRepeatMode =
                    avod.eventData.getInt(InFlightIntentExtras.REPEAT_MODE.getKeyName());
            final JSONObject obj = new JSONObject();
            try {
                obj.put(InFlightIntentExtras.REPEAT_MODE.getKeyName(), playlistRepeatMode);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, obj);
        } else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_SHUFFLE_MODE_CHANGE.toString())) {
            // A missing SHUFFLE_MODE key reads as false.
            final boolean isShuffleOn =
                    avod.eventData.getBoolean(InFlightIntentExtras.SHUFFLE_MODE.getKeyName());
            final JSONObject obj = new JSONObject();
            try {
                obj.put(InFlightIntentExtras.SHUFFLE_MODE.getKeyName(), isShuffleOn);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, obj);
        } else if (eventName.equals(MediaPlayerV1Events.SUBTITLE_CHANGE.toString())) {
            // The subtitle string may be null; JSONObject.put with a null value removes the key,
            // so the payload would then be empty.
            final String Subtitle_Value =
                    avod.eventData.getString(InFlightIntentExtras.EVENT_DATA_MEDIA_SUBTITLE.getKeyName());
            final JSONObject obj = new JSONObject();
            try {
                obj.put(InFlightIntentExtras.EVENT_DATA_MEDIA_SUBTITLE.getKeyName(), Subtitle_Value);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, obj);
        } else if (eventName.equals(MediaPlayerV1Events.SOUNDTRACK_CHANGE.toString())) {
            // The soundtrack payload behaves like the subtitle one, including the empty payload
            // when the value is null.
            final String SoundTrack_Value =
                    avod.eventData.getString(InFlightIntentExtras.EVENT_DATA_MEDIA_SOUNDTRACK.getKeyName());
            final JSONObject obj = new JSONObject();
            try {
                obj.put(InFlightIntentExtras.EVENT_DATA_MEDIA_SOUNDTRACK.getKeyName(), SoundTrack_Value);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, obj);
        } else if (eventName.equals(MediaPlayerV1Events.CAN_SEEK.toString())) {
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, null);
        } else if (eventName.equals(MediaPlayerV1Events.SEEK_DELAY_CHANGE.toString())) {
            // The delay is read from the SEEK_RANGE_INFO key but sent to JavaScript under the
            // literal key "delay".
            final long seekDelay = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName())
                    .getLong(InFlightIntentExtras.SEEK_RANGE_INFO.getKeyName());

            Log.v(Avod.logTag, "delay: " + String.valueOf(seekDelay));

            final JSONObject obj = new JSONObject();
            try {
                obj.put("delay", seekDelay);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            avod.jsCallbacks.onDispatchEvent(intentId, eventName, obj);
        }
    }
}
