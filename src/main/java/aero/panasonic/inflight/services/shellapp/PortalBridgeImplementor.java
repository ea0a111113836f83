/*
 * Bridge implementor that handles JavaScript calls to the single method
 * "ifapi.portal.notification". The constructor fills the inherited sMethods array with the enum's
 * method names; call matches the request's method name against the enum, parses its arguments as
 * JSON, and for a notification forwards the message and value first to a PortalBridge and then to
 * the callbacks object as a BridgeWebView. Each error is logged rather than thrown, and call
 * returns null in every case. clear drops both collaborators.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

class PortalBridgeImplementor extends BaseBridgeImplementor
{
    private static final String TAG = "\u037a";
    private IJsCallbacks callbacks;
    private IPortal portal;

    enum PortalMethod
    {
        NOTIFICATION("ifapi.portal.notification");
        
        private String mMethodName;

        PortalMethod(String methodName) {
            mMethodName = methodName;
        }

        public final String getMethodName() {
            return mMethodName;
        }
    }

    public PortalBridgeImplementor(
            IJsCallbacks callbacks, Context context) 
    {
        // The array holds the method names in enum declaration order, one entry per PortalMethod.
        sMethods = new String[PortalMethod.values().length];
        for(int i=0; i<PortalMethod.values().length; i++)
            sMethods[i] = PortalMethod.values()[i].getMethodName();
        
        this.portal = new PortalBridge(context);
        this.callbacks = callbacks;        
    }

    @Override
    protected String call(BridgeRequest request, final Handler handler)
    {
        try {
            PortalMethod portalMethod = null;

            // Linear match on the exact method name; an unknown name leaves portalMethod null and
            // is logged below.
            for (PortalMethod method : PortalMethod.values()) {
                if (request.getMethod().equals(method.getMethodName())) {
                    portalMethod = method;
                    break;
                }
            }

            if (portalMethod != null) {
                JSONObject args = null;
                // Null or empty arguments leave args null, which sends a notification to the
                // illegal-arguments branch; malformed JSON throws and is logged by the outer
                // catch.
                if (request.getMethodArguments() != null && !request.getMethodArguments().isEmpty())
                    args = new JSONObject(request.getMethodArguments());

                switch (portalMethod) {
                    case NOTIFICATION: {
                        Log.d(TAG, "notification recieved");

                        if (args != null && args.has("message")) {
                            String message = args.optString("message");
                            // The value is optional and comes through as null when absent, while a
                            // message key must be present.
                            String value = args.optString("value", null);
                            this.portal.notification(message, value);

                            // The callbacks object must be a BridgeWebView; otherwise the
                            // ClassCastException is caught and logged after portal.notification
                            // has already run.
                            BridgeWebView activity = (BridgeWebView) callbacks;
                            activity.handlePortalNotification(message, value);
                        } else {
                            Log.e(TAG, "Error: notification called with illegal arguments - not executing");
                        }
                        break;
                    }

                    default: {
                        Log.w(TAG, "Unhandled case: " + portalMethod);
                    }
                }
            } else {
                Log.e(TAG, "Error: could not find method : " + request.getMethod());
            }
        }
        catch(Exception e)
        {
            Log.exception(e);
        }

        // Nothing is returned to the JavaScript caller, whether the call succeeded or not.
        return null;
    }


    /**
     * After this, a notification call dereferences the null portal and only logs the resulting
     * exception.
     */
    protected final void clear() {
        this.portal = null;
        this.callbacks = null;
    }
}
