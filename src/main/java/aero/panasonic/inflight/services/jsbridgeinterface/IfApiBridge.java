/*
 * Exposes the IfApi commands to the JavaScript bridge as one lazily created instance whose
 * supported method names come from IfMethod. call matches the incoming name to an enum constant,
 * checks that any arguments are JSON, and then forwards the request to the popup controller.
 * setPopupViewGroup must run first; otherwise the request is logged and dropped. destroy clears
 * the instance and the controller, so the next getInstance builds a fresh one.
 */
package aero.panasonic.inflight.services.jsbridgeinterface;

import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import org.json.JSONObject;

public class IfApiBridge extends BaseBridgeImplementor {

    private static final String TAG = "IfApiBridge";

    private static IfApiBridge instance = null;

    private IIfApi popupApi;


    /**
     * The IfApi methods that can be called from JS
     *
     */
    enum IfMethod {

        /**
         * This string is what JavaScript sends as "method". A new constant is added to sMethods
         * automatically, but it also needs a case in the switch in call.
         */
        CLOSE_POPUP("ifapi.closePopup");

        private String mMethodName;

        private IfMethod(String methodName) {
            mMethodName = methodName;
        }

        public final String getMethodName() {
            return mMethodName;
        }
    }


    private IfApiBridge() {
        // Copies every IfMethod name in declaration order, so supportsMethod accepts exactly these
        // names.
        sMethods = new String[IfMethod.values().length];

        for (int i = 0; i < IfMethod.values().length; i++) {
            sMethods[i] = IfMethod.values()[i].getMethodName();
        }
    }

    /**
     * Creates the instance on the first call and returns that same object until destroy sets it
     * back to null.
     */
    public static IfApiBridge getInstance(Context context) {
        if (instance == null) {
            instance = new IfApiBridge();
        }
        return instance;
    }

    @Override
    protected String call(final BridgeCall methodCall, Handler handler) {

        try {

            IfMethod methodToCall = null;

            for (IfMethod m : IfMethod.values()) {
                if (methodCall.getMethod().equals(m.getMethodName())) {
                    methodToCall = m;

                    JSONObject params = null;

                    // Check that the method arguments, if given, are valid JSON
                    if (methodCall.getMethodArguments() != null && !methodCall.getMethodArguments().isEmpty() && !methodCall.getMethodArguments().equalsIgnoreCase("null")) {
                        params = new JSONObject(methodCall.getMethodArguments());
                    }

                    PacWebView view = methodCall.getView();

                    if(popupApi == null) {

                        Log.e(TAG, "Error: You must initialise the popupViewGroup before you can use the IfApi, " + methodToCall + " not executed");
                        return null;
                    }

                    switch (methodToCall) {

                        case CLOSE_POPUP:
                            popupApi.closePopup(view);
                            break;

                    }

                    break;
                }
            }

            // Reached only when no enum name matched. The method returns null on every path.
            if (methodToCall == null) {
                Log.e(TAG, "Error: could not find method : " + methodCall.getMethod());
            }

        } catch (Exception jse) {
            Log.exception(jse);
        }

        return null;
    }

    public void setPopupViewGroup(ViewGroup popupLayout) {
        // Initalise the ifapi Popup controller
        popupApi = new PopupController(popupLayout);
    }

    public void reset() {
        // Reset Popup container
        if(popupApi != null) {
            popupApi.reset();
        }
    }

    public void destroy() {

        instance = null;

        if(popupApi != null) {
            popupApi.cleanup();
            popupApi = null;
        }
    }
}
