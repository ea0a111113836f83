/*
 * Parses one JSON bridge message into a request holding the method name, its raw argument string,
 * a uid and the web view it came from; parse returns null when the text is not valid JSON or lacks
 * "method", and callers such as IfApiBridge2 read the result through the getters.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

class BridgeRequest {
  private String      method;
  private String      methodArguments;
  private String      uid;
  private BridgeWebView webView;
  private boolean     webviewObject;

  public static BridgeRequest parse(String jString, BridgeWebView webView) {
    BridgeRequest br = new BridgeRequest();
    br.webView = webView;

    try {

      JSONObject jsonObject = new JSONObject(jString);
      br.method = jsonObject.getString("method");
      // optString gives an empty string for a missing key, so after a successful parse the
      // arguments and uid are empty rather than null.
      br.methodArguments = jsonObject.optString("method_arguments");
      br.uid = jsonObject.optString("uid");
      br.webviewObject = jsonObject.optBoolean("webview_object");
    } catch (JSONException e) {
      Log.exception(e);
      return null;
    }

    return br;
  }

  public BridgeWebView getWebView() {
    return webView;
  }

  public String getMethod() {
    return method;
  }

  public String getMethodArguments() {
    return methodArguments;
  }

  public String getUid() {
    return uid;
  }
}
