/*
 * Asks whether paying for a media item is required and reports the answer, with the purchasable
 * bundles, to a PurchaseInfoListener. The caller sets the media id before the request parcelable
 * is built. The reply arrives in onPayPerViewDataReceived, which empties the bundle list and hands
 * the data_response JSON to parsingJson. parsingJson fills the list through
 * parsePurchasableBundles from either a 412 error object or a data object, then posts the result
 * to the listener; other error codes go to the base class's handleError. onStop clears the
 * listener and all parsed state.
 */
package aero.panasonic.inflight.services.payperview;

import aero.panasonic.inflight.services.ifedataservice.aidl.PayPerViewRequestParcelable;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.RequestType;

import android.os.Bundle;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the request and response for Is the payment required.
 */
class PaymentRequiredRequest extends PayPerViewRequestBase {
    private static final String TAG = "\u02bb";

    PayPerViewV1.PurchaseInfoListener listener3;

    private String mediaId;

    /**
     * Kept across replies, so a data object without payment_required reports the previous value.
     */
    private boolean paymentRequired;
    /**
     * Reused for every reply and passed to the listener as this same list object, not a copy.
     */
    private List<PurchasableBundle> bundles;

    public PaymentRequiredRequest(PayPerViewController controller,
                                  PayPerViewV1.PurchaseInfoListener listener) {
        super(controller, RequestType.REQUEST_PAYPER_VIEW_CHECK_PAYMENT_REQUIRED, listener);

        listener3 = listener;
        bundles = new ArrayList<>();
    }

    public final void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    protected PayPerViewRequestParcelable toPayPerViewRequestParcelable() {
        // Sends the media id, an empty string and the inherited ppvToken.
        return new PayPerViewRequestParcelable(RequestType.REQUEST_PAYPER_VIEW_CHECK_PAYMENT_REQUIRED,
                mediaId,
                "",
                ppvToken);
    }

    @Override
    public void onPayPerViewDataReceived(Bundle bundle) {
        Log.v(TAG, "onPayPerViewDataReceived for Is payment required: " + bundle);

        if (bundle.containsKey("data_response")) {
            String response = bundle.getString("data_response");
            if (response != null) {
                // Emptied first so bundles from an earlier reply are not reported again with this
                // one.
                bundles.clear();
                parsingJson(response);
            }
        }
    }

    @Override
    protected Object parsingJson(String jsonResponse) {
        try {
            JSONObject json = new JSONObject(jsonResponse);
            if (json.has("error")) {
                JSONObject errorJson = json.getJSONObject("error");
                if (errorJson != null && errorJson.has("code")) {
                    int code = errorJson.getInt("code");
                    // 412 Precondition Failed is read as payment required. For example,
                    // {"error":{"code":412,"purchasable_media_uris":[...]}} reports true with the
                    // listed bundles. Any other code goes to handleError and posts nothing, and an
                    // error object without a code is ignored.
                    if (code == HttpURLConnection.HTTP_PRECON_FAILED) {
                        try {
                            if (errorJson != null && errorJson.has("purchasable_media_uris")) {
                                parsePurchasableBundles(errorJson);
                            }

                        } catch (Exception e) {
                            // A failure while reading bundles is only logged; the listener still
                            // gets true with whatever bundles were added before it.
                            e.printStackTrace();
                            Log.e(TAG, "parsing json error, which is not with a legal json object format");
                            Log.e(TAG, "json string: " + errorJson.toString());
                        }
                        paymentRequired = true;
                        // Final locals for the anonymous Runnable: z is the value at this moment,
                        // while bds still refers to the live bundles list.
                        final boolean z = paymentRequired;
                        final List<PurchasableBundle> bds = bundles;

                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener3.itemPurchaseInfo(z, bds);
                            }
                        });
                    } else {
                        super.handleError(code);
                    }

                }

            } else if (json.has("data")) {
                JSONObject dataJson = json.getJSONObject("data");
                if (dataJson != null && dataJson.has("payment_required")) {
                    // A value that cannot be read as a boolean throws JSONException, which skips
                    // the bundles and the listener call entirely.
                    paymentRequired = dataJson.getBoolean("payment_required");
                }

                if (dataJson != null && dataJson.has("purchasable_media_uris")) {
                    parsePurchasableBundles(dataJson);
                }

                // Example: {"data":{"payment_required":false}} on a fresh request posts false and
                // an empty list.
                final boolean z = paymentRequired;
                final List<PurchasableBundle> bds = bundles;

                post(new Runnable() {
                    @Override
                    public void run() {
                        listener3.itemPurchaseInfo(z, bds);
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "parsing json error, which is not with a legal json object format");
            Log.e(TAG, "json string: " + jsonResponse);
        }
        // The result travels only through the listener; the return value is always null.
        return null;
    }

    /**
     * Adds one PAYMENT_REQUIRED bundle per entry of purchasable_media_uris, each with its
     * media_uri as bundle id and one Price per element of its price array. A JSONException, such
     * as an entry that is not an object, ends the loop but keeps the bundles already added; an
     * empty array adds none.
     */
    private void parsePurchasableBundles(JSONObject object) {
        try {
            JSONArray bundlesArray = object.getJSONArray("purchasable_media_uris");
            if (bundlesArray != null && bundlesArray.length() > 0) {
                for (int i = 0; i < bundlesArray.length(); i++) {
                    JSONObject bundleJSON = bundlesArray.getJSONObject(i);
                    if (bundleJSON != null) {
                        final PurchasableBundle bundleInfo = new PurchasableBundle();

                        if (bundleJSON.has("media_uri")) {
                            bundleInfo.setBundleId(bundleJSON.optString("media_uri"));
                        }

                        if (bundleJSON.has("price")) {
                            JSONArray priceArray = bundleJSON.getJSONArray("price");

                            for (int j = 0; j < priceArray.length(); j++) {
                                JSONObject priceJSON = priceArray.getJSONObject(j);
                                bundleInfo.addPrice(new PurchasableBundle.Price(priceJSON));
                            }
                        }

                        bundleInfo.setPaymentStatus(PayPerViewV1.PaymentStatus.PAYMENT_REQUIRED);
                        bundles.add(bundleInfo);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "parsing json error, which is not with a legal json object format");
            Log.e(TAG, "json string: " + object.toString());
        }
    }

    @Override
    public void post(Runnable runnable) {
        super.post(runnable);
    }

    @Override
    public void onStop() {
        listener3 = null;
        mediaId = "";
        bundles = null;
        paymentRequired = false;
    }
}
