package aero.panasonic.inflight.services.exoplayer2.source.dash;

import aero.panasonic.inflight.services.exoplayer2.source.MediaSource;
import aero.panasonic.inflight.services.exoplayer2.upstream.DataSource;
import aero.panasonic.inflight.services.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import android.net.Uri;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.10's DashMediaSource. The stand-in reads no DASH manifests: such
 * media fails to load. The air server's media are HLS.
 */
public final class DashMediaSource extends MediaSource {

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        /**
         * chunkSourceFactory is ignored here; ExoPlayer builds each period's chunk source with it.
         */
        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.dataSourceFactory = manifestDataSourceFactory;
        }

        public MediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri, dataSourceFactory);
        }
    }

    private DashMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        super(uri, dataSourceFactory, new DefaultLoadErrorHandlingPolicy());
    }

    @Override
    public void load() throws IOException {
        throw new IOException("DASH manifests are not read by this stand-in: " + uri);
    }
}
