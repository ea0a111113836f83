package com.brasalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.brasalix.activity.WebActivity;
import com.solretra.gogovisionsdk.events.GGVEventFactory;

import aero.panasonic.inflight.services.utils.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import server.gogo.GogoServer;
import server.ife.IfeService;
import server.ife.IfeSystem;

/**
 * The program's start under Robolectric, as a phone starts it (README: "Start").
 * Properties: ssid (the Wi-Fi network the phone is on), uri (a link opened instead of the launcher
 * icon), wait (milliseconds the looper runs for after the start, default 3000); location=off (the
 * phone's location services), extra=name=value (a String extra on the launcher's intent), web (a
 * page that WebActivity opens), link (links tapped in its page, comma-separated), call (public
 * methods of the shown activity called in turn, comma-separated), permission (the user's answer to
 * a permission prompt: allow, deny or never), installed (the package name of an app on the phone);
 * portal.calls (files, comma-separated, of the portal page's JSON calls to the app, one a line, sent once its page is in, a
 * PNG after each); portal.scale (the page's zoom after them); gogo.video=off (the
 * on-board video service is off), gogo.server=off (the on-board server is down), gogo.pa=on (its PA
 * is on); ife.events (the IFE system's events, comma-separated, sent in turn after the portal's calls:
 * pa=1|0, decompression=true|false, network=true|false, wheels=true|false, log=LEVEL:minutes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        IfeService ife = IfeSystem.start().ife;
        server.air.AirServer.start();
        if (!"off".equals(System.getProperty("gogo.server"))) {
            GogoServer gogo = GogoServer.start();
            gogo.setVideoService(!"off".equals(System.getProperty("gogo.video")));
            if ("on".equals(System.getProperty("gogo.pa"))) {
                // the PA is on: each PA status client that connects hears it
                GGVEventFactory.createRequest().addPAConnectionListener(connected -> {
                    if (connected) {
                        gogo.setPa(true);
                    }
                });
            }
        }
        server.air.MediaServices.start();
        server.air.Portal.start();
        String ssid = System.getProperty("ssid");
        if (ssid != null && !ssid.isEmpty()) {
            Phone.joinWifi(ssid);
        }
        if (System.getProperty("installed") != null) {
            Phone.install(System.getProperty("installed"));
        }
        if ("off".equals(System.getProperty("location"))) {
            Phone.locationOff();
        }
        String uri = System.getProperty("uri");
        Phone phone = new Phone();
        Intent intent = null;
        if (System.getProperty("web") != null) {
            intent = new Intent(Phone.context(), WebActivity.class).putExtra(Constants.DATA_EXTRA, System.getProperty("web"));
        } else if (System.getProperty("extra") != null) {
            String[] extra = System.getProperty("extra").split("=", 2);
            intent = Phone.context().getPackageManager().getLaunchIntentForPackage(Phone.context().getPackageName()).putExtra(extra[0], extra[1]);
        }
        Activity shown = intent != null ? phone.start(intent) : uri == null || uri.isEmpty() ? phone.launch() : phone.open(uri);
        WebView page = shown.findViewById(R.id.webview);
        if (page != null) {
            Phone.pageLoaded(page, true);
        }
        shown = waitAndFollow(phone, shown);
        for (String link : System.getProperty("link", "").split(",")) {
            if (!link.isEmpty()) {
                System.out.println("Link: " + link);
                Phone.tapLink(page, link);
                shown = settle(phone, shown, null);
            }
        }
        for (String call : System.getProperty("call", "").split(",")) {
            if (!call.isEmpty()) {
                System.out.println("Call: " + shown.getClass().getSimpleName() + "." + call + "()");
                shown.getClass().getMethod(call).invoke(shown);
                shown = settle(phone, shown, page);
            }
        }
        for (String tap : System.getProperty("tap", "").split(",")) {
            if (!tap.isEmpty()) {
                System.out.println("Tap: " + tap);
                Phone.tap(Phone.dialog(shown) != null ? Phone.dialog(shown).getWindow().getDecorView() : shown.getWindow().getDecorView(), tap);
                shown = settle(phone, shown, null);
            }
        }
        if (page != null) {
            System.out.println("Page: " + page.getUrl() + ", back " + page.canGoBack() + ", forward " + page.canGoForward());
        }
        WebView portal = Phone.find(shown.getWindow().getDecorView(), WebView.class);
        if (portal != null && portal != page) {
            System.out.println("Portal: " + portal.getUrl());
            Phone.pageLoaded(portal, true);
            Phone.idle(Long.getLong("wait", 3000));
            int calls = 0;
            for (String file : System.getProperty("portal.calls", "").split(",")) {
                for (String call : file.isEmpty() ? new ArrayList<String>() : Files.readAllLines(Paths.get(file))) {
                    if (!call.trim().isEmpty()) {
                        System.out.println("Portal call: " + (call.length() > 160 ? call.substring(0, 160) + "..." : call));
                        System.out.println("  returns " + Phone.callPage(portal, call));
                        Phone.idle(Long.getLong("wait", 3000));
                        screen(shown, "portal-" + ++calls);
                    }
                }
            }
            if (System.getProperty("portal.scale") != null) {
                System.out.println("Page scale: " + System.getProperty("portal.scale"));
                float density = portal.getResources().getDisplayMetrics().density;
                shadowOf(portal).getWebViewClient().onScaleChanged(portal, density, density * Float.parseFloat(System.getProperty("portal.scale")));
                Phone.idle(Long.getLong("wait", 3000));
            }
        }
        int events = 0;
        for (String event : System.getProperty("ife.events", "").split(",")) {
            if (!event.isEmpty()) {
                System.out.println("IFE event: " + event);
                String[] value = event.split("[=:]");
                switch (value[0]) {
                    case "pa": ife.setPa(Integer.parseInt(value[1])); break;
                    case "decompression": ife.setDecompression(Boolean.parseBoolean(value[1])); break;
                    case "network": ife.setLocalNetworkAvailable(Boolean.parseBoolean(value[1])); break;
                    case "wheels": ife.setWeightOnWheels(Boolean.parseBoolean(value[1])); break;
                    default: ife.setLogLevel(Log.LOG_LEVEL.valueOf(value[1]), Integer.parseInt(value[2]));
                }
                Phone.idle(Long.getLong("wait", 3000));
                screen(shown, "event-" + ++events);
            }
        }
        for (int i = 0; i < phone.reached.size(); i++) {
            Activity activity = phone.reached.get(i);
            File png = new File("target/screens/" + (i + 1) + "-" + activity.getClass().getSimpleName() + ".png");
            Phone.screenshot(activity, png);
            System.out.println("Reached: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : "") + ", " + png.getPath());
        }
        System.out.println("Shown: " + shown.getClass().getName());
        if (shown.getIntent().getExtras() != null) {
            for (String key : shown.getIntent().getExtras().keySet()) {
                System.out.println("  extra " + key + "=" + shown.getIntent().getExtras().get(key));
            }
        }
        for (String text : Phone.texts(shown)) {
            System.out.println("  " + text);
        }
        android.app.Fragment fragment = shown.getFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment.getView() != null) {
            System.out.println("Fragment: " + fragment.getClass().getSimpleName());
            for (String text : Phone.texts(fragment.getView())) {
                System.out.println("  " + text);
            }
        }
    }

    /**
     * After the user's action: the looper runs, a permission prompt gets the user's answer, the web
     * view reports its page, and a screen of the app that was started comes up; from another app's
     * screen the user comes back.
     */
    private static Activity settle(Phone phone, Activity shown, WebView page) {
        Phone.idle(Long.getLong("wait", 3000));
        if (phone.answerPermission(shown, System.getProperty("permission"))) {
            System.out.println("Permission prompt answered: " + System.getProperty("permission"));
            Phone.idle(Long.getLong("wait", 3000));
        }
        if (page != null) {
            Phone.pageLoaded(page, false);
        }
        Intent next = shadowOf(shown).peekNextStartedActivity();
        Activity after = phone.follow(shown);
        if (next != null) {
            System.out.println("Started: " + next.toUri(0));
            if (after == shown && !shown.isFinishing() && !next.getAction().endsWith("REQUEST_PERMISSIONS")) {
                System.out.println("Back from it to " + shown.getClass().getSimpleName());
                phone.leaveAndComeBack(shown);
            }
        }
        return after == shown ? after : waitAndFollow(phone, after);
    }

    /** Writes the screen shown to target/screens/<name>.png and prints its path. */
    private static void screen(Activity shown, String name) throws IOException {
        File png = new File("target/screens/" + name + ".png");
        Phone.screenshot(shown, png);
        System.out.println("  screen " + png.getPath());
    }

    /** The looper runs for the wait; a screen that finished in it is followed to the one it started. */
    private static Activity waitAndFollow(Phone phone, Activity shown) {
        Phone.idle(Long.getLong("wait", 3000));
        return shown.isFinishing() ? phone.follow(shown) : shown;
    }
}
