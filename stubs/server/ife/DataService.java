/*
 * Its state lives in maps that are filled from the catalog file at construction and then by calls.
 * setPaid stores a payment token for a bundle, and a completed transaction consumes that token and
 * adds the bundle's media id to the set held under a pay-per-view token, where later purchase and
 * payment checks look it up. sendPayPerViewRequest builds the JSON answer at once, returns a
 * numbered request id, and posts the delivery to the main looper. At delivery a request that was
 * cancelled meanwhile, or whose owner is no longer registered, gets no callback.
 */
package server.ife;

import aero.panasonic.inflight.services.ifedataservice.aidl.IDataApi;
import aero.panasonic.inflight.services.ifedataservice.aidl.IPayPerViewCallback;
import aero.panasonic.inflight.services.ifedataservice.aidl.PayPerViewRequestParcelable;
import aero.panasonic.inflight.services.service.DataError;
import aero.panasonic.inflight.services.utils.RequestType;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the IFE system's data service "catalog", its pay-per-view side (IDataApi). The
 * purchasable media and their prices come from ppv.json beside this file. Every purchase starts
 * unpaid: the passenger pays on the air server's payment form, which here only a test's own call
 * to setPaid does. Answers come later, on the main looper, through the owner's callback.
 */
public class DataService extends IDataApi.Stub {

    static final File CATALOG = new File("stubs/server/ife/ppv.json");

    private final Map<String, JSONObject> bundles = new LinkedHashMap<>();
    private final Map<Integer, IPayPerViewCallback> owners = new HashMap<>();
    /** Payment token of each bundle paid on the form. */
    private final Map<String, String> paymentTokens = new HashMap<>();
    /** The media each pay-per-view token gives. */
    private final Map<String, Set<String>> purchases = new HashMap<>();
    private final Set<String> cancelled = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int requests;

    public DataService() {
        try {
            JSONArray items = new JSONObject(new String(Files.readAllBytes(CATALOG.toPath()), StandardCharsets.UTF_8))
                    .getJSONArray("purchasable_media_uris");
            for (int i = 0; i < items.length(); i++) {
                bundles.put(items.getJSONObject(i).getString("media_uri"), items.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + CATALOG, e);
        }
    }

    /** The passenger has paid for the bundle on the payment form (a test's own call). */
    public void setPaid(String bundleId) {
        paymentTokens.put(bundleId, UUID.randomUUID().toString());
    }

    @Override
    public void registerPayPerView(IPayPerViewCallback callback, int ownerId) {
        owners.put(ownerId, callback);
    }

    @Override
    public void unregisterPayPerView(int ownerId) {
        owners.remove(ownerId);
    }

    @Override
    public void cancelPayPerViewRequest(int ownerId, String requestId) {
        cancelled.add(requestId);
    }

    @Override
    public String sendPayPerViewRequest(PayPerViewRequestParcelable request, final int ownerId) {
        final String requestId = "ppv-" + ++requests;
        final String id = request.getMediaId();
        final String response;
        try {
            response = (id == null || id.isEmpty()) && request.getRequestType() != RequestType.REQUEST_PAYPER_VIEW_CANCEL_PAYMENT_TRANSACTION
                    ? null : answer(request).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                IPayPerViewCallback callback = owners.get(ownerId);
                if (callback == null || cancelled.remove(requestId)) {
                    return;
                }
                try {
                    if (response == null) {
                        callback.onPayPerViewRequestError(requestId, DataError.DATA_ERROR_REQUIRED_FIELD_MISSING.getId(), "No media or bundle id");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("data_response", response);
                        callback.onPayPerViewRequestSuccess(requestId, bundle);
                    }
                } catch (RemoteException e) {
                    owners.remove(ownerId);
                }
            }
        });
        return requestId;
    }

    private JSONObject answer(PayPerViewRequestParcelable request) throws JSONException {
        String id = request.getMediaId();
        JSONObject bundle = bundles.get(id);
        switch (request.getRequestType()) {
            case REQUEST_PAYPER_VIEW_CHECK_PURCHASE_REQUIRED: {
                String token = tokenFor(id);
                if (bundle == null || token != null) {
                    JSONObject data = new JSONObject().put("purchase_required", false);
                    return new JSONObject().put("data", token != null ? data.put("ppv_token", token) : data);
                }
                return required(bundle);
            }
            case REQUEST_PAYPER_VIEW_CHECK_PAYMENT_REQUIRED: {
                Set<String> media = purchases.get(request.getPpvToken());
                if (bundle == null || media != null && media.contains(id)) {
                    return new JSONObject().put("data", new JSONObject().put("payment_required", false));
                }
                return required(bundle);
            }
            case REQUEST_PAYPER_VIEW_START_PAYMENT_TRANSACTION: {
                if (bundle == null) {
                    return new JSONObject().put("code", 404);
                }
                JSONObject data = new JSONObject().put("form_id", request.getFormId());
                if (request.getSubRequestType() == RequestType.REQUEST_PAYPER_VIEW_CHECK_PAYMENT_TRANSACTION && paymentTokens.containsKey(id)) {
                    data.put("payment_token", paymentTokens.get(id));
                }
                return new JSONObject().put("code", 200).put("data", data);
            }
            case REQUEST_PAYPER_VIEW_COMPLETE_PAYMENT_TRANSACTION: {
                String paid = paymentTokens.get(id);
                if (bundle == null || paid == null || !paid.equals(request.getPaymentToken())) {
                    return new JSONObject().put("error", new JSONObject().put("code", 406).put("message", "Purchase declined"));
                }
                paymentTokens.remove(id);
                String ppvToken = request.getPpvToken() == null || request.getPpvToken().isEmpty()
                        ? UUID.randomUUID().toString() : request.getPpvToken();
                Set<String> media = purchases.get(ppvToken);
                if (media == null) {
                    media = new HashSet<>();
                    purchases.put(ppvToken, media);
                }
                media.add(id);
                JSONObject price = bundle.getJSONArray("price").getJSONObject(0);
                return new JSONObject().put("data", new JSONObject().put("ppv_token", ppvToken)
                        .put("amount_charged", price.getString("amount") + " " + price.getString("currency")));
            }
            default:
                return new JSONObject().put("data", new JSONObject());
        }
    }

    /** The pay-per-view token that gives the media, if one was bought. */
    private String tokenFor(String mediaId) {
        for (Map.Entry<String, Set<String>> purchase : purchases.entrySet()) {
            if (purchase.getValue().contains(mediaId)) {
                return purchase.getKey();
            }
        }
        return null;
    }

    private static JSONObject required(JSONObject bundle) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", 412).put("message", "Purchase required")
                .put("purchasable_media_uris", new JSONArray().put(bundle)));
    }
}
