/*
 * Dispatches bridge calls from web content to the popup API. A single instance lists the method
 * names it serves in sMethods. call looks up the request's method name, parses its JSON arguments
 * and passes them to an IfApiImpl. setPopupViewGroup must run before any call; until then every
 * call logs an error and returns null. reset clears the popups, and destroy drops the instance so
 * the next getInstance builds a new one with no popup API.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import org.json.JSONObject;

class IfApiBridge2 extends BaseBridgeImplementor {
  private static final String TAG = "\u02be";
  private static IfApiBridge2 sInstance;
  private IIfApi              popupApi;
  private Context             mContext;

  private IfApiBridge2(Context context) {
    // sMethods is filled in enum declaration order with the public names, for example
    // "ifapi.openPopup", that this bridge claims.
    sMethods = new String[IfMethod.values().length];
    for (int i = 0; i < IfMethod.values().length; i++) {
      sMethods[i] = IfMethod.values()[i].getMethodName();
    }
    mContext = context;
  }

  /**
   * The context from the first call is kept; later contexts are ignored until destroy clears the
   * instance.
   */
  public static IfApiBridge2 getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new IfApiBridge2(context);
    }
    return sInstance;
  }

  /**
   * Returns the method's result as a string, or null for closePopup, unknown methods, bad
   * arguments, a missing popup API, or any exception, including a JSON parse failure of the
   * arguments.
   */
  @Override
  protected String call(BridgeRequest req, Handler responseHandler) {
    try {
      // get the correct method from request
      IfMethod correctMethod = null;
      // The name is matched exactly and case-sensitively, so "ifapi.openpopup" is rejected as
      // unknown.
      for (IfMethod method : IfMethod.values()) {
        if (req.getMethod().equals(method.getMethodName())) {
          correctMethod = method;
          break;
        }
      }
      // execute the correct command
      if (correctMethod != null) {
        JSONObject args;
        // Empty or missing arguments become null, and each case below then checks for null before
        // reading keys.
        if (req.getMethodArguments() != null && !req.getMethodArguments().isEmpty()) {
          args = new JSONObject(req.getMethodArguments());
        } else {
          args = null;
        }
        String uid = req.getUid();
        BridgeWebView webView = req.getWebView();

        // popupApi must be set before any method can run
        if (popupApi == null) {
          Log.e(TAG, "Error: You must initialise the popupViewGroup before you can use the IfApi, " + correctMethod
              + " not executed");
          return null;
        }

        switch (correctMethod) {
          case CLOSE_POPUP:
            // close the popup. NB. this is side effecty code
            popupApi.closePopup(req.getWebView());
            return null;
          case EVENT_SUPPORT:
            if (args != null && args.has("event")) {
              String event = args.optString("event");
              // The boolean is returned as the text "true" or "false" for the web side.
              return String.valueOf(popupApi.hasEventSupport(event));
            } else {
              Log.e(TAG, "Error: hasEventSupport called with illegal arguments - not executing");
            }
            return null;
          case FEATURE_SUPPORT:
            if (args != null && args.has("name")) {
              String name = args.optString("name", "");
              return String.valueOf(popupApi.hasFeatureSupport(name));
            } else {
              Log.e(TAG, "Error: hasFeatureSupport called with illegal arguments - not executing");
            }
            return null;
          case OPEN_POPUP:
            if (args != null && args.has("url")) {
              String url = args.optString("url");
              // Position defaults to 0,0, and size defaults to -1, which IfApiImpl treats as full
              // screen only when both width and height are negative.
              int positionX = args.optInt("x", 0);
              int positionY = args.optInt("y", 0);
              int width = args.optInt("width", -1);
              int height = args.optInt("height", -1);
              // The uid and the calling web view are passed so the new popup can be linked back to
              // its opener.
              return popupApi.openPopup(url, width, height, positionX, positionY, uid, webView);
            } else {
              Log.e(TAG, "Error: OpenPupup called with illegal arguments - not executing");
            }
            return null;
          default:
            return null;
        }
      } else {
        Log.e(TAG, "Error: could not find method : " + req.getMethod());
      }
    } catch (Exception e) {
      Log.exception(e);
    }
    return null;
  }

  public final void setPopupViewGroup(ViewGroup relativeLayout) {
    // Each call replaces the popup API with a new one bound to the given group; popups held by the
    // old one are not removed.
    popupApi = new IfApiImpl(relativeLayout, mContext);
  }

  public final void reset() {
    if (popupApi != null) {
      popupApi.reset();
    }
  }

  public static void destroy() {
    sInstance = null;
  }

  
  enum IfMethod {
    EVENT_SUPPORT("ifapi.hasEventSupport"),
    FEATURE_SUPPORT("ifapi.hasFeatureSupport"),
    OPEN_POPUP("ifapi.openPopup"),
    CLOSE_POPUP("ifapi.closePopup");

    private String mMethodName;

    IfMethod(String methodName) {
      mMethodName = methodName;
    }

    public final String getMethodName() {
      return mMethodName;
    }
  }

}
