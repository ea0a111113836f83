/*
 * Collects the fields that describe one playback item in a single JSONObject and exposes them as
 * JSON text or a query string. Construction seeds it either from URL-encoded app data or from a
 * locale and a logical media id, and both paths append client info. fetchMetadata then fills
 * metadata, the media logger URL, the purchase time and the play duration through network
 * callbacks. fetchAccountingData separately chains flight, catalog and network requests and merges
 * their results. Reads and writes of itemData go through one lock, but the logger URL and play
 * duration fields are written outside it.
 */
package com.solretra.gogovisionsdk.player;

import android.text.TextUtils;

import com.solretra.gogovisionsdk.constants.GVErrorCode;
import com.solretra.gogovisionsdk.constants.InfoCode;
import com.solretra.gogovisionsdk.logging.internal.AspLogger;
import com.solretra.gogovisionsdk.network.GGVASPRequest;
import com.solretra.gogovisionsdk.network.internal.AspRequestImpl;
import com.solretra.gogovisionsdk.network.internal.HttpClient;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MoviePlayerItem {

    /**
     * Null until the config callback in fetchMetadata runs; ViewCountTimer copies it in its
     * constructor, so a timer built earlier keeps null.
     */
    private String aspMediaLoggerUrl;
    /**
     * Zero until the config callback parses "playDuration"; ViewCountTimer uses it as its delay,
     * so 0 makes the timer fire as soon as it starts.
     */
    private long playDuration = 0;
    /**
     * Shared field store: constructors seed it, the apply methods and setPurchaseTime add to it,
     * and toJsonString and toQueryString serialize it.
     */
    private JSONObject itemData;

    /**
     * Guards every access to itemData, since network callbacks may write it while other threads
     * read it.
     */
    private final Object lock = new Object();

    public MoviePlayerItem(String appData) throws JSONException, UnsupportedEncodingException {
        // The app data arrives URL-encoded, so it is decoded as UTF-8 before parsing; text that is
        // not a JSON object throws JSONException.
        final String decodedData = URLDecoder.decode(appData, "UTF-8");
        itemData = new JSONObject(decodedData);

        addClientInfo();
    }

    /**
     * Only localeInfo and logicalMediaId are set here, which are the two keys fetchMetadata
     * requires before it can request metadata.
     */
    public MoviePlayerItem(String localeInfo, String mediaId) throws JSONException {
        itemData = new JSONObject();
        itemData.put("localeInfo", localeInfo);
        itemData.put("logicalMediaId", mediaId);

        addClientInfo();
    }

    private void addClientInfo() {
        try {
            synchronized (lock) {
                // A JSONException here is printed and swallowed, so construction still succeeds
                // without client info.
                itemData.put("clientId", "Android-" + android.os.Build.VERSION.RELEASE);
                itemData.put("divInfo", AspLogger.getUserAgent() + "-v1.7.1.000");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the opt lookups used elsewhere, a missing key fails loudly with its name in the
     * message, so callers can route it to an error code.
     */
    private String getRequired(String key) throws JSONException {
        synchronized (lock) {
            if (itemData.has(key)) {
                return itemData.getString(key);
            } else {
                throw new JSONException(String.format("Key [%s] not found!", key));
            }
        }
    }

    /**
     * Parses "mm:ss". For example, "00:30" gives 30000 ms, "01:30" gives 90000 ms, and
     * unparseable text gives 20000 ms.
     */
    private static long parseDuration(final String stringTime) {
        int seconds;
        try {
            final Date dateTime = new SimpleDateFormat("mm:ss", Locale.getDefault()).parse(stringTime);
            new GregorianCalendar().clear();

            // Only the minute and second fields are combined, so "02:05" gives 2 * 60 + 5 = 125
            // seconds.
            seconds = dateTime.getMinutes() * 60 + dateTime.getSeconds();

        } catch (ParseException e) {
            e.printStackTrace();
            // Falls back to 20000 ms so a bad config value still gives the view timer a positive
            // delay.
            return 20000L;
        }

        // Int arithmetic is enough here because the largest "mm:ss" value, 59:59, gives 3599000.
        return seconds * 1000;
    }

    public final String toJsonString() {
        synchronized (lock) {
            // ViewCountTimer URL-decodes this text and adds an eventType before sending it as the
            // accounting log.
            return (itemData != null) ? itemData.toString() : "NA";
        }
    }

    public final String toQueryString() {
        synchronized (lock) {
            // Both mediaId and physicalMediaId take the physicalMediaId field, tailNo reads the
            // tailNum field written by applyFlightInfo, and missing fields become empty strings;
            // the price uses %f under the default locale, so its decimal separator follows that
            // locale.
            return String.format(
                    Locale.getDefault(),
                    "mediaId=%s&productId=%s&productPrice=%f&currencyCode=%s&localeInfo=%s&physicalMediaId=%s&logicalMediaId=%s&cacheId=%s&macAddress=%s&tailNo=%s&client=%s&clientSDK=%s",
                    itemData.optString("physicalMediaId", ""),
                    itemData.optString("productId", ""),
                    itemData.optDouble("productPrice", 0.00),
                    itemData.optString("currencyCode", ""),
                    itemData.optString("localeInfo", ""),
                    itemData.optString("physicalMediaId", ""),
                    itemData.optString("logicalMediaId", ""),
                    itemData.optString("cacheId", ""),
                    itemData.optString("macAddress", ""),
                    itemData.optString("tailNum", ""),
                    "Android",
                    "1.7.1.000"
            );
        }
    }

    public final String getLogicalMediaId() throws JSONException {
        return getRequired("logicalMediaId");
    }

    public final String getLocaleInfo() throws JSONException {
        return getRequired("localeInfo");
    }

    /**
     * Throws until applyMetadata has stored the video source, unless the app data already carried
     * mediaFileUrl.
     */
    public final String getMediaFileUrl() throws JSONException {
        return getRequired("mediaFileUrl");
    }

    public final String getAspMediaLoggerUrl() {
        return aspMediaLoggerUrl;
    }

    public final long getPlayDuration() {
        return this.playDuration;
    }

    public final void applyMetadata(JSONObject metadata) throws JSONException {
        // Read before taking the lock and before any write, so a response without a non-empty
        // "videos" array throws and leaves itemData unchanged.
        JSONObject video = metadata.getJSONArray("videos").getJSONObject(0);

        synchronized (lock) {
            // Keeps a cacheId already supplied by app data and only defaults it when absent or
            // empty.
            if (TextUtils.isEmpty(itemData.optString("cacheId", ""))) {
                itemData.put("cacheId", "freeVideo");
            }

            String rating = "";

            // An MPAA rating takes precedence over an FCC rating; with neither, the rating is
            // stored as an empty string.
            if (metadata.optJSONObject("mpaaRating") != null) {
                rating = metadata.getJSONObject("mpaaRating").optString("rating", "");
            } else if (metadata.optJSONObject("fccRating") != null) {
                rating = metadata.getJSONObject("fccRating").optString("rating", "");
            }

            itemData.put("rating", rating);
            itemData.put("synopsis", metadata.optString("synopsis", ""));
            itemData.put("title", metadata.optString("title", ""));
            itemData.put("duration", metadata.optInt("duration", 0));

            // Only the first video entry feeds the physical media id and the playable URL.
            itemData.put("physicalMediaId", video.optString("mediaId", ""));
            itemData.put("mediaFileUrl", video.optString("src", ""));

            String currencyCode = "";
            String productId = "";
            String cost = "";

            // Product fields default to empty strings; only the first price entry is used, and its
            // cost is stored as text under productPrice.
            final JSONObject productCode = metadata.optJSONObject("productCode");
            if (productCode != null) {
                final JSONArray priceList = productCode.optJSONArray("priceList");
                if (priceList != null && priceList.length() > 0) {
                    currencyCode = priceList.getJSONObject(0).optString("currency", "");
                    cost = priceList.getJSONObject(0).optString("cost", "");
                }
                productId = productCode.optString("productCode", "");
            }

            itemData.put("currencyCode", currencyCode);
            itemData.put("productId", productId);
            itemData.put("productPrice", cost);
        }
    }

    public final void applyFlightInfo(JSONObject flightInfo) {
        try {
            synchronized (lock) {
                // Each getString throws on a missing key, and the catch below only prints it, so
                // keys written before the missing one stay in itemData.
                itemData.put("airlineCd", flightInfo.getString("airlineCode"));
                itemData.put("tailNum", flightInfo.getString("tailNumber"));
                itemData.put("originCd", flightInfo.getString("departureAirportIata"));
                itemData.put("destCd", flightInfo.getString("arrivalAirportIata"));
                itemData.put("flightNum", flightInfo.getString("flightNo"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void applyCatalogInfo(JSONObject catalogInfo) {
        try {
            synchronized (lock) {
                // For example, catalogName "A" with version "3" gives catalogId "A.3"; a missing
                // key leaves the later keys unwritten.
                itemData.put("catalogName", catalogInfo.getString("catalogName"));
                itemData.put("catalogVersion", catalogInfo.getString("version"));
                itemData.put("catalogId", catalogInfo.getString("catalogName") + "." + catalogInfo.getString("version"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void applyNetworkInfo(JSONObject networkInfo) {
        try {
            synchronized (lock) {
                // Stores the MAC under macAddress, which toQueryString also reports.
                itemData.put("macAddress", networkInfo.getString("userMac"));
                itemData.put("acpuIp", networkInfo.getString("ipAddress"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void setPurchaseTime(String purchaseTime) {
        try {
            synchronized (lock) {
                if (purchaseTime != null) {
                    // Putting null into a JSONObject removes the key, so a null time clears any
                    // earlier purchase time and makes getRequired("purchaseTime") throw.
                    itemData.put("purchaseTime", purchaseTime);
                } else {
                    itemData.put("purchaseTime", null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up three request paths and then starts the metadata request: errors report to the
     * listener, metadata is merged and then reported, and the config callback stores the logger
     * URL, purchase time and play duration. The listener may receive more than one onFailure,
     * since each path reports on its own.
     */
    public final void fetchMetadata(final PlayerItemListener listener) {
        AspLogger.getInstance().logDebug("GGVMoviePlayerItem", "Updating playerItem.");

        final AspRequestImpl aspRequest = new AspRequestImpl(new HttpClient());
        aspRequest.setOnErrorListener(new GGVASPRequest.OnErrorListener() {
            @Override
            public final void onError(GVErrorCode appError, String message) {
                if(listener != null) {
                    listener.onFailure(appError);
                }
            }
        });
        aspRequest.setMetadataListener(new GGVASPRequest.MetadataListener() {
            @Override
            public final void onMetadataRetrieved(JSONObject metadata) {
                try {
                    // A JSON error here reports METADATA_RETRIEVAL and returns, so onFinished
                    // follows only a successful merge.
                    applyMetadata(metadata);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(listener != null) {
                        listener.onFailure(GVErrorCode.METADATA_RETRIEVAL);
                    }
                    return;
                }
                if(listener != null) {
                    listener.onFinished();
                }
            }
        });
        aspRequest.fetchConfig(new AspRequestImpl.JsonCallback() {
            @Override
            public void onResult(JSONObject configObject) {
                try {
                    final String appVersion = configObject.optString("appversion");
                    // The major version is the text before the first dot, so "2.4" takes the
                    // systemTime path and "1.9" takes the legacy logger key; an empty appversion
                    // makes parseInt throw, which skips playDuration and reports
                    // FLIGHT_STATUS_CHECK.
                    if (Integer.parseInt(appVersion.split("\\.")[0]) >= 2) {
                        aspMediaLoggerUrl = configObject.getString("aspMediaLoggerUrl");
                        // Request the purchase time from the network

                        new HttpClient();
                        try {
                            // On success the response body is read as epoch milliseconds and
                            // formatted in the default time zone; on failure the device clock is
                            // used, formatted in UTC.
                            HttpClient.sendGet(new URL("http://media.example/asp/api/network/systemTime/"), new HttpClient.ResponseCallback() {
                                @Override
                                public void onResponse(Boolean success, Integer responseCode, String content) {
                                    if (success) {
                                        try {
                                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                                            // A body that is not a number leaves purchaseTime
                                            // unset, so the getRequired in the log call below
                                            // throws and that log is skipped.
                                            long purchaseTime = Long.parseLong(content);
                                            setPurchaseTime(df.format(new Date(purchaseTime)));
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            AspLogger.getInstance().sendLogWithoutQos(
                                                    "INFO",
                                                    InfoCode.GENERIC_INFO_MESSAGE.getCode(),
                                                    0,
                                                    "NA",
                                                    "Purchase time success from network. Set time from it to: " + getRequired("purchaseTime")
                                            );
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                            setPurchaseTime(simpleDateFormat.format(new Date()));
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            AspLogger.getInstance().sendLogWithoutQos(
                                                    "INFO",
                                                    InfoCode.GENERIC_INFO_MESSAGE.getCode(),
                                                    0,
                                                    "NA",
                                                    "Purchase time failed from network. Set time from device to: " + getRequired("purchaseTime")
                                            );
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            AspLogger.getInstance().sendLogWithoutQos(
                                    "INFO",
                                    InfoCode.GENERIC_INFO_MESSAGE.getCode(),
                                    0,
                                    "NA",
                                    "Purchase time retrieval encountered an exception: " + e.toString()
                            );
                        } catch (Exception e) {
                            AspLogger.getInstance().sendLogWithoutQos(
                                    "INFO",
                                    InfoCode.GENERIC_INFO_MESSAGE.getCode(),
                                    0,
                                    "NA",
                                    "Purchase time retrieval encountered an exception: " + e.toString()
                            );
                        }
                    } else {
                        // Legacy configs store the logger URL under a different key and set no
                        // purchase time from the SDK.
                        aspMediaLoggerUrl = configObject.getString("mediaLoggerUrl");
                        AspLogger.getInstance().sendLogWithoutQos(
                                "INFO",
                                InfoCode.GENERIC_INFO_MESSAGE.getCode(),
                                0,
                                "NA",
                                "Purchase time not set from SDK for appVersion: " + appVersion
                        );
                    }

                    // Reached only if the version branch did not throw; a missing "playDuration"
                    // key reports FLIGHT_STATUS_CHECK and leaves playDuration at its old value.
                    playDuration = parseDuration(configObject.getString("playDuration"));

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    if(listener != null) {
                        listener.onFailure(GVErrorCode.FLIGHT_STATUS_CHECK);
                    }
                }
            }
        });
        try {
            // Both ids are required; if either is missing, no metadata request is sent and the
            // listener gets FLIGHT_STATUS_CHECK.
            aspRequest.getASPMetadata(getRequired("logicalMediaId"), getRequired("localeInfo"));
        } catch (JSONException e) {
            if (listener != null) {
                listener.onFailure(GVErrorCode.FLIGHT_STATUS_CHECK);
            }
            e.printStackTrace();
        }
    }

    /**
     * Runs three requests in sequence, flight info then catalog info then network info, without
     * any listener, so results are only merged into itemData and failures are only logged.
     */
    public final void fetchAccountingData() {
        final AspRequestImpl aspRequest = new AspRequestImpl(new HttpClient());
        aspRequest.setOnErrorListener(new GGVASPRequest.OnErrorListener() {
            @Override
            public final void onError(GVErrorCode appError, String message) {
                AspLogger.getInstance().logDebug("GGVMoviePlayerItem", "Failed to obtain metadata needed for accounting grade logging");
            }
        });
        aspRequest.fetchFlightInfo(new AspRequestImpl.JsonCallback() {
            @Override
            public final void onResult(final JSONObject flightInfo) {
                try {
                    // Catalog info needs the locale; if it is missing the chain stops after flight
                    // info and none of the three results are applied.
                    aspRequest.fetchCatalogInfo(getLocaleInfo(), new AspRequestImpl.JsonCallback() {
                        @Override
                        public final void onResult(final JSONObject catalogInfo) {
                            aspRequest.fetchNetworkInfo(new AspRequestImpl.JsonCallback() {
                                @Override
                                public final void onResult(JSONObject networkInfo) {
                                    // All three results are applied together only once the network
                                    // info arrives, so a later step that never returns also drops
                                    // the earlier results.
                                    applyFlightInfo(flightInfo);
                                    applyCatalogInfo(catalogInfo);
                                    applyNetworkInfo(networkInfo);
                                }
                            });
                        }
                    });
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Lets fetchMetadata report either a completed metadata merge or an error code.
     */
    public interface PlayerItemListener {
        void onFinished();
        void onFailure(GVErrorCode errorCode);
    }
}
