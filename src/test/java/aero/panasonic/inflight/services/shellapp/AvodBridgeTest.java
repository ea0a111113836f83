/*
 * Drives the AVOD bridge through PortalSeat as the page would. Most tests first load title 1001
 * with seat.play(), then send ifapi.avod calls for player "main" and wait on the page's scripts,
 * the player's current time or the skin's views. seat.time() reads getCurrentTime, so any wait on
 * time needs the looper to run, which seat.await does in 20 ms steps for up to 20 s. Each test
 * builds its own PortalSeat, which clears the bridges' static singletons, so player state does not
 * carry from one test to the next.
 */
package aero.panasonic.inflight.services.shellapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.brasalix.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The portal page's AVOD calls (AvodBridge to Avod to MediaPlayerV1) on the stand-in air server's
 * catalogue, and the player's events back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class AvodBridgeTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets a freshly built seat.
     */
    private final PortalSeat seat;

    public AvodBridgeTest() throws Exception {
        seat = new PortalSeat();
    }

    @Test
    public void aTitleLoadsFromTheAirServerAndPlaysUnderTheSkinsControls() throws Exception {
        seat.play();

        // Results come back as text. The 125 reported for title 1001 is also the maximum the seek
        // bar must take below.
        assertEquals("125", seat.avod("getDuration", ""));
        // The newest script addresses player "main"; the message argument shows the whole script
        // if the check fails.
        assertTrue(seat.lastScript(), seat.lastScript().startsWith("javascript:window.InFlight.AVOD.dispatchEvent(\"main\""));
        SkinView skin = Phone.find(seat.activity.getWindow().getDecorView(), SkinView.class);
        // The pause button's image may arrive later, so the test waits for a drawable before it
        // reads visibility.
        seat.await(() -> skin.getPauseButton().getDrawable() != null);
        assertEquals(View.VISIBLE, skin.getPauseButton().getVisibility());
        assertEquals(View.GONE, skin.getPlayButton().getVisibility());
        assertEquals(125, skin.getSeekBar().getMax());

        // A PA state of 1 from the IFE service shows the overlay, and 0 hides it. Phone.idle lets
        // each change reach the main thread before the check.
        seat.ife.setPa(1);
        Phone.idle();
        assertEquals(View.VISIBLE, skin.paOverlayView.getVisibility());
        seat.ife.setPa(0);
        Phone.idle();
        assertEquals(View.GONE, skin.paOverlayView.getVisibility());
        assertTrue(skin.getStopButton().isShown());
        // A stop from the native control must also reach the page as MEDIA_PLAYER_STOPPED in one
        // of its scripts.
        skin.getStopButton().performClick();
        seat.await(() -> seat.pageHeard("MEDIA_PLAYER_STOPPED"));
    }

    @Test
    public void pausePlayAndStopReachThePlayerAndThePageHearsOfThem() throws Exception {
        seat.play();

        seat.avod("pause", "");
        seat.await(() -> seat.lastScript().contains("MEDIA_PLAYER_PAUSED"));
        // After the paused event, 1.5 s of looper time must leave the current time unchanged.
        long paused = seat.time();
        Phone.idle(1500);
        assertEquals(paused, seat.time());
        seat.avod("play", "");
        // Playback resumes from the paused point, so any later time shows that it continued.
        seat.await(() -> seat.time() > paused);
        seat.avod("stop", "");
        seat.await(() -> seat.lastScript().contains("MEDIA_PLAYER_STOPPED"));
    }

    @Test
    public void seekVolumeAndFullScreen() throws Exception {
        seat.play();

        // Extra arguments are JSON members appended after player_id; seek takes seconds, so the
        // time must reach at least 60.
        seat.avod("seek", "\"seconds\":60");
        seat.await(() -> seat.time() >= 60);
        seat.avod("setVolume", "\"level\":0.4");
        // The volume reads back as the same text, 0.4, that it was set to.
        assertEquals("0.4", seat.avod("getVolume", ""));
        seat.avod("requestFullScreen", "");
        // pageHeard looks for one logged page script that holds both texts.
        seat.await(() -> seat.pageHeard("MEDIA_PLAYER_FULL_SCREEN_CHANGE", "fullscreen"));
        // Full screen shows as display state "absolute" with a landscape request. Cancelling
        // returns the orientation to sensor and the state to "normal".
        assertEquals("absolute", seat.avod("getDisplayState", ""));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, seat.activity.getRequestedOrientation());
        seat.avod("cancelFullScreen", "");
        seat.await(() -> seat.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        assertEquals("normal", seat.avod("getDisplayState", ""));
    }

    @Test
    public void thePlaylistGrowsAndPlaysItsNextItem() throws Exception {
        seat.play();

        // Adds title 1002 after 1001. playlistGetInfo then returns both URIs as a JSON array with
        // escaped slashes.
        seat.avod("playlistAddItemByMediaURI", "\"mediaURIs\":[\"/vod/1002\"]");
        seat.await(() -> seat.lastScript().contains("MEDIA_PLAYER_PLAYLIST_CHANGE"));
        assertEquals("[\"\\/vod\\/1001\",\"\\/vod\\/1002\"]", seat.avod("playlistGetInfo", ""));
        // The mode goes in as the string "1" and reads back the same way.
        seat.avod("playlistSetRepeatMode", "\"mode\":\"1\"");
        assertEquals("1", seat.avod("playlistGetRepeatMode", ""));
        seat.avod("playlistPlayNext", "");
        // Moving to the next item makes index 1 current, and its duration of 90 shows that the
        // second title has loaded.
        seat.await(() -> "1".equals(index()));
        seat.await(() -> "90".equals(duration()));
    }

    /**
     * Wraps the call for use inside an await lambda, which cannot throw checked exceptions; any
     * failure becomes an AssertionError.
     */
    private String index() {
        try {
            return seat.avod("playlistGetCurrentItemIndex", "");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Same wrapping as index(), here for getDuration.
     */
    private String duration() {
        try {
            return seat.avod("getDuration", "");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void soundtrackAndSubtitleChangeAndThePageHearsTheCode() throws Exception {
        seat.play();

        // Each change must reach the page with its language code and read back through the
        // matching getter.
        seat.avod("setSoundtrack", "\"code\":\"fr\"");
        seat.await(() -> seat.pageHeard("MEDIA_PLAYER_SOUNDTRACK_CHANGED", "fr"));
        assertEquals("fr", seat.avod("getSoundtrack", ""));
        seat.avod("subtitleSetCode", "\"code\":\"es\"");
        seat.await(() -> seat.pageHeard("MEDIA_PLAYER_SUBTITLE_CHANGED", "es"));
        assertEquals("es", seat.avod("subtitleGetCode", ""));
    }

    @Test
    public void aRemovedPlayerCanBeLoadedAgain() throws Exception {
        seat.play();

        // After remove, the same player id loads again, and the page's last script again names
        // "main".
        seat.avod("remove", "");
        seat.await(() -> seat.lastScript().contains("MEDIA_PLAYER_REMOVED"));
        seat.play();
        assertTrue(seat.lastScript(), seat.lastScript().contains("\"main\""));
    }

    @Test
    public void afterThePortalsReloadOnALoadingErrorAPlayerStillTellsThePage() throws Exception {
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. 5.5 s of looper time passes the five-second
        // reload delay, so exactly one reload has happened.
        shadowOf(seat.page).getWebViewClient().onReceivedError(seat.page, -2, "no host", seat.page.getUrl());
        Phone.idle(5500);
        assertEquals(1, shadowOf(seat.page).getReloadInvocations());

        seat.play();
        // The player made after the reload must still reach the reloaded page with its playing
        // event.
        seat.await(() -> seat.pageHeard("\"main\"", "MEDIA_PLAYER_PLAYING"));
    }

    @Test
    public void theViewportMovesThePlayersViewAndABookmarkTakesThePlayerBack() throws Exception {
        seat.play();
        // The view with id 99996 starts as a child of the PortalView.
        android.view.View players = seat.activity.findViewById(99996);
        assertTrue(players.getParent() instanceof PortalView);

        // An absolute viewport moves that view into the page itself.
        seat.avod("updateViewport", "\"viewport\":[0,0,160,120],\"viewportPosition\":\"absolute\"");
        Phone.idle();
        assertTrue(players.getParent() == seat.page);
        // The bookmark goes back raw as JSON after a seek to 90. Playback must then return to
        // within 10 s of the time at which the bookmark was taken.
        String bookmark = seat.avod("getBookmark", "");
        long marked = seat.time();
        seat.avod("seek", "\"seconds\":90");
        seat.await(() -> seat.time() >= 90);
        seat.avod("playlistPlayItemByBookmark", "\"bookmark\":" + bookmark);
        seat.await(() -> seat.time() >= marked && seat.time() < marked + 10);
    }

    @Test
    public void thePageHidesAndShowsTheNativeControls() throws Exception {
        seat.play();
        SkinView skin = Phone.find(seat.activity.getWindow().getDecorView(), SkinView.class);

        // Hiding and showing go through the page's calls. Each is checked after the looper runs,
        // on whether the skin is shown at all.
        seat.avod("hideNativeControls", "");
        Phone.idle();
        assertFalse(skin.isShown());
        seat.avod("showNativeControls", "");
        Phone.idle();
        assertTrue(skin.isShown());
    }

    @Test
    public void thePagesNewScaleSizesThePlayersView() throws Exception {
        seat.play();
        android.view.ViewGroup players = seat.activity.findViewById(99996);

        float density = seat.activity.getResources().getDisplayMetrics().density;
        // The page's scale drops from the density to half of it. The first player view inside the
        // holder must keep a top margin of 20 and a width of 160, each times the density and
        // rounded.
        shadowOf(seat.page).getWebViewClient().onScaleChanged(seat.page, density, density / 2);
        Phone.idle();
        android.view.ViewGroup.MarginLayoutParams view = (android.view.ViewGroup.MarginLayoutParams) ((android.view.ViewGroup) players.getChildAt(0)).getChildAt(0).getLayoutParams();
        assertEquals(Math.round(20 * density), view.topMargin);
        assertEquals(Math.round(160 * density), view.width);
    }

    @Test
    public void anAutohidingSkinHidesItsControlsAfterItsDelay() throws Exception {
        load("{\"widgets\":[{\"type\":\"autoHideWidget\",\"delay\":\"3\",\"percentWidth\":\"100\",\"height\":\"40\",\"widgets\":["
                + "{\"type\":\"SoundtrackSubtitleButton\",\"width\":\"64\",\"height\":\"32\"}]}]}");
        SkinView view = Phone.find(seat.activity.getWindow().getDecorView(), SkinView.class);
        assertEquals(View.VISIBLE, view.root.getVisibility());
        // An autoHideWidget with a delay of 3 starts visible, and its root must go GONE within the
        // await's 20 s.
        seat.await(() -> view.root.getVisibility() == View.GONE);
    }

    @Test
    public void aScrubberWithAColourForItsPressedStateTakesItsImageForTheOthers() throws Exception {
        load("{\"baseUrl\":\"https://air.onboard.example/inflight/services/skin/\",\"assets\":{\"thumb\":{\"type\":\"bitmapFile\",\"url\":\"thumb.png\"},"
                + "\"green\":{\"type\":\"color\",\"color\":\"#1E8C3C\"}},\"widgets\":[{\"type\":\"scrubBar\",\"percentWidth\":\"100\",\"height\":\"24\","
                + "\"scrubber\":{\"upAsset\":\"thumb\",\"downAsset\":\"green\",\"disabledAsset\":\"thumb\"}}]}");
        SkinView view = Phone.find(seat.activity.getWindow().getDecorView(), SkinView.class);
        // The pressed state uses a colour asset and the up and disabled states the bitmap. The
        // thumb's current drawable becomes a BitmapDrawable once that state applies.
        seat.await(() -> ((SeekBar) view.getSeekBar()).getThumb().getCurrent() instanceof BitmapDrawable);
    }

    @Test
    public void aTouchOnTheSkinsDrawnPartIsTheSkins() throws Exception {
        load("{\"assets\":{\"bar\":{\"type\":\"color\",\"color\":\"#202020\"}},\"widgets\":[{\"type\":\"widget\",\"width\":\"320\",\"height\":\"40\","
                + "\"backgroundAsset\":\"bar\"}]}");
        SkinView view = Phone.find(seat.activity.getWindow().getDecorView(), SkinView.class);
        View bar = ((ViewGroup) view.root).getChildAt(0);
        // Robolectric's canvas draws no pixels: the cache's background colour stands for the bar's.
        bar.setDrawingCacheBackgroundColor(Color.DKGRAY);
        // A true result means the bar consumed the down event at (5, 5), which lies inside its 320
        // by 40 area.
        assertTrue(bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
    }

    private void load(String skin) throws Exception {
        // Loads title 1002 in a 320 by 240 viewport with autoplay and the given skin, passed as a
        // quoted JSON string. It then waits for one second of playback.
        seat.avod("load", "\"mediaURIs\":[\"/vod/1002\"],\"viewport\":[0,0,320,240],\"mediaPlayerType\":\"vod\",\"autoplay\":true,\"JSONObject\":"
                + org.json.JSONObject.quote(skin));
        seat.await(() -> seat.time() >= 1);
    }

    @Test
    public void callsBeforeALoadOrForAnUnknownPlayerOrInBadJsonDoNothing() throws Exception {
        // Before any load, getDuration answers "0", getDisplayState answers null and play has no
        // effect.
        assertEquals("0", seat.avod("getDuration", ""));
        assertNull(seat.avod("getDisplayState", ""));
        seat.avod("play", "");
        // With mediaURIs as a plain string instead of an array, load returns null; half a second
        // of looper time follows.
        assertNull(seat.call("ifapi.avod.load", "{\"player_id\":\"main\",\"mediaURIs\":\"/vod/1001\",\"viewport\":[0,0,1,1],\"mediaPlayerType\":\"vod\"}"));
        Phone.idle(500);
        // Truncated JSON and a missing player_id member both return null.
        assertNull(Phone.callPage(seat.page, "{\"method\":\"ifapi.avod.getDuration\",\"method_arguments\":"));
        assertNull(seat.call("ifapi.avod.getDuration", "{\"player\":\"main\"}"));

        seat.play();
        // A pause aimed at player "other" leaves "main" playing, so its time keeps rising.
        seat.call("ifapi.avod.pause", "{\"player_id\":\"other\"}");
        long time = seat.time();
        seat.await(() -> seat.time() > time);
    }
}
