package aero.panasonic.inflight.services.exoplayer2.upstream;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.10's HttpDataSource and the failures it reports.
 */
public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }

    /** The server answered with a content type that cannot be media. */
    final class InvalidContentTypeException extends IOException {
    }

    /** The server answered with a status other than 2xx. */
    final class InvalidResponseCodeException extends IOException {

        public final int responseCode;

        public InvalidResponseCodeException(int responseCode) {
            super("Response code: " + responseCode);
            this.responseCode = responseCode;
        }
    }
}
