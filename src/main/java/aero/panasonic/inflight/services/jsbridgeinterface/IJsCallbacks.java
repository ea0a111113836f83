package aero.panasonic.inflight.services.jsbridgeinterface;

import org.json.JSONObject;

/** What the app sends back to the page of a PacWebView: callbacks, events, links and the wake-up. */
interface IJsCallbacks {

    void onCallback(String methodName, String eventObject);

    void onDispatchEvent(String eventType, String eventData, JSONObject jsonObject);

    void onDispatchEvent(String eventType, JSONObject jsonObject);

    void loadHyperlinkUrl(String url);

    void onAppWakeUp();
}
