/*
 * Asks whether a media item must be purchased and reports the answer, with its purchasable
 * bundles, to a PurchaseInfoListener. setMediaId is called before the request parcelable is built.
 * The reply comes to onPayPerViewDataReceived, which empties the bundle list and passes the
 * data_response JSON to parsingJson. A 412 error or a data object leads to one listener call via
 * post, and other error codes go to the base handleError. A data object's ppv_token is stored on
 * the controller. onStop drops the listener and the bundle list.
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
 * This class handles the request and response for Is the item purchasable.
 */
class PurchaseRequiredRequest extends PayPerViewRequestBase {
    private static final String TAG = "\u141d";

    PayPerViewV1.PurchaseInfoListener listener2;

    private String mediaId;

    /**
     * Persists between replies and is not reset by onStop, so a data object without
     * purchase_required reports the last value read.
     */
    private boolean purchaseRequired;
    private List<PurchasableBundle> bundles;

    /**
     *
     * @param controller the payPerViewController
     * @param listener the listener to be notify for the result
     */
    public PurchaseRequiredRequest(PayPerViewController controller,
                                   PayPerViewV1.PurchaseInfoListener listener) {
        super(controller, RequestType.REQUEST_PAYPER_VIEW_CHECK_PURCHASE_REQUIRED, listener);
        listener2 = listener;
        bundles = new ArrayList<>();
    }

    /**
     * Sets the mediaId
     * @param mediaId the media id
     */
    public final void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    protected PayPerViewRequestParcelable toPayPerViewRequestParcelable() {
        // Sends the media id, the inherited paymentToken and an empty string for the remaining
        // field.
        return new PayPerViewRequestParcelable(RequestType.REQUEST_PAYPER_VIEW_CHECK_PURCHASE_REQUIRED,
                mediaId,
                paymentToken,
                "");
    }

    @Override
    public void onPayPerViewDataReceived(Bundle bundle) {
        Log.v(TAG, "onPayPerViewDataReceived for Is purchasable: " + bundle);

        if (bundle.containsKey("data_response")) {
            String response = bundle.getString("data_response");
            if (response != null) {
                // Cleared before parsing so each listener call carries only this reply's bundles.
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
                    // 412 Precondition Failed means a purchase is needed:
                    // {"error":{"code":412,"purchasable_media_uris":[...]}} yields
                    // itemPurchaseInfo(true, bundles). Other codes go to handleError and nothing
                    // is posted, and an error object without a code is ignored.
                    if (code == HttpURLConnection.HTTP_PRECON_FAILED) {
                        try {
                            if (errorJson != null && errorJson.has("purchasable_media_uris")) {
                                parsePurchasableBundles(errorJson);
                            }

                        } catch (Exception e) {
                            // Failures while reading bundles are only logged, and the listener
                            // still receives true.
                            e.printStackTrace();
                            Log.e(TAG, "parsing json error, which is not with a legal json object format");
                            Log.e(TAG, "json string: " + errorJson.toString());
                        }
                        purchaseRequired = true;
                        // z is fixed at this point; bds is the bundles list object itself, shared
                        // with the Runnable.
                        final boolean z = purchaseRequired;
                        final List<PurchasableBundle> bds = bundles;

                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener2.itemPurchaseInfo(z, bds);
                            }
                        });
                    } else {
                        super.handleError(code);
                    }

                }

            } else if (json.has("data")) {
                JSONObject dataJson = json.getJSONObject("data");
                if (dataJson != null && dataJson.has("purchase_required")) {
                    purchaseRequired = dataJson.getBoolean("purchase_required");
                }

                if (dataJson != null && dataJson.has("purchasable_media_uris")) {
                    parsePurchasableBundles(dataJson);
                }

                if (dataJson != null && dataJson.has("ppv_token")) {
                    // Runs before the listener Runnable is posted, so the controller holds the new
                    // token before the callback is queued.
                    controller.updatePpvToken(dataJson.getString("ppv_token"));
                }

                // Example: {"data":{"purchase_required":true,"ppv_token":"t"}} stores t on the
                // controller and posts true with an empty list.
                final boolean z = purchaseRequired;
                final List<PurchasableBundle> bds = bundles;

                post(new Runnable() {
                    @Override
                    public void run() {
                        listener2.itemPurchaseInfo(z, bds);
                    }
                });

            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "parsing json error, which is not with a legal json object format");
            Log.e(TAG, "json string: " + jsonResponse);
        }
        // The outcome goes only through the listener; null is always returned.
        return null;
    }

    /**
     * Adds one PAYMENT_REQUIRED bundle per entry of purchasable_media_uris, with media_uri as its
     * id and one Price per element of its price array. A JSONException, for example from an entry
     * that is not an object, ends the loop but keeps the bundles already added; an empty array
     * adds none.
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
                            bundleInfo.setBundleId(bundleJSON.getString("media_uri"));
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
    protected void onStop() {
        // purchaseRequired and mediaId are left as they are.
        listener2 = null;
        bundles = null;
    }
}
