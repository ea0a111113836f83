/*
 * Implements the ASP request interface by building fixed URLs on the onboard servers, issuing
 * asynchronous GETs through HttpClient.sendGet, and parsing each response body as JSON inside the
 * callback. Results go to whichever listener the setters stored, and failures at each stage,
 * whether a malformed URL, a non-2xx status or a body that cannot be parsed, go through
 * reportError, which drops them when no error listener is set. isVideoServiceAvailable() without a
 * locale chains two requests, the locale list first and then the status check for its first entry.
 * The fetch methods route through fetchJson and return results to a per-call JsonCallback instead
 * of a stored listener. Listener fields are read when a response arrives, not when the request is
 * made.
 */
package com.solretra.gogovisionsdk.network.internal;

import com.solretra.gogovisionsdk.constants.GVErrorCode;
import com.solretra.gogovisionsdk.network.GGVASPRequest;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AspRequestImpl: Class
 * Internal helper class for sending different requests to the ASP servers.
 */

@SuppressWarnings("WeakerAccess")
public final class AspRequestImpl implements GGVASPRequest
{
    // The http client object
    private final HttpClient httpClient;

    // The ASP Status Main Listeners.
    private VideoServiceListener videoServiceListener;
    private FlightStatusListener flightStatusListener;
    /**
     * Left null means retrieved ASP metadata is discarded without an error.
     */
    private MetadataListener metadataListener; // optional
    private OnErrorListener errorListener;

    // Constructor.
    public AspRequestImpl(HttpClient httpClient)
    {
        this.httpClient = httpClient;
    }










    // Gets JsonObject from the url-encoded string. It returns null if the string is empty or cannot be parsed.
    public final JSONObject getVideoMetadata(String mediaUrl) {

        try {
            // Null or empty input returns null without reporting an error, unlike the decoding and
            // parsing failures below.
            if (mediaUrl == null || mediaUrl.isEmpty()) return null;
            // The input is URL-decoded before parsing, for example "%7B%22a%22%3A1%7D" becomes
            // {"a":1}; a "+" in the input turns into a space.
            return new JSONObject(URLDecoder.decode(mediaUrl, "UTF-8"));
        }
        catch (UnsupportedEncodingException ex) {reportError(GVErrorCode.METADATA_RETRIEVAL, "Unsupported encoding exception");}
        catch (JSONException ex) {reportError(GVErrorCode.METADATA_RETRIEVAL,"JSON format exception"); }
        // Reached only after one of the catches has reported an error.
        return null;
    }






    /**
     * The locale is placed into the path as given, so "en" requests .../media/en/status.json; the
     * answer goes to the video service listener or to reportError.
     */
    private void checkVideoServiceStatus(String locale)
    {
        try
        {
            java.net.URL videoServiceCheckUrl = new URL(String.format("http://media.onboard.example/asp/api/media/%s/status.json", locale));
            HttpClient.sendGet(videoServiceCheckUrl, new HttpClient.ResponseCallback() {
                @Override
                public void onResponse(Boolean success, Integer statusCode, String responseString) {
                    try {
                        // Parsed before success is checked because HttpClient also puts a JSON
                        // object in the body on failure.
                        JSONObject responce = new JSONObject(responseString);
                        // On 2xx a "status" key gives the answer directly; otherwise an ErrorCode
                        // of 404 counts as "not available", and any other code is reported with
                        // the server's ErrorResponse text.
                        if(success) {
                            if(responce.has("status")) {
                                if(videoServiceListener != null) videoServiceListener.onVideoServiceUpdate(responce.getBoolean("status"));
                            } else if(responce.getInt("ErrorCode") == 404) { // A 404 means the service is not available.
                                if(videoServiceListener != null) videoServiceListener.onVideoServiceUpdate(false);
                            } else {
                                reportError(GVErrorCode.VIDEO_SERVICE_CHECK, responce.getString("ErrorResponse"));
                            }
                        } else {
                            // statusCode is null when the request failed before a response code
                            // was read, which yields a description such as "[null]| Invalid
                            // response from video service check.".
                            reportError(GVErrorCode.VIDEO_SERVICE_CHECK, String.format("[%s]| %s", statusCode, "Invalid response from video service check."));
                        }
                    } catch (Exception e) {
                        // Also catches a missing ErrorCode or ErrorResponse key, a non-JSON body
                        // and exceptions thrown by the video service listener.
                        reportError(GVErrorCode.VIDEO_SERVICE_CHECK, String.format("[%s]| %s", statusCode, "Bad response from video service check."));
                    }
                }
            });
        }
        catch (MalformedURLException e) {
            // Reported synchronously, before any request is sent.
            reportError(GVErrorCode.VIDEO_SERVICE_CHECK, "Failed to make call to the server. The locale may be invalid");
        }
    }




























