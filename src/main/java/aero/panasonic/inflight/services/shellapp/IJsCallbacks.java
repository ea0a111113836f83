package aero.panasonic.inflight.services.shellapp;

import org.json.JSONObject;

/** What the app sends back to the portal page: callbacks, events, links and the wake-up. */
interface IJsCallbacks {

    void onCallback(String callbackId, String data);

    void onDispatchEvent(String playerId, String eventName, JSONObject data);

    void onDispatchEvent(String eventName, JSONObject data);

    void loadHyperlinkUrl(String url);

    void onAppWakeUp();
}
