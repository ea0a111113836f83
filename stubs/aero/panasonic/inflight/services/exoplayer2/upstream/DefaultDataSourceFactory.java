package aero.panasonic.inflight.services.exoplayer2.upstream;

import android.content.Context;

/**
 * Stand-in for ExoPlayer 2.10's DefaultDataSourceFactory: media is read over the network by the
 * given HTTP factory.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, DataSource.Factory baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return baseDataSourceFactory.createDataSource();
    }
}
