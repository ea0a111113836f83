/*
 * Robolectric tests that move between screens through the Phone helper. They cover the toolbar's
 * learn-more topics with up and back, deep links into GogoVisionIFEActivity, the splash screen's
 * crash report, and WebActivity's back, forward, reload and hand-off of links. phone.reached lists
 * the activities as they were reached, and the link tests index into it.
 */
package com.brasalix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brasalix.Phone;
import com.brasalix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Learn more, up and back, the splash's links and crash report, and the web screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private final Phone phone = new Phone();

    /**
     * The toolbar title is read to tell which screen or fragment the activity is showing.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void learnMoreShowsOneCardPerTopicAndUpThenBackLeave() {
        RougePlayerActivity activity = (RougePlayerActivity) phone.launch();

        // Phone.idle after the click lets the fragment change settle before the title and the
        // topics are read.
        activity.findViewById(R.id.toolbar_more).performClick();
        Phone.idle();
        ViewGroup topics = activity.findViewById(R.id.topics_container);
        assertEquals(activity.getString(R.string.information), title(activity));
        assertEquals(4, topics.getChildCount());
        assertEquals("How do I watch on board?", ((TextView) ((ViewGroup) topics.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(View.GONE, ((ViewGroup) topics.getChildAt(3)).getChildAt(0).getVisibility());

        // Up returns to the entertainment title without finishing the activity; only back then
        // finishes it.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Phone.idle();
        assertEquals(activity.getString(R.string.entertainment), title(activity));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGogoLinkStartsTheGogoPlayerWithItsWholeAppData() {
        // the player decodes it once
        String appData = android.net.Uri.encode("{\"cacheId\":\"12A & 12B\",\"promo\":\"promo+1\"}");
        // The encoded app data carries & and + and is followed by a lang parameter. The extra must
        // therefore be cut at the right place and handed on still encoded, equal to appData
        // exactly.
        phone.open("gogo-entertainment://play?appData=" + appData + "&lang=en");

        Activity player = phone.reached.get(1);
        assertTrue(player instanceof GogoVisionIFEActivity);
        assertEquals(appData, player.getIntent().getStringExtra("appData"));
        // reached.get(0) is the screen that received the link, and it finishes once it has handed
        // the link on.
        assertTrue(phone.reached.get(0).isFinishing());
    }

    @Test
    public void aGogoLinkWithoutAppDataGoesOnToThePlayerScreen() {
        // A link with no appData query is not played; the route goes on to RougePlayerActivity.
        assertTrue(phone.open("http://airbornemedia.gogoinflight.com/") instanceof RougePlayerActivity);
    }

    @Test
    public void aGogoPlayerCrashIsShownOnTheSplashBeforeThePlayerScreen() {
        // The app's own launcher intent carries the gogoPlayerCrashed extra, so the splash screen
        // shows a crash dialog, and OK on that dialog leads on to the player screen.
        Activity splash = phone.start(Phone.context().getPackageManager().getLaunchIntentForPackage("com.brasalix")
                .putExtra("gogoPlayerCrashed", "decoder failed"));
        assertTrue(splash instanceof SplashScreenActivity);
        assertTrue(Phone.texts(splash).contains("Player crashed"));

        Phone.tap(Phone.dialog().getWindow().getDecorView(), "OK");

        assertTrue(phone.follow(splash) instanceof RougePlayerActivity);
    }

    @Test
    public void theWebScreenGoesBackForwardAndReloadsAndHandsGogoLinksOn() {
        WebActivity web = (WebActivity) phone.start(new Intent(Phone.context(), WebActivity.class).putExtra("data", "http://portal.onboard.example/portal/"));
        WebView page = web.findViewById(R.id.webview);
        Phone.pageLoaded(page, true);
        View back = web.findViewById(R.id.button_back);
        // Back starts disabled because the first page has no history.
        assertFalse(back.isEnabled());

        Phone.tapLink(page, "http://portal.onboard.example/portal/movies");
        assertTrue(back.isEnabled());
        // Back, forward and reload are found by their labels. Going back enables forward, and
        // reload runs exactly once, on the movies page.
        Phone.tap(back, web.getString(R.string.back));
        Phone.pageLoaded(page, false);
        assertEquals("http://portal.onboard.example/portal/", page.getUrl());
        assertTrue(web.findViewById(R.id.button_forward).isEnabled());
        Phone.tap(web.findViewById(R.id.navigation), web.getString(R.string.forward));
        Phone.tap(web.findViewById(R.id.navigation), web.getString(R.string.reload));
        assertEquals("http://portal.onboard.example/portal/movies", page.getUrl());
        assertEquals(1, shadowOf(page).getReloadInvocations());

        // A gogo link tapped inside the page goes to GogoVisionIFEActivity with appData abc, and
        // the web screen finishes.
        Phone.tapLink(page, "gogo-entertainment://play?appData=abc");
        phone.follow(web);
        Activity player = phone.reached.get(phone.reached.indexOf(web) + 1);
        assertTrue(player instanceof GogoVisionIFEActivity);
        assertEquals("abc", player.getIntent().getStringExtra("appData"));
        assertTrue(web.isFinishing());
    }
}
