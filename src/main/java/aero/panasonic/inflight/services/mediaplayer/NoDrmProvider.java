package aero.panasonic.inflight.services.mediaplayer;

/**
 * An implementation to handle no DRM situations. Media locations are passed
 * through unchanged.
 *
 */
@SuppressWarnings("nls")
final class NoDrmProvider extends DRMProvider {

    /**
     * Nothing is allocated, so close and destroyMediaLocation have nothing to release.
     */
    @Override
    protected final void close() {
    }

    /**
     * The path is returned as given, including null.
     */
    @Override
    protected final String createMediLocation(final String filePath) {
        return filePath;
    }

    @Override
    protected final void destroyMediaLocation(final String location) {
    }

    @Override
    protected final String getCapability() {
        return "none";
    }

}
