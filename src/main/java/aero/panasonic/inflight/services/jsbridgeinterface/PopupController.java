/*
 * Closes popup web views that sit inside a container view group, as the IfApi closePopup action.
 * reset empties the container, and cleanup releases it.
 */
package aero.panasonic.inflight.services.jsbridgeinterface;

import aero.panasonic.inflight.services.utils.Log;

import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

/** Implements the IfApi popup handling on a container view group. */
class PopupController implements IIfApi {

    private static final String TAG = "if";

    private ViewGroup container;


    public PopupController(ViewGroup container) {
        this.container = container;
    }


    @Override
    @JavascriptInterface
    public void closePopup(final PacWebView sourceView) {

        Log.i(TAG, "closePopup() called:");

        // The view's close hook runs on every call, before the container checks and even when no
        // container is set.
        sourceView.close();
        
        if(container != null) {
            // Removal is posted to the container's UI thread because this method can be reached
            // from the JavaScript bridge thread. A view whose parent is some other group is left
            // in place.
            container.post(new Runnable() {
                @Override
                public void run() {
                    if(sourceView.getParent() == container) {
                        container.removeView(sourceView);

                        // Stop the webview and clear it's history
                        sourceView.loadUrl("about:blank");
                        sourceView.clearHistory();
                    }
                }
            });
        }
    }

    @Override
    public void reset() {

        // Removes every child view, so all open popups are closed at once.
        container.removeAllViews();
    }

    @Override
    public void cleanup() {
        container = null;
    }
}
