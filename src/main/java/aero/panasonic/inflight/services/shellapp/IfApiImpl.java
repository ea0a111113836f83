/*
 * Implements the popup API behind IfApiBridge2 and also exposes it to JavaScript. It answers
 * support queries from fixed name lists, opens popups as new BridgeWebViews added to a container
 * group, and closes or clears them. All view changes are posted to the container or web view, so
 * they run after the calling method returns, not during it. The container is supplied at
 * construction and shared by every popup this instance creates.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.Utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

class IfApiImpl implements IIfApi {

  public IfApiImpl(ViewGroup group, Context mContext) {

    popupContainer = group;
    this.mContext = mContext;
  }

  @Override
  @JavascriptInterface
  public boolean hasEventSupport(String eventName) {
    // The accepted names are the system event names produced by EventNameMapper; all other names,
    // including every media player name, return false.
    if (eventName.equalsIgnoreCase("inflight.app.pa_state")) {
      return true;
    } else if (eventName.equalsIgnoreCase("inflight.app.network_connection")) {
      return true;
    } else if (eventName.equalsIgnoreCase("inflight.app.decompression")) {
      return true;
    } else if (eventName.equalsIgnoreCase("inflight.app.weight_on_wheels")) {
      return true;
    } else if (eventName.equalsIgnoreCase("inflight.app.wakeup")) {
      return true;
    }
    return false;
  }

  @Override
  @JavascriptInterface
  public boolean hasFeatureSupport(String featureName) {
    if (featureName.equalsIgnoreCase("inflight.app.feature.avod.fixed_position")) {
      return true;
    }
    return false;
  }

  @Override
  @JavascriptInterface
  @SuppressLint("SetJavaScriptEnabled")
  public String openPopup(String urlToLoad, final int width, final int height, final int x, final int y, final String uid, final BridgeWebView webView) {
    // The popup is built later on the container's queue, so this method returns before the page
    // exists or starts loading.
    Log.v(TAG, "Open Popup called " + urlToLoad);
    final String url = urlToLoad;

    popupContainer.post(new Runnable() {
      @Override
      @TargetApi(14)
      public void run() {
        // The popup is only created while the parent activity exists and is not finishing;
        // otherwise nothing is added and the caller still gets the success text.
        if (ShellAppV1.getParentActivity() != null && !ShellAppV1.getParentActivity().isFinishing()) {
          final BridgeWebView popup = new BridgeWebView(ShellAppV1.getParentActivity());
          popup.getSettings().setJavaScriptEnabled(true);

          popup.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
              // Loads the new address in the same popup, so links stay inside it instead of
              // opening elsewhere.
              view.loadUrl(url);
              return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
              super.onPageFinished(view, url);
              Log.v(TAG, "Finished loading page: " + url);
            }
          });

          ViewGroup.MarginLayoutParams params;

          // Full screen only when both sizes are negative; if just one is negative, it is passed
          // unchanged to the size conversion.
          if (width < 0 && height < 0) {
            // take up whole screen
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
          } else {
            // take up size and position in parameters
            int deviceWidth = Utils.convertSizeToDeviceDependent(width, ShellAppV1.getParentActivity());
            int deviceHeight = Utils.convertSizeToDeviceDependent(height, ShellAppV1.getParentActivity());
            params = new RelativeLayout.LayoutParams(deviceWidth, deviceHeight);
          }
          // set the position on the screen
          int deviceX = Utils.convertSizeToDeviceDependent(x, ShellAppV1.getParentActivity());
          int deviceY = Utils.convertSizeToDeviceDependent(y, ShellAppV1.getParentActivity());
          // The same x and y are used as left/right and top/bottom margins, so x also sets the
          // right margin.
          params.setMargins(deviceX, deviceY, deviceX, deviceY);
          // make sure every popup has a unique id to be added to hierarchy
          popup.setId(popupContainer.getChildCount() + 109950);
          popup.setLayoutParams(params);

          popupContainer.addView(popup);
          Log.i(TAG, "Loading URL: " + url);
          popup.loadUrl(url);
          // Links the popup to its uid and the opening web view after loading starts; closePopup's
          // ParentCallbackRunnable works on that link.
          popup.setUIdandParent(uid, webView);
        } else {
          Log.e(TAG, "Activity is finishing. Don't add a popup: ");
        }
      }
    });

    return "Open popup called"; // should always succeed
  }

  @Override
  @JavascriptInterface
  public String openPopup(String urltoLoad, int width, int height, String uid, BridgeWebView view) {
    // Defaults the position to the top-left corner.
    return openPopup(urltoLoad, width, height, 0, 0, uid, view);
  }

  @Override
  @JavascriptInterface
  public String openPopup(String urlToLoad, String uid, BridgeWebView webView) {
    // Defaults to a 200 by 200 popup at the top-left corner, converted to device units like the
    // other sizes.
    return openPopup(urlToLoad, 200, 200, 0, 0, uid, webView);
  }

  @Override
  @JavascriptInterface
  public void closePopup(final BridgeWebView webView) {
    // NB. side effect method
    webView.post(new ParentCallbackRunnable(webView));
    popupContainer.post(new Runnable() {
      @Override
      public void run() {
        popupContainer.removeView(webView);
        // The page is blanked and its history cleared after removal, so a closed popup stops
        // showing or holding its content.
        webView.loadUrl("about:blank");
        webView.clearHistory();
      }
    });

  }

  @Override
  public void reset() {
    // Removes every child of the group, including any views that openPopup did not add.
    popupContainer.removeAllViews();
  }

  ViewGroup popupContainer;
  private Context mContext;
  static final String TAG = "\u02bf";
}
