/*
 * Sends a shell app event as a local broadcast: the event name and its data bundle go in as extras
 * on an intent with the shell app event action.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.InFlightIntentActions;
import aero.panasonic.inflight.services.InFlightIntentExtras;
import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

class ShellAppEventSender {
	private static final String TAG = "\uff9e";

	public static void broadcastEvent(String eventName, Bundle eventData, Context _context) {

		Intent intent = new Intent();
		intent.setAction(InFlightIntentActions.ACTION_SHELLAPP_EVENT.getIntentAction());
		intent.putExtra(InFlightIntentExtras.EVENT_NAME.getKeyName(), eventName);
		intent.putExtra(InFlightIntentExtras.EVENT_DATA.getKeyName(), eventData);
		
		// With a null context the intent is dropped: nothing is sent or logged.
		if (_context != null) {
			// Reads the extra under the literal key "eventName", so the log shows null unless
			// EVENT_NAME uses that key.
			Log.i(TAG, "Broadcast " + intent.getStringExtra("eventName"));
			LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
		}
	}
}
