/*
 * Sends a pay-per-view "complete payment" request and turns the JSON reply into a payment status
 * on the bundle being bought. Before the request is sent, callers set the payment token, ppv token
 * and purchasable bundle, because toPayPerViewRequestParcelable reads all three and dereferences
 * the bundle. A reply carrying "data_response" is parsed. Parsing may update the controller's ppv
 * token or pass an error code to handleError, and the bundle is then posted to the completion
 * listener through PaymentCompletedNotifier. onStop drops the listener reference.
 */
package aero.panasonic.inflight.services.payperview;

import aero.panasonic.inflight.services.ifedataservice.aidl.PayPerViewRequestParcelable;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.RequestType;

import android.os.Bundle;

import org.json.JSONObject;

class CompletePaymentRequest extends PayPerViewRequestBase {

    // Log tag variable
    private static final String TAG = "";

    // payment token of the transaction
    private String paymentToken2;

    // ppv token of the user
    private String ppvToken2;

    // purchasable bundle being paid for
    private PurchasableBundle purchasableBundle;

    // complete payment transaction listener
    PayPerViewV1.CompletePaymentTransactionListener completeListener;

    /**
     * Keeps the listener in completeListener as well as passing it to the base class, so
     * PaymentCompletedNotifier can call onPaymentCompleted on it directly.
     */
    public CompletePaymentRequest(PayPerViewController controller, PayPerViewV1.CompletePaymentTransactionListener listener) {
        super(controller, RequestType.REQUEST_PAYPER_VIEW_COMPLETE_PAYMENT_TRANSACTION, listener);
        completeListener = listener;
    }

    @Override
    protected PayPerViewRequestParcelable toPayPerViewRequestParcelable() {
        // Packs the bundle id and both tokens; setPurchasableBundle must have been called first,
        // or getBundleId throws a NullPointerException.
        return new PayPerViewRequestParcelable(RequestType.REQUEST_PAYPER_VIEW_COMPLETE_PAYMENT_TRANSACTION,
                purchasableBundle.getBundleId(),
                paymentToken2,
                ppvToken2);
    }

    @Override
    public void onPayPerViewDataReceived(Bundle bundle) {
        Log.v(TAG, "onPayPerViewDataReceived for purchase complete: " + bundle);
        // A reply without "data_response" is ignored, and no listener is notified.
        if (bundle.containsKey("data_response")) {
            String response = bundle.getString("data_response");
            if (bundle != null) {
                // parse json object string to jsonobject
                PurchasableBundle purchasableBundle = parsePaymentResponse(response);

                // notify the listener that the payment has completed
                post(new PaymentCompletedNotifier(this, purchasableBundle));

            }
        }
    }

    @Override
    protected Object parsingJson(String json) {
        // Delegates to the same parser, so this path also changes the stored bundle's status.
        return parsePaymentResponse(json);
    }

    /**
     * Returns the stored bundle itself, not a new one, with its status set. It is
     * PAYMENT_COMPLETED only when the reply has a "data" object. An "error" object, a reply with
     * neither key, or unparseable JSON all fall through to PAYMENT_FAILED.
     */
    private PurchasableBundle parsePaymentResponse(String response) {
        try {
            JSONObject receiptObject = new JSONObject(response);
            if (receiptObject.has("error")) {
                JSONObject errorObj = receiptObject.getJSONObject("error");

                // An error without a "code" is not passed to handleError but still ends as
                // PAYMENT_FAILED.
                if (errorObj != null && errorObj.has("code")) {
                    handleError(errorObj.getInt("code"));
                }
            } else if (receiptObject.has("data")) {
                JSONObject dataObject = receiptObject.getJSONObject("data");
                if (dataObject.has("ppv_token")) {
                    String ppvToken = dataObject.getString("ppv_token");
                    // The server's token replaces the controller's ppv token, so later requests
                    // use it.
                    controller.updatePpvToken(ppvToken);
                }

                if (dataObject.has("amount_charged")) {
                    dataObject.getString("amount_charged");
                }

                purchasableBundle.setPaymentStatus(PayPerViewV1.PaymentStatus.PAYMENT_COMPLETED);

                // return purchasable bundle
                return purchasableBundle;
            }
        } catch (Exception e) {
            // The exception is swallowed and the method still returns the bundle marked
            // PAYMENT_FAILED; for example, the response "abc" throws in the JSONObject constructor
            // and ends here.
            e.printStackTrace();
            Log.e(TAG, "parsing json error, which is not with a legal json object format");
            Log.e(TAG, "json string: " + response);
        }

        purchasableBundle.setPaymentStatus(PayPerViewV1.PaymentStatus.PAYMENT_FAILED);

        // return purchasable bundle
        return purchasableBundle;
    }

    @Override
    public void post(Runnable runnable) {
        super.post(runnable);
    }

    protected final void setPaymentToken(String paymentToken) {
        this.paymentToken2 = paymentToken;
    }

    protected final void setPpvToken(String ppvToken) {
        this.ppvToken2 = ppvToken;
    }

    protected final void setPurchasableBundle(PurchasableBundle purchasableBundle) {
        this.purchasableBundle = purchasableBundle;
    }

    @Override
    protected void onStop() {
        // Clears the listener reference so this request no longer holds it after stopping.
        completeListener = null;
    }


}
