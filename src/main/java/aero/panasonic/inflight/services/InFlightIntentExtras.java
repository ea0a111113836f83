package aero.panasonic.inflight.services;

/**
 * Keys of the extras of the SDK's event broadcasts and of their data bundles. The media player
 * puts most of these under the same literals, so the values must stay equal to them.
 */
public enum InFlightIntentExtras {
    EVENT_NAME("eventName"),
    EVENT_DATA("data"),
    SERVICE_INSTANCE_ID("serviceInstanceId"),
    STATE("state"),
    PA_STATE("paState"),
    DECOMPRESSION_STATE("decompressionState"),
    LOCAL_NETWORK_AVAILABILITY_STATE("localNetworkAvailabilityState"),
    WEIGHT_ON_WHEELS_STATE("weightOnWheelsState"),
    DURATION("duration"),
    CURRENT_TIME("currentTime"),
    PLAYLIST("playlist"),
    CURRENT_INDEX("currentIndex"),
    ERROR_WARNING_CODE("code"),
    DISPLAY_STATE("displayState"),
    REPEAT_MODE("repeatMode"),
    SHUFFLE_MODE("shuffleMode"),
    EVENT_DATA_MEDIA_SUBTITLE("subtitle"),
    EVENT_DATA_MEDIA_SOUNDTRACK("soundtrack"),
    SEEK_RANGE_INFO("seek_range_info"),
    VOLUME_LEVEL("volumeLevel"),
    EVENT_DATA_SHELLAPP_MEDIA_DISPLAY_STATE("mediaDisplayState"),
    EVENT_DATA_SHELLAPP_PORTAL_URL("portalUrl"),
    EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_MESSAGE("message"),
    EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_VALUE("value"),
    EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_MESSAGE_VERSION("ifapi.portal.version"),
    EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_MESSAGE_EXIT("ifapi.portal.exit");

    private final String keyName;

    InFlightIntentExtras(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyName() {
        return keyName;
    }
}
