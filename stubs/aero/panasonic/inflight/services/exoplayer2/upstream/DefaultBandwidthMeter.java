package aero.panasonic.inflight.services.exoplayer2.upstream;

import android.content.Context;

/**
 * Stand-in for ExoPlayer 2.10's DefaultBandwidthMeter: the stand-in plays one variant and
 * measures nothing.
 */
public final class DefaultBandwidthMeter {

    public static final class Builder {

        public Builder(Context context) {
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter();
        }
    }

    private DefaultBandwidthMeter() {
    }
}
