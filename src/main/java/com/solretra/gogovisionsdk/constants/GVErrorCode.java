package com.solretra.gogovisionsdk.constants;

/**
 * Enumeration of error codes used by the SDK.
 */
public enum GVErrorCode {

    /**
     * No wifi connection.
     */
    NO_WIFI(1),

    /**
     * Error while trying to obtain flight status.
     */
    FLIGHT_STATUS_CHECK(2),

    /**
     * Error during meta data retrieval from the server.
     */
    METADATA_RETRIEVAL(3),

    /**
     * Video service is currently unavailable.
     */
    VIDEO_SERVICE_CHECK(4),

    /**
     * Error while trying to acquire DRM license.
     */
    DRM_LIC_FAIL(5),

    /**
     * Error during playback.
     */
    PLAYBACK_FAIL(6),

    /**
     * Error authorizing the DRM player.
     */
    DRM_AUTH_FAIL(7),

    /**
     * Failed to send logs to the accounting server.
     */
    ACCOUNTING_GRADE_LOG_FAIL(8),

    /**
     * Failed to individualize device.
     */
    INDIV_FAIL(9),

    /**
     * Invalid application data.
     */
    INVALID_APP_DATA(10),

    /**
     * Buffer is empty.
     */
    BUFFER_EMPTY(13),

    /**
     * Failed to initialize the SDK.
     */
    SDK_INITIALIZATION_FAILED(20);


    /**
     * Codes are not contiguous: 11, 12 and 14 to 19 belong to InfoCode. Both enums share one
     * number space, so a new code must avoid the values used in either.
     */
    private final int value;

    GVErrorCode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
