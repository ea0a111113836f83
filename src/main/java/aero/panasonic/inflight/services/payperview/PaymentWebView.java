/*
 * WebView for the payment form that, in each constructor, installs a PaymentPageWebClient and
 * registers the IfApiBridge instance for its activity with the inherited bridge interface. close
 * hides the form through the attached PaymentFormFragment. cleanup drops the activity and fragment
 * references before destroying the bridge.
 */
package aero.panasonic.inflight.services.payperview;

import aero.panasonic.inflight.services.jsbridgeinterface.IfApiBridge;
import aero.panasonic.inflight.services.jsbridgeinterface.PacWebView;
import aero.panasonic.inflight.services.utils.Log;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * WebView which displays the payment form
 */
class PaymentWebView extends PacWebView {
    private static final String TAG = "\u02cb";

    private IfApiBridge bridge;

    private Activity activity;

    private PaymentFormFragment paymentFormFragment;

    public PaymentWebView(Context context) {
        super(context);

        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        activity = (Activity) context;

        initialise();
    }

    public PaymentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        activity = (Activity) context;

        initialise();
    }

    public PaymentWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        activity = (Activity) context;

        initialise();
    }

    @Override
    protected void initialise() {
        super.initialise();
        Log.v(TAG, "initialise(): ");

        // Built from the activity field, which each constructor assigns before calling initialise.
        mWebViewClient = new PaymentPageWebClient(activity);
        this.setWebViewClient(mWebViewClient);

        this.bridge = IfApiBridge.getInstance(activity);
        mBridgeInterface.addBridgeImplementor(bridge);
    }

    /**
     * Until a fragment is set, close does nothing.
     */
    protected final void setPaymentFormFragment(PaymentFormFragment paymentFormFragment) {
        this.paymentFormFragment = paymentFormFragment;
    }

    protected final void setPopupViewGroup(ViewGroup group) {
        if (bridge != null) {
            bridge.setPopupViewGroup(group);
        }
    }

    @Override
    protected void close() {
        if (paymentFormFragment != null) {
            paymentFormFragment.hidePaymentForm();
        }
    }

    @Override
    protected void clearBridge() {
        // The bridge is destroyed and nulled before the base class clears its own bridge state;
        // after that, setPopupViewGroup has no effect.
        if (bridge != null) {
            bridge.destroy();
            bridge = null;
        }
        super.clearBridge();
    }

    public final void cleanup() {
        activity = null;
        paymentFormFragment = null;

        clearBridge();
    }
}
