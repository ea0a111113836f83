/*
 * Sends a cancel-payment-transaction request and, when a reply carrying a data_response key
 * arrives, notifies the CancelPaymentTransactionListener through the inherited post with a new,
 * empty PurchasableBundle. The reply's content is never read, and parsingJson likewise returns an
 * empty bundle. onStop drops the listener reference, so the callback depends on it still being set
 * when the posted Runnable runs.
 */
package aero.panasonic.inflight.services.payperview;

import aero.panasonic.inflight.services.ifedataservice.aidl.PayPerViewRequestParcelable;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.RequestType;

import android.os.Bundle;

/**
 * This class handles the request and response for cancelling a payment transaction.
 */
final class CancelPaymentRequest extends PayPerViewRequestBase {
    /**
     * Log lines from this class carry PurchaseRequiredRequest's simple name as their tag.
     */
    private static final String TAG = PurchaseRequiredRequest.class.getSimpleName();

    /**
     * Held apart from the listener passed to the base class so the typed callback can be called;
     * onStop sets it to null.
     */
    PayPerViewV1.CancelPaymentTransactionListener listener4;

    /**
     *
     * @param controller the payPerViewController
     * @param listener the listener to be notify for the result
     */
    public CancelPaymentRequest(PayPerViewController controller,
                                   PayPerViewV1.CancelPaymentTransactionListener listener) {
        super(controller, RequestType.REQUEST_PAYPER_VIEW_CANCEL_PAYMENT_TRANSACTION, listener);
        listener4 = listener;
    }

    @Override
    protected final PayPerViewRequestParcelable toPayPerViewRequestParcelable() {
        // The parcelable carries only the request type, with no media id or token.
        return new PayPerViewRequestParcelable(RequestType.REQUEST_PAYPER_VIEW_CANCEL_PAYMENT_TRANSACTION);
    }

    @Override
    public final void onPayPerViewDataReceived(Bundle bundle) {
        Log.v(TAG, "onPayPerViewDataReceived for Is purchasable: " + bundle);

        if (bundle.containsKey("data_response")) {
            bundle.getString("data_response");
            if (bundle != null) {
                final PurchasableBundle p = new PurchasableBundle();
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs when the posted Runnable executes; p is the same empty bundle
                        // whatever the reply held.
                        listener4.onPaymentCanceled(p);
                    }
                });
            }
        }
    }

    @Override
    public final void post(Runnable runnable) {
        super.post(runnable);
    }

    @Override
    protected final void onStop() {
        listener4 = null;
    }

    @Override
    protected final Object parsingJson(String jsonResponse) {
        return new PurchasableBundle();
    }

}
