package aero.panasonic.inflight.services.utils;

/**
 * Host names of the aircraft's servers.
 */
public final class HostNameManager {

    /** The air server: media manager, payment forms, DRM personalisation (HTTPS). */
    private static final String AIR_SERVER_HOST_NAME = "air.onboard.example";
    /** The file server: its event stream over TCP and UDP (FileServerEventManager). */
    private static final String FILE_SERVER_HOST_NAME = "fileserver.onboard.example";

    private HostNameManager() {
    }

    public static String getAirServerHostName() {
        return AIR_SERVER_HOST_NAME;
    }

    public static String getFileServerHostName() {
        return FILE_SERVER_HOST_NAME;
    }
}
