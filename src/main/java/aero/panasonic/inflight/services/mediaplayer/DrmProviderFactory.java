/*
 * Chooses a DRM provider from a capability string and reports which capabilities the device
 * offers. The two reporting methods cache a root check per instance and answer "none" on a rooted
 * device. Otherwise getCapability gives "bt" and getDrmCapability gives "wv,bt". createDrmProvider
 * turns one such value into a provider.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.streamingutils.PacRootChecker;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.ServiceUtil;

@SuppressWarnings("nls")
class DrmProviderFactory {

    /**
     * Supported formats.
     */
    private static String supportedFormats = "dash_mp4,hls_ts";

    // CHECKSTYLE:OFF
    protected static DRMProvider createDrmProvider(final String capability) {
        Log.v(TAG, "Got capability " + capability);

        DRMProvider drmProvider = null;

        // Seatback devices always get a provider without DRM, whatever the capability. Elsewhere
        // the capability must be non-null, because equals is called on it. A combined value such
        // as "wv,bt" matches no case and also falls back to a provider without DRM.
        if (ServiceUtil.isOnSeatback()) {
            drmProvider = new NoDrmProvider();
         }

        else if (capability.equals("none")) {
            Log.i(TAG, "Creating non drm provider.");
            drmProvider = new NoDrmProvider();

        } else if (capability.equals("bt")) {
            Log.i(TAG, "Creating Marlin DRM provider.");
            drmProvider = new WasabiDrmProvider();
        } else if (capability.equals("wv")) {
            Log.i(TAG, "Creating Widewine DRM provider.");
            drmProvider = new WidevineProvider();
        } else {
            Log.e(TAG, "Capability not recognized");
            drmProvider = new NoDrmProvider();
        }

        return drmProvider;
    }

    // CHECKSTYLE:ON

    /**
     * Current instance of drm provider.
     */
    private DRMProvider drmProvider = null;

    /**
     * Simple class name.
     */
    private static String TAG = DrmProviderFactory.class
            .getSimpleName();

    /**
     * If DRM provider is busy check capability.
     */
    private static Boolean capabilityBusy = false;

    /**
     * Has root been checked already.
     */
    private boolean rootChecked = false;

    /**
     * Device rooted.
     */
    private boolean deviceRooted = false;

    /**
     * @return the capability of available DRMs.
     */
    // CHECKSTYLE:OFF
    protected final String getCapability() {

        // capabilityBusy is static, so all instances share it; while it is true this method
        // returns null, and callers must handle that result.
        if (capabilityBusy) {
            Log.v(TAG,
                    "ALready processing capability request. Ignoring this one.");
            return null;
        }

        // The root check runs at most once per instance, and both capability methods reuse its
        // result.
        if (!rootChecked) {
            Log.v(TAG, "Checking device root.");
            deviceRooted = PacRootChecker.isDeviceRooted();
            rootChecked = true;
        }

        if (deviceRooted) {
            Log.i(TAG, "DRM: Device is rooted.");
            capabilityBusy = false;
            return "none";
        }

        capabilityBusy = true;

        capabilityBusy = false;

        Log.v(TAG, "Returning capability: " + "bt");
        return ("bt");
    }

    // CHECKSTYLE:OFF
    protected final String getDrmCapability() {

        if (!rootChecked) {
            Log.v(TAG, "Checking device root.");
            deviceRooted = PacRootChecker.isDeviceRooted();
            rootChecked = true;
        }

        if (deviceRooted) {
            Log.i(TAG, "DRM: Either EM build or Device is rooted.");
            capabilityBusy = false;
            return "none";
        }

        Log.v(TAG, "Returning drm capability: " + "wv,bt");
        return "wv,bt";
    }

    // CHECKSTYLE:ON

    /**
     * @return supported formats.
     */
    protected static String getSupportedFormats() {
        // A comma-separated list of format names, returned exactly as stored.
        return supportedFormats;
    }
}
