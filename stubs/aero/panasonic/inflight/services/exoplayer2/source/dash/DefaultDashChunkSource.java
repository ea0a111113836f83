package aero.panasonic.inflight.services.exoplayer2.source.dash;

import aero.panasonic.inflight.services.exoplayer2.upstream.DataSource;

/**
 * Stand-in for ExoPlayer 2.10's DefaultDashChunkSource: only its factory is named.
 */
public final class DefaultDashChunkSource {

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }

    private DefaultDashChunkSource() {
    }
}
