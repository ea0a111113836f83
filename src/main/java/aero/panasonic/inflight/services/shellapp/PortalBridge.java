/*
 * Receives notifications from portal web content and rebroadcasts them as shell app events. Every
 * notification is first sent as PORTAL_NOTIFICATION with the message and value in a bundle. A
 * second broadcast with the same bundle follows: PORTAL_EXIT or PORTAL_VERSION for the two known
 * messages, or otherwise an event named by the raw message text.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.InFlightIntentExtras;
import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

final class PortalBridge implements IPortal{
  
  private Context mContext;
  
  PortalBridge(Context context)
  {
    mContext = context;
  }
  
  @JavascriptInterface
  @Override
  public void notification( final String message, final String value) {
    Log.i("PORTAL", "notification recieved. message: " + message + ", value: " + value);
    // prepare event
    Bundle eventData = new Bundle();
    eventData.putString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_MESSAGE.getKeyName(),
                        message);
    eventData.putString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_VALUE.getKeyName(), value);

    // The generic event goes out before the message is inspected, so a null message still produces
    // this broadcast and then throws at the comparison below.
    ShellAppEventSender.broadcastEvent(ShellAppV1Events.PORTAL_NOTIFICATION.name(), eventData, mContext);
    // Broadcast an exit event
    if (message.equalsIgnoreCase(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_MESSAGE_EXIT.getKeyName())) {
	Log.d("PORTAL", "Received portal notification: exit, value: " + value);
	ShellAppEventSender.broadcastEvent(ShellAppV1Events.PORTAL_EXIT.name(), eventData, mContext);
	    
    } else if (message.equalsIgnoreCase(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_MESSAGE_VERSION.getKeyName())) {
	Log.d("PORTAL", "Received portal version: " + value);
	ShellAppEventSender.broadcastEvent(ShellAppV1Events.PORTAL_VERSION.name(), eventData, mContext);
    }
    else {
      // Unknown messages are broadcast under their own text as the event name, so the portal can
      // raise arbitrary event names.
      ShellAppEventSender.broadcastEvent(message, eventData, mContext);
    }
  
  }
  
}
