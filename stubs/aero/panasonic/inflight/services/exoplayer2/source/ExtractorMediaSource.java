package aero.panasonic.inflight.services.exoplayer2.source;

import aero.panasonic.inflight.services.exoplayer2.upstream.DataSource;
import aero.panasonic.inflight.services.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import android.net.Uri;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.10's ExtractorMediaSource (progressive media). The stand-in has no
 * extractors: such media fails to load, as media in an unknown format does.
 */
public final class ExtractorMediaSource extends MediaSource {

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public MediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        super(uri, dataSourceFactory, new DefaultLoadErrorHandlingPolicy());
    }

    @Override
    public void load() throws IOException {
        throw new IOException("None of the available extractors could read the stream: " + uri);
    }
}
