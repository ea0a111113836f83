/*
 * Robolectric tests for GogoVisionIFEActivity against the on-board server, which is started fresh
 * before each test. Two launches end on the splash screen: a deep link whose licence is refused,
 * and app data that is not JSON. The other tests start from a title that playing() has brought to
 * playback, then cover passenger announcements, the audio and subtitle options, what the lifecycle
 * does to the underlying mediacore player, and the end of the title. playing() sets the shared
 * screen and player fields, and closeScreen tears down any screen still alive so the next test
 * builds a new one.
 */
package com.brasalix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerStatus;
import com.brasalix.Constants;
import com.brasalix.Phone;
import com.brasalix.R;
import com.solretra.gogovisionsdk.Onboard;
import com.solretra.gogovisionsdk.events.GGVEventFactory;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer;
import com.solretra.gogovisionsdk.player.playback.Licence;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import server.gogo.GogoServer;

@RunWith(RobolectricTestRunner.class)
public class GogoVisionIFEActivityTest {
    private static final String APP_DATA = "{\"logicalMediaId\":\"1001\",\"localeInfo\":\"en-US\"}";

    private GogoServer server;
    private ActivityController<GogoVisionIFEActivity> screen;
    private GGVMediaPlayer player;

    @Before
    public void startServer() throws Exception {
        server = Onboard.server();
        // Static fields survive from one test to the next in the same JVM, so the SDK's
        // DRMController resetCount is zeroed by name through reflection before each test.
        ReflectionHelpers.setStaticField(Class.forName("com.solretra.gogovisionsdk.player.playback.DRMController"), "resetCount", 0);
    }

    @After
    public void closeScreen() {
        // There is nothing to tear down when a test never called playing(), or when it already
        // destroyed the screen itself, as the lifecycle test does.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }

    /** The screen playing the title, as it would once a licence is acquired. */
    private GogoVisionIFEActivity playing() throws Exception {
        // Only create() is run here, so the player field exists and Licence.skip can be applied
        // before the rest of the lifecycle runs.
        screen = Robolectric.buildActivity(GogoVisionIFEActivity.class,
                new Intent(Phone.context(), GogoVisionIFEActivity.class).putExtra(Constants.INTENT_EXTRA_APP_DATA, APP_DATA)).create();
        player = ReflectionHelpers.getField(screen.get(), "player");
        Licence.skip(player);
        screen.start().resume().visible();
        // The licence is granted only after the screen is visible. Onboard.until also returns on
        // its five-second timeout, so the assertion below is what fails the test if playback never
        // starts.
        Licence.granted(player);
        Onboard.until(player::isPlaying);
        assertTrue(player.isPlaying());
        return screen.get();
    }

    @Test
    public void aGogoLinkPreparesTheTitleUpToTheRefusedLicenceAndGoesBackToTheSplashScreen() {
        // The link is opened the way the system would open it, with the app data URI-encoded into
        // the query; no licence is granted in this test.
        Activity shown = new Phone().open("gogo-entertainment://play?appData=" + Uri.encode(APP_DATA));
        assertTrue(shown instanceof GogoVisionIFEActivity);

        Onboard.until(shown::isFinishing);
        Intent next = shadowOf(shown).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen receives the error name with its code in parentheses, exactly as this
        // string shows.
        assertEquals("INDIV_FAIL (3300)", next.getStringExtra(Constants.GOGO_CRASH_EXTRA));
    }

    @Test
    public void appDataThatIsNoJsonGoesBackToTheSplashScreen() {
        // setup() runs the whole lifecycle. The text 1001 is not a JSON object, so the screen has
        // already finished by the time setup returns.
        GogoVisionIFEActivity shown = Robolectric.buildActivity(GogoVisionIFEActivity.class,
                new Intent(Phone.context(), GogoVisionIFEActivity.class).putExtra(Constants.INTENT_EXTRA_APP_DATA, "1001")).setup().get();

        assertTrue(shown.isFinishing());
        assertEquals("INVALID_APP_DATA (0)", shadowOf(shown).getNextStartedActivity().getStringExtra(Constants.GOGO_CRASH_EXTRA));
    }

    @Test
    public void aPassengerAnnouncementPausesThePlayerUntilItEnds() throws Exception {
        GogoVisionIFEActivity activity = playing();
        AtomicBoolean connected = new AtomicBoolean();
        // The test waits for the PA connection listener to report true, so the announcement
        // toggled below happens after the connection is up.
        GGVEventFactory.createRequest().addPAConnectionListener(connected::set);
        Onboard.until(connected::get);

        server.setPa(true);
        // Onboard.until does not fail on timeout; the assertFalse that follows is what catches a
        // pause that never came.
        Onboard.until(() -> !player.isPlaying());
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pa_overlay).getVisibility());

        server.setPa(false);
        Onboard.until(player::isPlaying);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.pa_overlay).getVisibility());
    }

    @Test
    public void theCaptionButtonOpensTheAudioAndSubtitleOptionsThatSwitchThePlayer() throws Exception {
        GogoVisionIFEActivity activity = playing();
        // The caption button is taken to be the controller's last child.
        ViewGroup controller = ReflectionHelpers.getField(activity, "controller");
        ((Button) controller.getChildAt(controller.getChildCount() - 1)).performClick();
        View options = activity.findViewById(R.id.media_options);
        assertEquals(View.VISIBLE, options.getVisibility());

        // Subtitle row 2 selects the player's subtitle option 1, so the list's rows sit one above
        // the player's options; tapping row 0 then leaves option 1 unselected.
        tap(activity, R.id.recycler_view_audio, 1);
        assertTrue(player.getAudioTracks().get(1).isSelected());
        tap(activity, R.id.recycler_view_subtitles, 2);
        assertTrue(player.getSubtitleOptions().get(1).isSelected());
        tap(activity, R.id.recycler_view_subtitles, 0);
        assertFalse(player.getSubtitleOptions().get(1).isSelected());

        activity.findViewById(R.id.close_btn).performClick();
        assertEquals(View.GONE, options.getVisibility());
    }

    private static void tap(Activity activity, int list, int row) {
        // Idling 100 ms lets the RecyclerView lay out its rows first, because
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @Test
    public void theScreenSuspendsThePlayerWhileHiddenAndReleasesItWhenClosed() throws Exception {
        playing();
        // The SDK player's mediacore MediaPlayer is read by field name; its status shows what each
        // lifecycle step did.
        MediaPlayer adobe = ReflectionHelpers.getField(player, "mediaPlayer");

        // Pausing suspends the player once the looper has run. Resuming brings it back to PAUSED,
        // not playing.
        screen.pause();
        Phone.idle();
        assertEquals(MediaPlayerStatus.SUSPENDED, adobe.getStatus());
        screen.resume();
        assertEquals(MediaPlayerStatus.PAUSED, adobe.getStatus());
        // Destroying releases the mediacore player, and closeScreen then skips this screen because
        // it is already destroyed.
        screen.pause().stop().destroy();
        assertEquals(MediaPlayerStatus.RELEASED, adobe.getStatus());
    }

    @Test
    public void theEndOfTheTitleClosesTheScreen() throws Exception {
        GogoVisionIFEActivity activity = playing();

        // Seeking to one second before the end and running two seconds of main-looper time is
        // enough to reach the end and have the screen finish.
        player.seekTo(player.getDuration() - 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }
}
