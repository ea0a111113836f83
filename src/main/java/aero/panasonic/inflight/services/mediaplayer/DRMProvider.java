package aero.panasonic.inflight.services.mediaplayer;

/**
 * A DRM scheme's way to play a media location: the capability it gives the device, and the
 * location the player opens for a media URL.
 */
abstract class DRMProvider {

    protected abstract String getCapability();

    protected abstract String createMediLocation(String url);

    protected abstract void destroyMediaLocation(String location);

    protected abstract void close();
}
