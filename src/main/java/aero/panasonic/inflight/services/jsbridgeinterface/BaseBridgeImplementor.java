package aero.panasonic.inflight.services.jsbridgeinterface;

import android.os.Handler;

/** Defines an interface for any modular pieces of code that want to be able to accept a BridgeCall from JavaScript. */
public abstract class BaseBridgeImplementor {
    /** The methods this implementor supports */
    protected String[] sMethods;

    BaseBridgeImplementor() {
    }

    /** The method the subclass must implement to handle the Bridge call.
     * @param info The bridge call being handled
     * @param handler The handler that can be used to process this calls asynchronous callback response
     * @return The response
     */
    protected abstract String call(BridgeCall info, Handler handler);

    /** Returns the methods this bridge implementor supports.
     * @return The methods this bridge implementor supports.
     */
    protected String[] getMethods() {
        return sMethods;
    }

    /** Returns true if one of the methods this bridge implementor supports matches the method passed in.
     * @param method The method to test against
     * @return true is this bridge implementor supports the method passed in.
     */
    protected boolean supportsMethod(String method) {
        if (sMethods != null) {
            for (String m : sMethods) {
                if (method.equals(m)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
