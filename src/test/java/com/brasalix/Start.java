package com.brasalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brasalix.activity.RougePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import server.gogo.GogoServer;

/**
 * The program's start under Robolectric, as a phone starts it (README: "Start").
 * Properties: ssid (the Wi-Fi network the phone is on), uri (a link opened instead of the launcher
 * icon), call=launchPlayer (the player screen's launch, with the location allowed), wait (milliseconds
 * the looper runs for after the start, default 3000), gogo.video=off (the on-board video service is
 * off), gogo.server=off (the on-board server is down).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        server.ife.IfeSystem.start();
        server.air.AirServer.start();
        if (!"off".equals(System.getProperty("gogo.server"))) {
            GogoServer.start().setVideoService(!"off".equals(System.getProperty("gogo.video")));
        }
        String ssid = System.getProperty("ssid");
        if (ssid != null && !ssid.isEmpty()) {
            Phone.joinWifi(ssid);
        }
        String uri = System.getProperty("uri");
        Phone phone = new Phone();
        Activity shown = uri == null || uri.isEmpty() ? phone.launch() : phone.open(uri);
        if ("launchPlayer".equals(System.getProperty("call"))) {
            Phone.allowLocation();
            ((RougePlayerActivity) shown).launchPlayer();
        }
        Phone.idle(Long.getLong("wait", 3000));
        shown = shown.isFinishing() ? phone.follow(shown) : shown;
        for (int i = 0; i < phone.reached.size(); i++) {
            Activity activity = phone.reached.get(i);
            File png = new File("target/screens/" + (i + 1) + "-" + activity.getClass().getSimpleName() + ".png");
            Phone.screenshot(activity, png);
            System.out.println("Reached: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : "") + ", " + png.getPath());
        }
        Intent opened = shadowOf(shown).getNextStartedActivity();
        if (opened != null) {
            System.out.println("Opened: " + opened.getAction() + " " + opened.getDataString());
        }
        System.out.println("Shown: " + shown.getClass().getName());
        for (String text : Phone.texts(shown)) {
            System.out.println("  " + text);
        }
    }
}
