package aero.panasonic.inflight.services.exoplayer2.source.hls;

import aero.panasonic.inflight.services.exoplayer2.C;
import aero.panasonic.inflight.services.exoplayer2.Format;
import aero.panasonic.inflight.services.exoplayer2.source.MediaSource;
import aero.panasonic.inflight.services.exoplayer2.source.TrackGroup;
import aero.panasonic.inflight.services.exoplayer2.source.TrackGroupArray;
import aero.panasonic.inflight.services.exoplayer2.upstream.DataSource;
import aero.panasonic.inflight.services.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import android.net.Uri;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ExoPlayer 2.10's HlsMediaSource. load() reads the master playlist: its variants
 * (#EXT-X-STREAM-INF, one adaptive group, video or audio by their codecs) and renditions
 * (#EXT-X-MEDIA: audio, subtitles and closed captions, one group each, with the id
 * "GROUP-ID:NAME"); then the first variant's media playlist: the sum of its #EXTINF is the
 * duration, #EXT-X-ENDLIST makes it seekable (else it is live) and an #EXT-X-KEY encrypts it.
 */
public final class HlsMediaSource extends MediaSource {

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z-]+)=(\"[^\"]*\"|[^,]*)");

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;
        private DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy) {
            this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
            return this;
        }

        public MediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory, loadErrorHandlingPolicy);
        }
    }

    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy) {
        super(uri, dataSourceFactory, loadErrorHandlingPolicy);
    }

    @Override
    public void load() throws IOException {
        String master = read(uri);
        List<TrackGroup> groups = new ArrayList<>();
        List<Format> variants = new ArrayList<>();
        Uri mediaPlaylist = uri;
        String streamInf = null;
        for (String line : master.split("\r?\n")) {
            if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> a = attributes(line);
                String type = a.get("TYPE");
                // Renditions of TYPE=VIDEO get no group here, though ExoPlayer reads them, and
                // every AUDIO rendition is typed audio/mp4a-latm whatever its codecs, where
                // ExoPlayer takes its type from the CODECS of the variants that use the group.
                String mime = "AUDIO".equals(type) ? "audio/mp4a-latm" : "SUBTITLES".equals(type) ? "text/vtt"
                        : "CLOSED-CAPTIONS".equals(type) ? "application/cea-608" : null;
                if (mime != null) {
                    groups.add(new TrackGroup(new Format(a.get("GROUP-ID") + ":" + a.get("NAME"), "application/x-mpegURL", mime, null, a.get("LANGUAGE"))));
                }
            } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
                streamInf = line;
            } else if (streamInf != null && !line.isEmpty() && !line.startsWith("#")) {
                String codecs = attributes(streamInf).get("CODECS");
                boolean video = codecs == null || codecs.matches(".*(avc|hvc|hev|vp0).*");
                variants.add(new Format(String.valueOf(variants.size()), "application/x-mpegURL", video ? "video/avc" : "audio/mp4a-latm", codecs, null));
                if (variants.size() == 1) {
                    mediaPlaylist = resolve(line);
                }
                streamInf = null;
            }
        }
        if (!variants.isEmpty()) {
            groups.add(0, new TrackGroup(variants.toArray(new Format[0])));
        }
        String media = mediaPlaylist == uri ? master : read(mediaPlaylist);
        long durationUs = 0;
        for (String line : media.split("\r?\n")) {
            if (line.startsWith("#EXTINF:")) {
                durationUs += Math.round(Double.parseDouble(line.substring(8).split(",")[0]) * 1000000);
            } else if (line.startsWith("#EXT-X-KEY:") && !"NONE".equals(attributes(line).get("METHOD"))) {
                // Any METHOD but NONE, AES-128 included, marks the media as DRM here, and only the
                // last such tag is kept; ExoPlayer decrypts AES-128 segments itself with the key
                // at the tag's URI and needs no DRM session for them.
                drmInitData = line.getBytes(StandardCharsets.UTF_8);
            }
        }
        seekable = media.contains("#EXT-X-ENDLIST");
        durationMs = seekable ? durationUs / 1000 : C.TIME_UNSET;
        trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    private Uri resolve(String reference) {
        return Uri.parse(java.net.URI.create(uri.toString()).resolve(reference).toString());
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) {
            attributes.put(m.group(1), m.group(2).replace("\"", ""));
        }
        return attributes;
    }
}
