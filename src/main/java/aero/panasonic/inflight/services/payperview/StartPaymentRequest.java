/*
 * Drives the start of a pay-per-view payment. It builds a form URL from the air-server host name,
 * a decoded path, the form id, ppv token, language and theme, and it handles replies only while
 * its sub-request type is the check-payment type. A 200 reply with a non-empty payment token
 * stores the token on the controller and re-sends this same request, while mapped error codes are
 * posted to the start listener through PaymentErrorNotifier. The URL is built once in the
 * constructor, before any setter runs, so refreshRequestUrl must follow changes to the form id,
 * language or theme.
 */
package aero.panasonic.inflight.services.payperview;

import aero.panasonic.inflight.services.ifedataservice.aidl.PayPerViewRequestParcelable;
import aero.panasonic.inflight.services.utils.HostNameManager;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.RequestType;

import android.os.Bundle;

import com.selvarel.stream.BitPermuter;

import org.json.JSONException;
import org.json.JSONObject;

class StartPaymentRequest extends PayPerViewRequestBase {

    private static final String TAG = StartPaymentRequest.class.getSimpleName();

    // key used to decode the encoded strings of this class
    private static long decodeKey;

    static {
        // The key must be set before any instance is built, because the constructor's
        // buildRequestUrl calls decodeString.
        initDecodeKey();
    }

    // form id of this call
    private String formId;

    // purchasable bundle instance
    private PurchasableBundle purchasableBundle;

    // the sub request type of request base
    private RequestType subRequestType;

    // the language of the form
    private String formLanguage;

    // the theme id for the theme of the form
    private String themeId;

    // cached request url, rebuilt by refreshRequestUrl()
    private String requestUrl;

    // start payment listener
    PayPerViewV1.StartPaymentTransactionListener startListener;

    /**
     * Stores the listener directly so PaymentErrorNotifier and notifyPaymentStarted can reach it.
     */
    public StartPaymentRequest(PayPerViewController controller, PayPerViewV1.StartPaymentTransactionListener listener) {
        super(controller, RequestType.REQUEST_PAYPER_VIEW_START_PAYMENT_TRANSACTION, listener);
        startListener = listener;
        // At this point formId, formLanguage and themeId are still null, so the cached URL carries
        // empty values for them.
        requestUrl = buildRequestUrl();
    }

    /**
     * Replaces the listener that notifiers posted later will call.
     */
    final void setStartListener(PayPerViewV1.StartPaymentTransactionListener startListener) {
        this.startListener = startListener;
    }

    @Override
    protected PayPerViewRequestParcelable toPayPerViewRequestParcelable() {
        // Carries the sub-request type so one request object can serve different steps;
        // purchasableBundle must be set first, or getBundleId throws a NullPointerException.
        return new PayPerViewRequestParcelable(RequestType.REQUEST_PAYPER_VIEW_START_PAYMENT_TRANSACTION,
                formId,
                purchasableBundle.getBundleId(), subRequestType);
    }

