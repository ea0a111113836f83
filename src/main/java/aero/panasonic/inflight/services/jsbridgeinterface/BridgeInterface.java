package aero.panasonic.inflight.services.jsbridgeinterface;

import aero.panasonic.inflight.services.utils.Log;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;

public class BridgeInterface {

    private static final String TAG = "BridgeInterface";

    private final PacWebView webView;

    private ArrayList<BaseBridgeImplementor> implementors = new ArrayList<>();

    public BridgeInterface(PacWebView webView) {
        this.webView = webView;
    }

    /**
     * Called by the JavaScript BridgeInterface to communicate with the app
     *
     * @param obj The callback object exposed from JS to provides information to the app
     * @return The result.
     */
    @JavascriptInterface
    public String call(String obj) {

        Log.i(TAG, "bridge interface received call :" + obj);

        try {
            Handler handler = new Handler();

            BridgeCall info = BridgeCall.parse(obj, webView);

            for (BaseBridgeImplementor impl : implementors) {
                if (impl.supportsMethod(info.getMethod())) {
                    return impl.call(info, handler);
                }
            }

            Log.w(TAG, "bridge interface no match found for :" + info.getMethod());

        } catch (Exception e) {
            Log.exception(e);
        }

        return null;
    }

    /** Associates a bridge implementor with this bridge interface. A bridge implementor must implement the parent method in BridgeImplementor.
     *  If two bridge implementors claim to implement the same method, an exception will be thrown.
     * @param impl The bridge interface that implements this interface
     */
    public void addBridgeImplementor(BaseBridgeImplementor impl) {

        if(impl == null) {
            Log.e(TAG , "You attempted to add a null interface");
            return;
        }

        // Check so that that all implementor methods are unique (i.e. only one implementor supports a given method).
        for (BaseBridgeImplementor bridgeIf : implementors) {
            for (String method : impl.getMethods()) {
                if (bridgeIf.supportsMethod(method)) {
                    throw new IllegalStateException("Error: method " + method + " is already "
                            + "handled by another bridge implementor : " + bridgeIf + "Not adding bridge"
                            + " implementor " + impl);
                }
            }
        }

        if (!implementors.contains(impl)) {
            implementors.add(impl);
        } else {
            Log.w(TAG, "listener " + impl + " is already registered to handle bridge calls");
        }
    }

    /** Detaches a BridgeImplementor from this bridge interface. The BridgeImplementor once detached will no longer receive notifications.
     * @param impl The BridgeImplementor to detach.
     */
    public void removeBridgeImplementor(BaseBridgeImplementor impl) {

        if(impl == null) {
            Log.e(TAG,"You attempted to remove a null interface");
            return;
        }

        if (implementors.contains(impl)) {
            implementors.remove(impl);
        } else {
            Log.w(TAG, "listener " + impl + " is not registered to handle bridge calls");
        }
    }

}
