/*
 * Gives WebView JavaScript a single entry point through the call method. Each call parses its
 * input into a BridgeRequest bound to the host BridgeWebView. It is handed to the first registered
 * implementor that supports the request's method, and that implementor's string is returned.
 * registerImplementor rejects an implementor when a registered one already supports one of its
 * listed methods.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;

/**
 * JavaScript bridge which dispatches calls to the registered bridge implementors.
 */
class JavascriptBridge {
    private static final String TAG = "\u141d";

    private final BridgeWebView host;

    /**
     * Kept in registration order, which is the order call searches.
     */
    private ArrayList<BaseBridgeImplementor> bridgeImplementors;

    public JavascriptBridge(BridgeWebView bridgeWebView) {
        bridgeImplementors = new ArrayList<>();
        host = bridgeWebView;
    }

    @JavascriptInterface
    public String call(String input) {
        Log.i(TAG, "bridge interface received call :" + input);
        try {
            // A fresh Handler, bound to the calling thread's looper, goes with each request to the
            // implementor.
            Handler handler = new Handler();
            BridgeRequest request = BridgeRequest.parse(input, host);
            for (BaseBridgeImplementor implementor : bridgeImplementors) {
                if (implementor.supportsMethod(request.getMethod())) {
                    // The first supporting implementor wins and its result is returned at once.
                    return implementor.call(request, handler);
                }
            }
            Log.w(TAG, "bridge interface no match found for :" + request.getMethod());
        } catch (Exception ex) {
            // Parse or implementor exceptions are logged, and call returns null, as it does when
            // nothing matches.
            Log.exception(ex);
        }

        return null;
    }

    public final void registerImplementor(final BaseBridgeImplementor implementor) {
        if (implementor == null) {
            Log.e(TAG, "You attempted to add a null interface");
            return;
        }

        // make sure none of its methods is already handled by a registered implementor
        for (BaseBridgeImplementor existingImplementor : bridgeImplementors) {
            // Throws IllegalStateException on the first overlapping method, leaving the list
            // unchanged.
            for (String method : implementor.getMethods()) {
                if (existingImplementor.supportsMethod(method)) {
                    throw new IllegalStateException("Error: method " + method +
                            " is already handled by another bridge implementor : " +
                            existingImplementor + "Not adding bridge implementor " + implementor);
                }
            }
        }

        // contains uses equals, so an equal implementor is logged rather than added twice.
        if (!bridgeImplementors.contains(implementor)) {
            bridgeImplementors.add(implementor);
        } else {
            Log.w(TAG, "listener " + implementor +
                    " is already registered to handle bridge calls");
        }
    }
}
