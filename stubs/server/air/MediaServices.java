package server.air;

import aero.panasonic.inflight.services.utils.HostNameManager;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the air server's media services, from catalogue.json beside this file:
 * - the media manager, /inflight/services/mm/v3 (GET with a query, or POST of it): fn=start
 * allocates the bandwidth of the media's type beside the device's other registered players
 * (refused, 503, past the capacity) and
 * gives each media URI's location; fn=lookup gives the locations only; fn=stop releases. A URI not
 * in the catalogue has lookup code 404, protected media that the client's capabilities cannot
 * play 415; a request with no playable URI fails with 502 (unknown) or 415.
 * - the media, /inflight/services/media/ID/master.m3u8 (its soundtracks, the one asked for first,
 * subtitles and captions) and video.m3u8 (10 s segments over its length; live media has no end;
 * protected media is encrypted for its DRM);
 * - the Widevine licence server, /inflight/services/drm/widevine, which refuses every licence;
 * - the Wasabi personalization file, /inflight/services/pers (personalization.dat);
 * - the native skin's images, /inflight/services/skin/NAME (skin/).
 * start() is cheap and registers them once.
 */
public final class MediaServices {

    static final File DIR = new File("stubs/server/air");
    private static final String BASE = "https://" + HostNameManager.getAirServerHostName() + "/inflight/services/";
    private static JSONObject catalogue;

    private MediaServices() {
    }

