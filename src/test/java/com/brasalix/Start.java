package com.brasalix;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start under Robolectric, as a phone starts it (README: "Start").
 * Properties: ssid (the Wi-Fi network the phone is on), uri (a link opened instead of the launcher
 * icon), wait (milliseconds the looper runs for after the start, default 3000).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        server.ife.IfeSystem.start();
        server.air.AirServer.start();
        server.air.MediaServices.start();
        String ssid = System.getProperty("ssid");
        if (ssid != null && !ssid.isEmpty()) {
            Phone.joinWifi(ssid);
        }
        String uri = System.getProperty("uri");
        Phone phone = new Phone();
        Activity shown = uri == null || uri.isEmpty() ? phone.launch() : phone.open(uri);
        Phone.idle(Long.getLong("wait", 3000));
        for (int i = 0; i < phone.reached.size(); i++) {
            Activity activity = phone.reached.get(i);
            File png = new File("target/screens/" + (i + 1) + "-" + activity.getClass().getSimpleName() + ".png");
            Phone.screenshot(activity, png);
            System.out.println("Reached: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : "") + ", " + png.getPath());
        }
        System.out.println("Shown: " + shown.getClass().getName());
        for (String text : Phone.texts(shown)) {
            System.out.println("  " + text);
        }
    }
}
