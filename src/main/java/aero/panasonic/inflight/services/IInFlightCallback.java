package aero.panasonic.inflight.services;

/**
 * Receives the result of a service's initService: the service instance with its name, or the
 * reason it could not be made.
 */
public interface IInFlightCallback {

    void onInitServiceComplete(Object service, String serviceName);

    void onInitServiceFailed(String serviceName, InFlight.Error error);
}
