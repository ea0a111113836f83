/*
 * Robolectric tests of the SDK's ASP requests and of MoviePlayerItem against the on-board server.
 * request() attaches listeners that each append one readable entry to the shared results list. The
 * tests wait with Onboard.until for the expected count and then compare the whole list. The cases
 * cover normal answers, HTTP 404s, a stopped server, and a local HTTP server that answers every
 * path with HTML instead of JSON.
 */
package com.solretra.gogovisionsdk.network;

import static org.junit.Assert.assertEquals;

import com.solretra.gogovisionsdk.Onboard;
import com.solretra.gogovisionsdk.constants.GVErrorCode;
import com.solretra.gogovisionsdk.network.internal.AspRequestImpl;
import com.solretra.gogovisionsdk.player.MoviePlayerItem;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import server.gogo.GogoServer;

@RunWith(RobolectricTestRunner.class)
public class AspRequestTest {

    /**
     * Listener results are kept in arrival order; JUnit builds a new instance per test, so the
     * list starts empty each time.
     */
    private final List<Object> results = new ArrayList<>();

    private AspRequestImpl request() {
        AspRequestImpl request = (AspRequestImpl) GGVASPRequestFactory.createRequest();
        // Flight and video answers are entered with a prefix, metadata by its title, and errors as
        // the code followed by the description.
        request.setFlightStatusListener(flight -> results.add("flight " + flight));
        request.setVideoServiceListener(video -> results.add("video " + video));
        request.setMetadataListener(metadata -> results.add(metadata.optString("title")));
        request.setOnErrorListener((code, description) -> results.add(code + " " + description));
        return request;
    }

    @Test
    public void flightStatusAndVideoServiceComeFromTheOnboardServer() throws Exception {
        GogoServer server = Onboard.server();
        request().getFlightStatus();
        request().isVideoServiceAvailable();
        Onboard.until(() -> results.size() == 2);
        // The test waits for the first two results before turning the video service off, so the
        // switch affects only the third request.
        server.setVideoService(false);
        request().isVideoServiceAvailable();
        Onboard.until(() -> results.size() == 3);

        assertEquals("[flight true, video true, video false]", results.toString());
    }

    @Test
    public void playerItemGetsConfigMetadataAndAccountingDataFromTheOnboardServer() throws Exception {
        GogoServer server = Onboard.server();
        // fetchMetadata reports through the listener, while fetchAccountingData fills in fields
        // that toJsonString exposes.
        MoviePlayerItem item = new MoviePlayerItem("en-US", "1001");
        item.fetchMetadata(new MoviePlayerItem.PlayerItemListener() {
            @Override
            public void onFinished() {
                results.add("finished");
            }

            @Override
            public void onFailure(GVErrorCode errorCode) {
                results.add(errorCode);
            }
        });
        item.fetchAccountingData();
        // The test waits for both the accounting data, shown by acpuIp being present, and the one
        // log post made by the purchase-time step.
        Onboard.until(() -> item.toJsonString().contains("acpuIp") && server.logs().size() == 1);

        JSONObject json = new JSONObject(item.toJsonString());
        assertEquals("[finished]", results.toString());
        // The logged description ends with the purchaseTime the item now holds, which ties the log
        // post to the item's state.
        assertEquals("Purchase time success from network. Set time from it to: " + json.getString("purchaseTime"),
                server.logs().get(0).getJSONObject("message").getString("description"));
        assertEquals("http://logs.example/asp/api/accounting", item.getAspMediaLoggerUrl());
        // The remaining values are the on-board server's data for media 1001 as the item reports
        // them.
        assertEquals(90000, item.getPlayDuration());
        assertEquals("http://cs.video.media-host.example/media/1001/master.m3u8", item.getMediaFileUrl());
        assertEquals("Open Skies|PG|P1001|USD|C-GRVA|YUL|Inflight.7|02:00:5e:10:00:01|127.0.0.1", json.getString("title") + "|" + json.getString("rating")
                + "|" + json.getString("productId") + "|" + json.getString("currencyCode") + "|" + json.getString("tailNum") + "|" + json.getString("originCd")
                + "|" + json.getString("catalogId") + "|" + json.getString("macAddress") + "|" + json.getString("acpuIp"));
    }

    @Test
    public void httpErrorsAndAServerDownReachTheErrorListener() throws Exception {
        GogoServer server = Onboard.server();
        // An unknown media id and an unknown locale each get a 404. After stop(), flight status
        // fails with connection refused, and fetchConfig's failure arrives under
        // VIDEO_SERVICE_CHECK with no HTTP status.
        request().getASPMetadata("9999", "en-US");
        request().isVideoServiceAvailable("xx-XX");
        Onboard.until(() -> results.size() == 2);
        server.stop();
        request().getFlightStatus();
        request().fetchConfig(config -> results.add(config));
        Onboard.until(() -> results.size() == 4);

        assertEquals("[METADATA_RETRIEVAL [404]| Failed to retrieve ASP metadata., VIDEO_SERVICE_CHECK [404]| Invalid response from video service check., "
                + "FLIGHT_STATUS_CHECK Connection refused, VIDEO_SERVICE_CHECK [null]| Server error.]", results.toString());
    }

    @Test
    public void repliesThatAreNotJsonAreErrors() throws Exception {
        Onboard.server().stop();
        // A captive portal in place of the on-board server: its sign-in page for every request.
        HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
        portal.createContext("/", exchange -> {
            byte[] page = "<html>Sign in</html>".getBytes();
            // Status 200 with the exact body length gives each request a complete, successful
            // reply that is not JSON.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        try {
            request().getFlightStatus();
            request().isVideoServiceAvailable();
            request().getASPMetadata("1001", "en-US");
            request().fetchFlightInfo(flight -> results.add(flight));
            Onboard.until(() -> results.size() == 4);
        } finally {
            // Stopping in finally releases the port even if the requests or the wait throw; the
            // argument 0 means no delay.
            portal.stop(0);
        }

        // Each request reports its own parse failure with status 200, and fetchFlightInfo's
        // failure comes under VIDEO_SERVICE_CHECK.
        assertEquals("[FLIGHT_STATUS_CHECK [200]| Bad response from status tray., VIDEO_SERVICE_CHECK [200]| Bad response from video service check., "
                + "METADATA_RETRIEVAL [200]| Bad ASP metadata., VIDEO_SERVICE_CHECK [200]| Unable to parse response.]", results.toString());
    }
}
