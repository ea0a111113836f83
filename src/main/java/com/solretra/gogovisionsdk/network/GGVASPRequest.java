package com.solretra.gogovisionsdk.network;

import com.solretra.gogovisionsdk.constants.GVErrorCode;

import org.json.JSONObject;

/**
 * GGVASPRequest: Interface
 * Interface for sending different requests to the ASP servers.
 */

public interface GGVASPRequest
{
    // Called when the flight status is updated.
    interface FlightStatusListener
    {
        /**
         * True when the status tray reply holds a "Response" object with a "flightInfo" key. Any
         * other successful reply gives false.
         */
        void onFlightStatusUpdate(boolean flightInProgress);
    }

    // Called when video service is updated.
    interface VideoServiceListener
    {
        /**
         * False also when a successful reply carries ErrorCode 404 and no "status" key.
         */
        void onVideoServiceUpdate(boolean videoAvailable);
    }

    // Called when asp metadata is retrieved.
    interface MetadataListener
    {
        /**
         * Receives the whole parsed reply body from the metadata request.
         */
        void onMetadataRetrieved(JSONObject metadata);
    }

    // Used to report errors.
    interface OnErrorListener
    {
        /**
         * The description often has the form "[statusCode]| text". The status code shows as null
         * when the request failed before any response.
         */
        void onError(GVErrorCode errorCode, String errorDescription);
    }


    // get flight information - Callbacks: FlightStatusListener, OnErrorListener
    void getFlightStatus();

    // retrieve metadata from the encoded media url.
    JSONObject getVideoMetadata(String mediaUrl);

    // retrieves metadata from the asp server for a given localePath and mediaID - Callbacks: MetadataListener, OnErrorListener
    void getASPMetadata(String localePath, String mediaId);

    // check whether video service is available. Must be called with a localePath.
    void isVideoServiceAvailable(String localePath);

    // check whether video service is available. Localepath will be fetched internally from the list of localePath returned by the server.
    void isVideoServiceAvailable();




    // Used for setting flight status listener.
    void setFlightStatusListener(FlightStatusListener flightStatusListener);

    // Used for setting video service listener.
    void setVideoServiceListener(VideoServiceListener videoServiceListener);

    // Used for setting metadata listener.
    void setMetadataListener(MetadataListener metadataListener);

    // Used for setting error listener.
    void setOnErrorListener(OnErrorListener errorListener);
}