    public static synchronized void start() throws IOException {
        if (catalogue != null) {
            return;
        }
        try {
            catalogue = new JSONObject(new String(Files.readAllBytes(new File(DIR, "catalogue.json").toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        AirServer.handle("/inflight/services/mm/v3", exchange -> answer(exchange, mediaManager(exchange)));
        AirServer.handle("/inflight/services/media/", exchange -> answer(exchange, media(exchange)));
        AirServer.handle("/inflight/services/drm/widevine", exchange -> answer(exchange, new Answer(403, "licence refused")));
        AirServer.handle("/inflight/services/pers", exchange -> {
            Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
            answer(exchange, query.containsKey("uid") && "android".equals(query.get("device_type"))
                    ? new Answer(200, Files.readAllBytes(new File(DIR, "personalization.dat").toPath())) : new Answer(400, "uid and device_type=android"));
        });
        AirServer.handle("/inflight/services/skin/", exchange -> {
            File image = new File(DIR, "skin/" + new File(exchange.getRequestURI().getPath()).getName());
            answer(exchange, image.isFile() ? new Answer(200, Files.readAllBytes(image.toPath())) : new Answer(404, "no such image"));
        });
    }

    private static final class Answer {
        final int status;
        final byte[] body;

        Answer(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        Answer(int status, String body) {
            this(status, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void answer(HttpExchange exchange, Answer answer) throws IOException {
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    // The media manager

    private static Answer mediaManager(HttpExchange exchange) throws IOException {
        if ("OPTIONS".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().add("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
            return new Answer(200, "");
        }
        Map<String, String> p = params("POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery());
        try {
            String fn = String.valueOf(p.get("fn"));
            if (fn.equals("stop")) {
                return json(new JSONObject().put("bandwidth_allocation_code", 200).put("locations", new JSONArray()));
            } else if (fn.equals("start") || fn.equals("lookup")) {
                return json(locations(p, fn.equals("start")));
            }
            return new Answer(400, "unknown fn " + fn);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static Answer json(JSONObject answer) {
        return new Answer(200, answer.toString());
    }

    private static JSONObject locations(Map<String, String> p, boolean allocate) throws JSONException {
        if (allocate) {
            int kbps = catalogue.getJSONObject("kbps").optInt(p.getOrDefault("media_types", "").split(",")[0]);
            for (String type : p.getOrDefault("registered_instances", "").split(",")) {
                kbps += catalogue.getJSONObject("kbps").optInt(type);
            }
            if (kbps > catalogue.getInt("capacityKbps")) {
                return new JSONObject().put("bandwidth_allocation_code", 503).put("locations", new JSONArray());
            }
        }
        JSONArray locations = new JSONArray();
        int served = 0;
        int unplayable = 0;
        for (String uri : p.getOrDefault("media_uris", "").split(",")) {
            JSONObject item = item(uri);
            String drm = item == null ? "" : item.optString("drm");
            String capabilities = drm.equals("bt") ? p.get("client_capability") : p.get("dcap");
            if (item == null) {
                locations.put(new JSONObject().put("lookup_code", 404).put("media_uri", uri));
            } else if (!drm.isEmpty() && !Arrays.asList(String.valueOf(capabilities).split(",")).contains(drm)) {
                locations.put(new JSONObject().put("lookup_code", 415).put("media_uri", uri));
                unplayable++;
            } else {
                String url = BASE + "media/" + item.getString("id") + "/master.m3u8" + soundtrackQuery(item, p.get("soundtrack_lang"));
                JSONObject main = new JSONObject().put("media_url", url).put("bt", drm.equals("bt") ? "1" : "0").put("seek_delay", 0)
                        .put("cid", p.getOrDefault("cids", ""));
                if (drm.equals("wv")) {
                    main.put("dcap", "wv").put("license_server_url", BASE + "drm/widevine");
                }
                locations.put(new JSONObject().put("lookup_code", 200).put("media_uri", uri).put("parent_uri", "").put("media_url", url)
                        .put("bt", main.getString("bt")).put("media_url_list", new JSONArray().put(main)));
                served++;
            }
        }
        int code = served > 0 ? 200 : unplayable > 0 ? 415 : 502;
        return new JSONObject().put("bandwidth_allocation_code", code).put("locations", locations);
    }

    private static JSONObject item(String uri) throws JSONException {
        JSONArray media = catalogue.getJSONArray("media");
        for (int i = 0; i < media.length(); i++) {
            if (media.getJSONObject(i).getString("uri").equals(uri) || media.getJSONObject(i).getString("id").equals(uri)) {
                return media.getJSONObject(i);
            }
        }
        return null;
    }

    /** The soundtrack asked for, by its language or its name, if the item has it. */
    private static String soundtrackQuery(JSONObject item, String asked) throws JSONException {
        JSONArray soundtracks = item.optJSONArray("soundtracks");
        for (int i = 0; asked != null && !asked.isEmpty() && soundtracks != null && i < soundtracks.length(); i++) {
            JSONObject soundtrack = soundtracks.getJSONObject(i);
            if (soundtrack.getString("lang").equals(asked) || soundtrack.getString("name").contains(asked)) {
                return "?soundtrack=" + soundtrack.getString("lang");
            }
        }
        return "";
    }

    // The media

    private static Answer media(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        try {
            JSONObject item = path.length > 1 ? item(path[path.length - 2]) : null;
            if (item == null) {
                return new Answer(404, "no such media");
            } else if (path[path.length - 1].equals("master.m3u8")) {
                return new Answer(200, master(item, params(exchange.getRequestURI().getRawQuery()).get("soundtrack")));
            } else if (path[path.length - 1].equals("video.m3u8")) {
                return new Answer(200, mediaPlaylist(item));
            }
            // Only master.m3u8 and video.m3u8 are answered here. The audio_LANG.m3u8 and
            // subs_LANG.m3u8 renditions that master() lists, and the segmentN.ts files that
            // mediaPlaylist() lists, all fall through to this 404. A player can therefore load the
            // playlists in this stub but no media, whereas a working HLS server has to serve every
            // URI its playlists name.
            return new Answer(404, "no such playlist");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static String master(JSONObject item, String soundtrack) throws JSONException {
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
        JSONArray soundtracks = item.optJSONArray("soundtracks");
        for (int pass = 0; pass < 2 && soundtracks != null; pass++) {
            for (int i = 0; i < soundtracks.length(); i++) {
                JSONObject s = soundtracks.getJSONObject(i);
                if (s.getString("lang").equals(soundtrack) == (pass == 0)) {
                    m3u8.append(rendition("AUDIO", "aud", s)).append(",URI=\"audio_").append(s.getString("lang")).append(".m3u8\"\n");
                }
            }
        }
        JSONArray subtitles = item.optJSONArray("subtitles");
        for (int i = 0; subtitles != null && i < subtitles.length(); i++) {
            JSONObject s = subtitles.getJSONObject(i);
            m3u8.append(rendition("SUBTITLES", "subs", s)).append(",URI=\"subs_").append(s.getString("lang")).append(".m3u8\"\n");
        }
        if (item.has("captions")) {
            m3u8.append(rendition("CLOSED-CAPTIONS", "cc", new JSONObject().put("lang", item.getString("captions")).put("name", "CC")))
                    .append(",INSTREAM-ID=\"CC1\"\n");
        }
        boolean video = !item.getString("type").equals("aod") && !item.getString("type").equals("radio");
        m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(catalogue.getJSONObject("kbps").getInt(item.getString("type")) * 1000)
                .append(",CODECS=\"").append(video ? "avc1.4d401f,mp4a.40.2" : "mp4a.40.2").append('"')
                .append(soundtracks != null ? ",AUDIO=\"aud\"" : "").append(subtitles != null ? ",SUBTITLES=\"subs\"" : "").append("\nvideo.m3u8\n");
        return m3u8.toString();
    }

    private static String rendition(String type, String group, JSONObject s) throws JSONException {
        return "#EXT-X-MEDIA:TYPE=" + type + ",GROUP-ID=\"" + group + "\",LANGUAGE=\"" + s.getString("lang") + "\",NAME=\"" + s.getString("name") + "\"";
    }

    private static String mediaPlaylist(JSONObject item) throws JSONException {
        boolean live = item.optBoolean("live");
        int seconds = live ? 30 : item.getInt("seconds");
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        if (item.optString("drm").equals("wv")) {
            m3u8.append("#EXT-X-KEY:METHOD=SAMPLE-AES,URI=\"data:text/plain;base64,").append(item.getString("id"))
                    .append("\",KEYFORMAT=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"\n");
        } else if (item.optString("drm").equals("bt")) {
            m3u8.append("#EXT-X-KEY:METHOD=AES-128,URI=\"marlin://").append(item.getString("id")).append("\"\n");
        }
        for (int start = 0, n = 0; start < seconds; start += 10, n++) {
            m3u8.append("#EXTINF:").append(Math.min(10, seconds - start)).append(".0,\nsegment").append(n).append(".ts\n");
        }
        return m3u8.append(live ? "" : "#EXT-X-ENDLIST\n").toString();
    }
}