    @Override
    public void onPayPerViewDataReceived(Bundle bundle) {
        Log.v(TAG, "onPayPerViewDataReceived for: " + subRequestType);

        if (bundle.containsKey("data_response")) {
            try {
                // Replies for any other sub-request type are ignored.
                if (subRequestType == RequestType.REQUEST_PAYPER_VIEW_CHECK_PAYMENT_TRANSACTION) {
                    JSONObject jsonObject = new JSONObject(bundle.getString("data_response"));
                    // A missing "code" becomes 0, which matches no case below, so nothing is
                    // posted.
                    int code = jsonObject.has("code") ? jsonObject.getInt("code") : 0;

                    // 503 maps to service not found, 400 and 405 to server error, and 404 and 500
                    // to invalid card; any other code, for example 401, posts nothing.
                    switch (code) {
                        case 200:
                            if (jsonObject.has("data")) {
                                String paymentToken = jsonObject.getJSONObject("data").has("payment_token")
                                        ? jsonObject.getJSONObject("data").getString("payment_token")
                                        : "";

                                // An absent or empty token returns silently, with no listener
                                // callback.
                                if (paymentToken == null || paymentToken.isEmpty()) {
                                    return;
                                }

                                controller.setPaymentToken(paymentToken);
                                // Re-sends this object; this method does not change the
                                // sub-request type before doing so.
                                controller.sendRequest(this);
                            }
                            break;

                        case 503:
                            post(new PaymentErrorNotifier(this, PayPerViewV1.Error.ERROR_SERVICE_NOT_FOUND));
                            break;

                        case 405:
                        case 400:
                            post(new PaymentErrorNotifier(this, PayPerViewV1.Error.ERROR_SERVER_ERROR));
                            break;

                        case 404:
                        case 500:
                            post(new PaymentErrorNotifier(this, PayPerViewV1.Error.ERROR_INVALID_CARD));
                            break;
                    }
                }
            } catch (JSONException e) {
                // A malformed reply is only logged, and the listener is not told.
                Log.e(TAG, "Json exception occurred: " + e.getMessage());
            }
        }
    }

    /**
     * Captures the bundle argument; the listener field is read only when the posted runnable runs.
     */
    protected final void notifyPaymentStarted(final PurchasableBundle bundle) {
        post(new Runnable() {
            @Override
            public void run() {
                startListener.onPaymentTransactionStarted(bundle);
            }
        });
    }

    @Override
    protected void post(Runnable runnable) {
        super.post(runnable);
    }

    protected final void setPurchasableBundle(PurchasableBundle purchasableBundle) {
        this.purchasableBundle = purchasableBundle;
    }

    protected final PurchasableBundle getPurchasableBundle() {
        return purchasableBundle;
    }

    /**
     * Call after setFormId, setFormLanguage or setThemeId, since those setters do not update the
     * cached URL.
     */
    protected final void refreshRequestUrl() {
        this.requestUrl = buildRequestUrl();
    }

    protected final String getRequestUrl() {
        return requestUrl;
    }

    protected final void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    protected final void setSubRequestType(RequestType subRequestType) {
        this.subRequestType = subRequestType;
    }

    protected final void setFormId(String formId) {
        this.formId = formId;
    }

    /**
     * Null form id, language and theme become empty strings; for example, form id "F1" with no
     * language or theme ends in "?form_id=F1&ppv_token=" followed by the token, then
     * "&lang=&theme_id=".
     */
    private String buildRequestUrl() {
        return new StringBuilder().append("https://")
                .append(HostNameManager.getAirServerHostName())
                .append(decodeString("").intern()).append("?")
                .append("form_id=").append(formId != null ? formId : "").append("&ppv_token=").append(ppvToken)
                .append("&lang=").append(formLanguage != null ? formLanguage : "")
                .append("&theme_id=").append(themeId != null ? themeId : "")
                .toString();
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "releasing request references. ");
        // Drops the listener reference on stop.
        startListener = null;
    }

    @Override
    protected Object parsingJson(String json) {
        // Ignores the JSON and returns a new, empty PurchasableBundle.
        return new PurchasableBundle();
    }

    public final void setFormLanguage(String formLanguage) {
        this.formLanguage = formLanguage;
    }

    // decodes an encoded string; the first four decoded chars are the xor mask
    private static String decodeString(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        // The chars are first reordered by BitPermuter.permute using the shared key.
        char[] decoded = BitPermuter.permute(decodeKey, chars);
        for (int i = 4; i < decoded.length; i++) {
            // From index 4 on, each char is XORed with mask char i % 4 and with (i - 4) times the
            // key, then narrowed to a char; for i = 5 the mask is char 1 and the multiplier is 1.
            decoded[i] = (char) (int) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * decodeKey);
        }
        // Skips the four mask chars and returns the rest.
        return new String(decoded, 4, decoded.length - 4);
    }

    static void initDecodeKey() {
        // Fixed key shared by every decodeString call.
        decodeKey = -4562087626319117859L;
    }
}
