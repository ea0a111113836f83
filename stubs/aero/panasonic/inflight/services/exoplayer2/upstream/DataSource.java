package aero.panasonic.inflight.services.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for ExoPlayer 2.10's DataSource: reads a resource of the media.
 */
public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the resource; a body makes the request a POST of it. */
    InputStream open(Uri uri, byte[] postBody) throws IOException;
}
