/*
 * Turns the JSON string sent from JavaScript into the target method name, a raw argument string, a
 * uid and a webview flag, together with the PacWebView the call came from. The parse factory fills
 * these fields, and bridge implementors read the method, arguments and view through the final
 * getters.
 */
package aero.panasonic.inflight.services.jsbridgeinterface;

import aero.panasonic.inflight.services.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/** A class that represents a call from JavaScript to the Android application in Java. */
class BridgeCall {

    public static BridgeCall parse(String rawUrlCall, PacWebView view ) {

        BridgeCall info = new BridgeCall();

        info.view = view;

        try {

            // Only "method" is required, because getString throws when it is absent; that logs the
            // error and makes parse return null. The other keys fall back to an empty string or
            // false.
            JSONObject data = new JSONObject(rawUrlCall);

            info.method = data.getString("method");
            info.methodArguments = data.optString("method_arguments");
            info.uid = data.optString("uid");
            info.webviewObject = data.optBoolean("webview_object");

        } catch (JSONException e) {
            Log.exception(e);
            return null;
        }

        return info;
    }

    private String method;

    private String methodArguments;

    private String uid;

    private boolean webviewObject;

    private PacWebView view;

    public final String getMethod() {
        return method;
    }

    public final String getMethodArguments() {
        return methodArguments;
    }

    public final PacWebView getView() {
        return view;
    }
}
