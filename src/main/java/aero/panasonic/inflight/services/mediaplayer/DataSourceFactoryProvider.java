/*
 * Builds the data source factory the player uses to fetch media. An HTTP factory, tagged with an
 * app user agent and wired to a shared bandwidth meter, is wrapped in a default factory that also
 * serves non-HTTP URIs.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.exoplayer2.upstream.DataSource;
import aero.panasonic.inflight.services.exoplayer2.upstream.DefaultBandwidthMeter;
import aero.panasonic.inflight.services.exoplayer2.upstream.DefaultDataSourceFactory;
import aero.panasonic.inflight.services.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import aero.panasonic.inflight.services.exoplayer2.upstream.HttpDataSource;
import aero.panasonic.inflight.services.exoplayer2.util.Util;
import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;

class DataSourceFactoryProvider {

    private static final String TAG = "\u037a";

    /**
     * Supplies the app info for the user agent and is passed to the default factory. It stays null
     * until the constructor sets it.
     */
    private Context mContext = null;

    DataSourceFactoryProvider(Context context) {
        mContext = context;
    }

    final DataSource.Factory createDataSourceFactory() {

        Log.v(TAG, "useBandwidthMeter: true");
        // The holder returned here is ignored. The call is made only so that the following static
        // getBandwidthMeter call has a holder to read from.
        BandwidthMeterHolder.getInstance(mContext);
        DefaultBandwidthMeter bandwidthMeter = BandwidthMeterHolder.getBandwidthMeter();
        return new DefaultDataSourceFactory(mContext,
                createHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Giving the same meter to the HTTP factory lets network transfers report their throughput to
     * it. Util builds the user agent from the context's app details plus the fixed name.
     */
    final HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {

        return new DefaultHttpDataSourceFactory(Util.getUserAgent(mContext, "ExoPlayerWrapper"), bandwidthMeter);
    }
}
