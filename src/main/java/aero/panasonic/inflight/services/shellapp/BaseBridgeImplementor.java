package aero.panasonic.inflight.services.shellapp;

import android.os.Handler;

/**
 * The base class for bridge implementors
 */
abstract class BaseBridgeImplementor {

    /**
     * The array of JavaScript method strings supported by the bridge
     */
    protected String sMethods[];

    /**
     * Get the JavaScript method strings supported by the bridge implementor class
     *
     * @return the method strings
     */
    protected String[] getMethods() {
        // This returns the field's own array, not a copy, so a caller that changes it also changes
        // what supportsMethod accepts.
        return this.sMethods;
    }

    /**
     * Determine if a requested method is supported by the bridge implementor class
     *
     * @param method the method to be checked
     * @return true => if the requested method is supported by the bridge implementor class
     */
    protected boolean supportsMethod(final String method) {
        // A null method list supports nothing. Otherwise the match is exact and case-sensitive,
        // and method must be non-null, because equals() is called on it.
        if (this.sMethods != null) {
            for (final String m : this.sMethods) {
                if (method.equals(m)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Call the requested bridge method
     *
     * @param request  the requested bridge method
     * @param callback the callback handler
     * @return the response data
     */
    protected abstract String call(BridgeRequest request, Handler callback);
}
