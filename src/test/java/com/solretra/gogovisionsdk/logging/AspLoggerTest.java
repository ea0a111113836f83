/*
 * Robolectric tests of the SDK's singleton AspLogger. Each test that posts first calls
 * Onboard.server, which waits out posts left over from earlier tests and resets the server. It
 * then waits for the expected number of posts and checks the JSON the log service received. The
 * last test needs no server: it checks what the logger writes to the Android log as
 * GGVLoggingService switches debug logging on and off.
 */
package com.solretra.gogovisionsdk.logging;

import static org.junit.Assert.assertEquals;

import com.solretra.gogovisionsdk.Onboard;
import com.solretra.gogovisionsdk.logging.internal.AspLogger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import server.gogo.GogoServer;

@RunWith(RobolectricTestRunner.class)
public class AspLoggerTest {

    @Test
    public void logPostsReachTheLogService() throws Exception {
        GogoServer server = Onboard.server();
        // Level WARN with the numbers 5 and 12 must produce the asserted code 43050012, and the
        // app data must arrive as a JSON object rather than a string.
        AspLogger.getInstance().sendLogWithoutQos("WARN", 5, 12, "{\"logicalMediaId\":\"1001\"}", "Buffer empty");
        Onboard.until(() -> server.logs().size() == 1);

        JSONObject log = server.logs().get(0);
        // The app and SDK names and versions come from the post's app and sdk objects and are
        // joined into one string.
        assertEquals("com.brasalix 1.0 ANDROID 1.7.1.000", log.getJSONObject("app").getString("name") + " " + log.getJSONObject("app").getString("version")
                + " " + log.getJSONObject("sdk").getString("type")
                + " " + log.getJSONObject("sdk").getString("version"));
        assertEquals("{\"logLevel\":\"WARN\",\"code\":\"43050012\",\"description\":\"Buffer empty\",\"appData\":{\"logicalMediaId\":\"1001\"}}",
                log.getJSONObject("message").toString());
    }

    @Test
    public void aLogMessageReachesTheLogServiceWithItsFormCharacters() throws Exception {
        GogoServer server = Onboard.server();
        // The characters %, + and & carry meaning in form encoding, so the description must arrive
        // unchanged.
        AspLogger.getInstance().sendLogWithoutQos("INFO", 0, 0, "NA", "Buffer 50% + 10% & more");
        Onboard.until(() -> server.logs().size() == 1);

        assertEquals("Buffer 50% + 10% & more", server.logs().get(0).getJSONObject("message").getString("description"));
    }

    @Test
    public void reachabilityChecksAndAccountingLogsReportToTheLogService() throws Exception {
        GogoServer server = Onboard.server();
        // The two reachability checks and the accounting log each send one post. The order is not
        // fixed, so the reports are sorted before the comparison.
        AspLogger.getInstance().checkLicenseServer(3, null);
        AspLogger.getInstance().checkIndividualizationServer(4, null);
        AspLogger.getInstance().sendAccountingLog("{\"eventType\":\"3\"}", "http://logs.example/asp/api/accounting");
        Onboard.until(() -> server.logs().size() == 3);

        List<String> reports = new ArrayList<>();
        for (JSONObject log : server.logs()) {
            reports.add(log.getJSONObject("message").getString("code") + " " + log.getJSONObject("message").getString("description"));
        }
        reports.sort(null);
        assertEquals("[43110000 Accounting grade log sent successfully., 43180003 License server was reachable, "
                + "43180004 Individualization server was reachable]", reports.toString());
        // The server records the accounting payload on its own, apart from the log posts.
        assertEquals("[{\"eventType\":\"3\"}]", server.accounting().toString());
    }

    @Test
    public void debugLoggingLetsDebugMessagesThrough() {
        AspLogger logger = AspLogger.getInstance();
        // d() is dropped until debug logging is on and again after it is turned off, while e() is
        // written in every case.
        logger.d("GGVTest", "hidden");
        GGVLoggingService.enableDebugLogging(true);
        logger.d("GGVTest", "shown");
        GGVLoggingService.enableDebugLogging(false);
        logger.d("GGVTest", "hidden again");
        logger.e("GGVTest", "error");

        List<String> shown = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GGVTest")) {
            shown.add(item.msg);
        }
        assertEquals("[shown, error]", shown.toString());
    }
}
