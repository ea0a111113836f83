package aero.panasonic.inflight.services.shellapp;

import static org.robolectric.Shadows.shadowOf;

import com.brasalix.Phone;
import com.brasalix.activity.RougeIFEActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.air.MediaServices;
import server.ife.IfeService;
import server.ife.IfeSystem;

/**
 * Test helper: the Rouge portal on a seat as RougeIFEActivity hosts it, with the aircraft's IFE
 * system and air server, its page in; the page's calls go through its BridgeInterface, as its
 * script's would.
 */
final class PortalSeat {

    final IfeService ife;
    final ActivityController<RougeIFEActivity> controller;
    final RougeIFEActivity activity;
    final BridgeWebView page;

    PortalSeat() throws Exception {
        // the shell app's singletons outlive a test as they outlive an activity
        for (Class<?> type : new Class<?>[] {AvodBridge.class, IfApiBridge2.class, IfeServiceManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        ife = IfeSystem.start().ife;
        MediaServices.start();
        controller = Robolectric.buildActivity(RougeIFEActivity.class).setup();
        activity = controller.get();
        Phone.idle();
        page = Phone.find(activity.getWindow().getDecorView(), BridgeWebView.class);
        Phone.pageLoaded(page, true);
        Phone.idle();
    }

    /** window.BridgeInterface.call of the method with its arguments, as the page sends it. */
    String call(String method, String arguments) throws Exception {
        return Phone.callPage(page, "{\"method\":\"" + method + "\",\"method_arguments\":" + JSONObject.quote(arguments) + ",\"uid\":\"7\"}");
    }

    /** An AVOD method of the player "main", with more arguments ("" for none). */
    String avod(String method, String arguments) throws Exception {
        return call("ifapi.avod." + method, "{\"player_id\":\"main\"" + (arguments.isEmpty() ? "" : "," + arguments) + "}");
    }

    /** The sample portal's load (stubs/server/air/portal/calls.txt): title 1001 with its skin, until it plays. */
    void play() throws Exception {
        for (String line : Files.readAllLines(Paths.get("stubs/server/air/portal/calls.txt"))) {
            if (line.contains("\"ifapi.avod.load\"")) {
                Phone.callPage(page, line);
            }
        }
        await(() -> time() >= 1);
    }

    long time() {
        try {
            return Long.parseLong(avod("getCurrentTime", ""));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the app has run a script in the page that holds all the texts. */
    boolean pageHeard(String... texts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            boolean all = item.msg.startsWith("loadingUrl:javascript:");
            for (String text : texts) {
                all &= item.msg.contains(text);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** The last script that the app ran in the page. */
    String lastScript() {
        return shadowOf(page).getLastLoadedUrl();
    }

    /** Runs the looper, its clock going with the time, until the condition holds. */
    void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Not reached; the page's last script: " + lastScript());
            }
            Phone.idle(20);
        }
    }
}
