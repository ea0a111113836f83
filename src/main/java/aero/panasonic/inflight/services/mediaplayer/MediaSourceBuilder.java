/*
 * Turns a media URL into an ExoPlayer media source, picking DASH, HLS or progressive extraction
 * from an explicit content type or else the URL's extension, and records the detected type for
 * getType. Every source uses the one data source factory made at construction and reports load
 * events to the given listener on the given handler. Smooth Streaming throws
 * IllegalStateException, while extensions the library doesn't recognise fall to progressive
 * extraction.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.exoplayer2.C;
import aero.panasonic.inflight.services.exoplayer2.source.ExtractorMediaSource;
import aero.panasonic.inflight.services.exoplayer2.source.MediaSource;
import aero.panasonic.inflight.services.exoplayer2.source.dash.DashMediaSource;
import aero.panasonic.inflight.services.exoplayer2.source.dash.DefaultDashChunkSource;
import aero.panasonic.inflight.services.exoplayer2.source.hls.HlsMediaSource;
import aero.panasonic.inflight.services.exoplayer2.upstream.DataSource;
import aero.panasonic.inflight.services.exoplayer2.util.Util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

/**
 * Parses media to build Dash, HLS or Extractor using ExoPlayer
 */

final class MediaSourceBuilder {
    /**
     * Holds -1 until the first build; it is set before the switch, so it reports the detected type
     * even when the build throws.
     */
    private int type = -1;
    private DataSource.Factory dataSourceFactory;
    private Context mContext;
    private Handler handler;
    private PlayerEventListener eventListener;

    MediaSourceBuilder(Context context, Handler handler, PlayerEventListener eventListener) {
        mContext = context;
        this.handler = handler;
        this.eventListener = eventListener;
        DataSourceFactoryProvider dataSourceFactoryProvider = new DataSourceFactoryProvider(context);
        dataSourceFactory = dataSourceFactoryProvider.createDataSourceFactory();
    }

    final MediaSource createMediaSource(String mediaUrl, String contentType) {
        MediaSource mediaSource = null;
        Uri uri = Uri.parse(mediaUrl);
        if (TextUtils.isEmpty(contentType)) {
            // Inferred from the URI's extension, e.g. a path ending in .m3u8 gives TYPE_HLS and
            // one ending in .mpd gives TYPE_DASH.
            type = Util.inferContentType(uri);
        } else {
            // An explicit type such as mpd is treated as a file extension, .mpd.
            type = Util.inferContentType("." + contentType);
        }
        switch (type) {
            case C.TYPE_DASH:
                // Manifest and chunks are both loaded through the same data source factory.
                mediaSource = new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory).createMediaSource(uri);
                mediaSource.addEventListener(handler, eventListener);
                break;
            case C.TYPE_OTHER:
                mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                mediaSource.addEventListener(handler, eventListener);
                break;
            case C.TYPE_HLS:
                mediaSource =
                        new HlsMediaSource.Factory(dataSourceFactory)
                                .setLoadErrorHandlingPolicy(new HlsLoadErrorPolicy()).
                                createMediaSource(uri);
                mediaSource.addEventListener(handler, eventListener);
                break;
            case C.TYPE_SS:
            default:
                // Smooth Streaming reaches the same throw as any other value not handled above.
                throw new IllegalStateException("Unsupported type: " + type);
        }
        return mediaSource;

    }

    final int getType() {
        return type;
    }
}
