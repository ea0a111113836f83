/*
 * Lazily builds one shared bandwidth meter for the process: getInstance creates the holder and its
 * meter on the first call, and getBandwidthMeter reads the static meter, returning null before
 * that call or after cleanup.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.exoplayer2.upstream.DefaultBandwidthMeter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the shared bandwidth meter.
 *
 */
final class BandwidthMeterHolder {

    private static BandwidthMeterHolder instance;
    private static DefaultBandwidthMeter bandwidthMeter;

    private Handler mainHandler;

    private BandwidthMeterHolder(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
        bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
    }

    public static synchronized BandwidthMeterHolder getInstance(Context context) {
        if (instance == null) {
            instance = new BandwidthMeterHolder(context);
        }

        return instance;
    }

    static DefaultBandwidthMeter getBandwidthMeter(){
        return bandwidthMeter;
    }

    public static void cleanup() {
        // Clearing both fields lets the next getInstance build a fresh holder and meter from the
        // context it is given.
        instance = null;
        bandwidthMeter = null;
    }
}
