package aero.panasonic.inflight.services;

/**
 * The SDK's services, by the name each reports to its IInFlightCallback. INTERNAL is the IFE
 * service's internal (dynamic logging) service, requested by its constant name.
 */
public enum InFlightServices {
    SHELL_APP_V1_SERVICE("ShellAppV1"),
    MEDIA_PLAYER_V1_SERVICE("MediaPlayerV1"),
    SYSTEM_V1_SERVICE("SystemV1"),
    PAY_PER_VIEW_V1_SERVICE("PayPerViewV1"),
    INTERNAL("Internal");

    private final String serviceName;

    InFlightServices(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
