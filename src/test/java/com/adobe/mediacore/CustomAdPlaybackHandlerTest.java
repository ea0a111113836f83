/*
 * Runs a custom web ad through CustomAdPlaybackHandler. configure gives the handler an item and a
 * client that records each callback, and initAd loads the ad's resource into the handler's view.
 * The handler's own event methods are then called as the ad's page would call them. The recorded
 * list and the view's last URL check the order begin, progress, click-through and end, and that
 * finishing blanks the view.
 */
package com.adobe.mediacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adobe.mediacore.timeline.advertising.Ad;
import com.adobe.mediacore.timeline.advertising.AdAsset;
import com.adobe.mediacore.timeline.advertising.AdClick;
import com.adobe.mediacore.timeline.advertising.CustomAdHandlerClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomAdPlaybackHandlerTest {

    @Test
    public void playsAWebAdInItsViewAndReportsItsProgressAndEnd() {
        List<String> reports = new ArrayList<>();
        CustomAdPlaybackHandler handler = new CustomAdPlaybackHandler();
        handler.configure(new MediaPlayerItemImpl(0), new CustomAdHandlerClient() {
            @Override
            public void onAdBegin() {
                reports.add("begin");
            }

            @Override
            public void onAdProgress(float time, float totalTime) {
                reports.add(time + " of " + totalTime);
            }

            @Override
            public void onAdClickThru(String url) {
                reports.add(url);
            }

            @Override
            public void onAdEnd() {
                reports.add("end");
            }

            @Override
            public void onAdError() {
                reports.add("error");
            }
        }, RuntimeEnvironment.getApplication());
        // The ad has id 7 and a duration of 30000; the expected reports show this duration as a
        // total time of 30.0.
        Ad ad = new Ad(7, 30000, new AdAsset(new MediaResource("http://ads.example/vpaid.html", MediaResource.Type.HLS, null),
                "{}", new AdClick("http://ads.example/click")));

        assertTrue(handler.initAd(ad));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://ads.example/vpaid.html", shadowOf(handler.getCustomAdView()).getLastLoadedUrl());

        handler.onAdBegin();
        // Reports 10.0 of 30.0, which is the total of 30 minus the remaining 20.
        handler.onAdProgress(30, 20);
        // The third quartile is reported as 0.75 of 30, which is 22.5.
        handler.onAdVideoThirdQuartile();
        // A click-through with an empty URL loads the ad's own click address into the view and
        // reports it; the second call reports it again.
        handler.onAdClickThru("", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://ads.example/click", shadowOf(handler.getCustomAdView()).getLastLoadedUrl());
        handler.onAdClickThru("", false);
        // Finishing reports end and loads about:blank into the view.
        handler.onAdFinished();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[begin, 10.0 of 30.0, 22.5 of 30.0, http://ads.example/click, http://ads.example/click, end]", reports.toString());
        assertEquals("about:blank", shadowOf(handler.getCustomAdView()).getLastLoadedUrl());
    }
}
