package aero.panasonic.inflight.services.exoplayer2.source;

import aero.panasonic.inflight.services.exoplayer2.C;
import aero.panasonic.inflight.services.exoplayer2.upstream.DataSource;
import aero.panasonic.inflight.services.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import android.net.Uri;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for ExoPlayer 2.10's MediaSource: the media at a URI, which the player loads before it
 * plays. load() reads what the player needs from it: its duration, whether it can be sought, its
 * track groups and, for encrypted media, the DRM scheme data. The stand-in decodes no samples.
 */
public abstract class MediaSource {

    /** A period of the media. */
    public static final class MediaPeriodId {
    }

    public final Uri uri;
    public final DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy;
    protected final DataSource.Factory dataSourceFactory;

    public long durationMs = C.TIME_UNSET;
    public boolean seekable;
    public TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    /** The scheme data of encrypted media, null for clear media. */
    public byte[] drmInitData;

    protected MediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
    }

    /** The stand-in reports no load events. */
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
    }

    /** Reads the media's description; called on the player's thread. */
    public abstract void load() throws IOException;

    protected final String read(Uri resource) throws IOException {
        try (InputStream in = dataSourceFactory.createDataSource().open(resource, null)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            return text.toString(StandardCharsets.UTF_8.name());
        }
    }
}
