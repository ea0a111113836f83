package aero.panasonic.inflight.services.advertisementlogger.v1;

import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;

/**
 * Records advertisement impressions. The IFE system takes no impression report from the SDK's
 * interfaces, so each impression goes to the log.
 */
public final class AdvertisementLogger {

    private static final String TAG = AdvertisementLogger.class.getSimpleName();
    private static AdvertisementLogger instance;

    private AdvertisementLogger() {
    }

    public static synchronized AdvertisementLogger getInstance(Context context) {
        if (instance == null) {
            instance = new AdvertisementLogger();
        }
        return instance;
    }

    public void logImpression(AdvertisementItem item) {
        Log.i(TAG, "Impression: " + item);
    }
}