    // Request implementations.

    @Override
    public final void getFlightStatus()
    {
        try
        {
            java.net.URL flightStatusUrl = new URL("http://portal.onboard.example/abp/ws/absServices/statusTray");
            HttpClient.sendGet(flightStatusUrl, new HttpClient.ResponseCallback() {
                @Override
                public void onResponse(Boolean success, Integer statusCode, String responseString) {
                    try {
                        JSONObject response = new JSONObject(responseString);
                        if(success) {
                            // A body like {"Response":{"flightInfo":{...}}} means a flight is in
                            // progress and {"Response":{}} means none; a missing Response object
                            // throws and is reported below.
                            boolean flightInProgress = response.getJSONObject("Response").has("flightInfo");
                            if(flightStatusListener != null) flightStatusListener.onFlightStatusUpdate(flightInProgress);
                        } else {
                            // On failure the body is HttpClient's error object, so this forwards
                            // text such as "Server return code - 503" or the exception message.
                            reportError(GVErrorCode.FLIGHT_STATUS_CHECK, response.getString("ErrorResponse"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        reportError(GVErrorCode.FLIGHT_STATUS_CHECK, String.format("[%s]| %s",statusCode, "Bad response from status tray."));
                    }
                }
            });
        }
        catch (MalformedURLException e){
            reportError(GVErrorCode.FLIGHT_STATUS_CHECK, "Failed to make call to the server.");
        }
    }

    @Override
    public final void getASPMetadata(final String localePath, final String mediaId)
    {
        // Null and empty values are rejected before a URL is built, so no request is sent.
        if(mediaId == null || mediaId.isEmpty() || localePath == null || localePath.isEmpty()){
            reportError(GVErrorCode.METADATA_RETRIEVAL, "Invalid mediaId or locale.");
            return;
        }
        try
        {
            // The path puts mediaId before localePath, for example media id "m1" with locale "en"
            // gives .../media/m1/en.
            java.net.URL metadataUrl = new URL(String.format("http://media.onboard.example/asp/api/media/%s/%s", mediaId , localePath ));
            HttpClient.sendGet(metadataUrl, new HttpClient.ResponseCallback() {
                @Override
                public void onResponse(Boolean success, Integer statusCode, String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    if (success){
                        // The listener receives the whole parsed response object.
                        if (metadataListener != null) metadataListener.onMetadataRetrieved(response);
                    } else {
                        reportError(GVErrorCode.METADATA_RETRIEVAL, String.format("[%s]| %s", statusCode, "Failed to retrieve ASP metadata."));
                    }
                } catch (Exception e) {
                    reportError(GVErrorCode.METADATA_RETRIEVAL, String.format("[%s]| %s",statusCode, "Bad ASP metadata."));
                }
            }
            });
        }
        catch (MalformedURLException e){
            reportError(GVErrorCode.METADATA_RETRIEVAL, "Failed to make call to the server. The media id or locale may be invalid or missing.");
        }
    }



    // Checks the video service status for the given locale.
    @Override
    public final void isVideoServiceAvailable(final String locale)
    {
        // Skips the locale-list lookup and checks the given locale directly.
        checkVideoServiceStatus(locale);
    }

    @Override
    public final void isVideoServiceAvailable()
    {
        // Fetch locale id.
        try
        {
            java.net.URL localeListUrl = new URL("http://media.onboard.example/asp/api/media/localelist");
            HttpClient.sendGet(localeListUrl, new HttpClient.ResponseCallback() {
                @Override
                public void onResponse(Boolean success, Integer statusCode, String responseString) {
                    try {
                        // The body must be a JSON array; a first element that is not a string
                        // makes the cast throw, which lands in the catch below.
                        JSONArray localeIds = new JSONArray( responseString );
                        if(success){
                            if(localeIds.length() > 0){
                                // For a response of ["en","fr"] only "en" is checked, with a
                                // second request whose result reaches the video service listener.
                                checkVideoServiceStatus((String)localeIds.get(0));
                            } else {
                               reportError(GVErrorCode.VIDEO_SERVICE_CHECK, String.format("[%s]| %s", statusCode, "No locales available"));
                            }
                        } else {
                            reportError(GVErrorCode.VIDEO_SERVICE_CHECK, String.format("[%s]| %s", statusCode, "Failed to obtain video service status."));
                        }
                    } catch (Exception e) {
                        reportError(GVErrorCode.VIDEO_SERVICE_CHECK, String.format("[%s]| %s", statusCode, "Bad response from video service check."));
                    }
                }
            });
        }
        catch (MalformedURLException e)
        {
            reportError(GVErrorCode.VIDEO_SERVICE_CHECK, "Failed to make call to the server. The locale may be invalid");
        }
    }

    /**
     * The fetch methods return the parsed object to the given callback and, like the others,
     * report failures under VIDEO_SERVICE_CHECK.
     */
    public void fetchConfig(JsonCallback callback){
        String url = "http://media.onboard.example/asp/api/config";
        fetchJson(url, callback, GVErrorCode.VIDEO_SERVICE_CHECK);
    }

    public void fetchNetworkInfo(JsonCallback callback){
        String url = "http://media.onboard.example/asp/api/network/info";
        fetchJson(url, callback, GVErrorCode.VIDEO_SERVICE_CHECK);
    }

    public void fetchFlightInfo(JsonCallback callback){
        String url = "http://media.onboard.example/asp/api/flight/info";
        fetchJson(url, callback, GVErrorCode.VIDEO_SERVICE_CHECK);
    }

    public void fetchCatalogInfo(String mediaId, JsonCallback callback){
        // mediaId is not checked here; a null becomes the text "null" in the path.
        String url = String.format("http://media.onboard.example/asp/api/media/%s/catalogInfo", mediaId);
        fetchJson(url, callback, GVErrorCode.VIDEO_SERVICE_CHECK);
    }










    // For setting listeners.


    @Override
    public final void setFlightStatusListener(FlightStatusListener flightStatusListener) {
        // Replacing a listener while a request is in flight changes who receives that request's
        // result, since callbacks read the field when the response arrives.
        this.flightStatusListener = flightStatusListener;
    }

    @Override
    public void setMetadataListener(MetadataListener metadataListener) {
        this.metadataListener = metadataListener;
    }

    @Override
    public final void setVideoServiceListener(VideoServiceListener videoServiceListener) {
        this.videoServiceListener = videoServiceListener;
    }

    @Override
    public final void setOnErrorListener(OnErrorListener erroListener) {this.errorListener = erroListener;}










    //Private methods.

    // report errors via error-listener. No error listener will get triggered if error-listener is not set.
    private void reportError(GVErrorCode errorCode, String errorDescription){
        // Errors are discarded when no listener is set, so callers who need failures must call
        // setOnErrorListener before making requests.
        if(errorListener!=null) errorListener.onError(errorCode, errorDescription);
    }




    /**
     * The body is parsed only on success; with a null callback parsed results are dropped while
     * errors are still reported, and only JSONException is caught, so an exception thrown by the
     * callback is not turned into an error report.
     */
    private void fetchJson(String urlStr, final JsonCallback callback, final GVErrorCode errorCode) {

        try {
            java.net.URL url = new URL(urlStr);
            HttpClient.sendGet(url, new HttpClient.ResponseCallback() {

                @Override
                public void onResponse(Boolean success, Integer statusCode, String responseString) {
                    if (success) {
                        try {
                            JSONObject obj = new JSONObject(responseString);
                            if(callback!=null) callback.onResult(obj);
                        }catch (JSONException e){
                            reportError(errorCode, String.format("[%s]| %s", statusCode, "Unable to parse response."));
                        }
                    } else {
                        reportError(errorCode, String.format("[%s]| %s", statusCode, "Server error."));
                    }

                }
            });
        } catch (MalformedURLException e) {
            reportError(errorCode, "Bad url.");
        }
    }


    /**
     * Receives the parsed JSON object from fetchJson once a 2xx response has been parsed.
     */
    public interface JsonCallback{ void onResult(JSONObject result);

    }

}
