/*
 * Drives MediaPlayerV1 end to end under Robolectric through the Seat helper. Each test gets a
 * player from initService and initializes it on the seat's screen. It then loads catalogue items
 * from the air server and waits on the MEDIA_PLAYER_EVENT broadcasts that Seat records under the
 * player's id. Time moves only when Seat.advance idles the main looper, so positions are checked
 * in whole seconds against the time advanced. The find helper here is shared with the controls
 * tests.
 */
package aero.panasonic.inflight.services.mediaplayer;

import static aero.panasonic.inflight.services.mediaplayer.Seat.autoplay;
import static aero.panasonic.inflight.services.mediaplayer.Seat.uris;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import aero.panasonic.inflight.services.utils.SortedMediaMetaData;

import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerV1Test {

    @Test
    public void aCatalogueItemLoadsFromTheAirServerAndPlaysWithItsTimeRunning() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod");
        // The 640x360 rect and the seat.screen parent are passed, and settle afterwards lets the
        // work started by initialize finish before loadMedia is called.
        player.initialize(MediaPlayerType.VOD, new Rect(0, 0, 640, 360), null, seat.screen);
        seat.settle();
        player.loadMedia(uris("/vod/1001"), autoplay());
        seat.awaitEvent("vod", "PLAYING");
        // /vod/1001 runs 125 seconds on the air server that Seat starts.
        assertEquals(125, player.getDuration());
        seat.advance(Duration.ofSeconds(5));
        // Five seconds advanced from a start at 0 give a current time of 5, and the latest
        // TIME_UPDATE broadcast carries the same value under currentTime.
        assertEquals(5, player.getCurrentTime());
        assertEquals(5, seat.last("vod", "TIME_UPDATE").getLong("currentTime"));
    }

    @Test
    public void pauseHoldsTheTimePlayResumesSeekMovesItAndStopEnds() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        player.loadMedia(uris("/vod/1001"), autoplay());
        seat.awaitEvent("vod", "PLAYING");
        seat.advance(Duration.ofSeconds(3));
        // After 3 s of play, pausing freezes the position: the 4 s advanced while paused leave it
        // at 3, and 2 s more after play give 5.
        player.pause();
        seat.awaitEvent("vod", "PAUSE");
        seat.advance(Duration.ofSeconds(4));
        assertTrue(player.paused());
        assertEquals(3, player.getCurrentTime());
        player.play();
        seat.await(() -> !player.paused());
        seat.advance(Duration.ofSeconds(2));
        assertEquals(5, player.getCurrentTime());
        // Seeking to 100 and then playing 1 s gives 101, so the seek target is in seconds.
        player.seek(100);
        seat.awaitEvent("vod", "SEEK_COMPLETE");
        seat.advance(Duration.ofSeconds(1));
        assertEquals(101, player.getCurrentTime());
        // After STOP, paused() reports true, as it does after a pause.
        player.stop();
        seat.awaitEvent("vod", "STOP");
        assertTrue(player.paused());
    }

    @Test
    public void theSoundtrackAskedForAtLoadPlaysAndSoundtrackAndSubtitleChange() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        MediaPlayerV1CustomAttrib attrib = autoplay();
        // Asks for the French soundtrack at load time; autoplay() builds a fresh attribute object,
        // so changing it reaches no other test.
        attrib.mSoundTrack = "fr";
        player.loadMedia(uris("/vod/1001"), attrib);
        seat.awaitEvent("vod", "PLAYING");
        // The LOADED_META_DATA bundle carries the sorted track tables under "internal1". The
        // soundtrack keys come as fr then en, and the subtitle keys begin with a null entry before
        // es, de and closedcaption.
        SortedMediaMetaData tracks = seat.last("vod", "LOADED_META_DATA").getParcelable("internal1");
        assertEquals("[fr, en]", tracks.getMetaDataSoundTrack().keySet().toString());
        assertEquals("[null, es, de, closedcaption]", tracks.getMetaDataSubtitle().keySet().toString());
        assertEquals("fr", player.getSoundTrack());
        player.setSoundTrack("en");
        player.setSubtitle("de");
        // Only the SUBTITLE_CHANGE is awaited, and last() settles the loopers again before
        // reading; the soundtrack notice is then read from the recorded events.
        seat.awaitEvent("vod", "SUBTITLE_CHANGE");
        assertEquals("en", seat.last("vod", "SOUNDTRACK_CHANGE").getString("soundtrack"));
        assertEquals("de", seat.last("vod", "SUBTITLE_CHANGE").getString("subtitle"));
    }

    @Test
    public void closedCaptionsTurnOnWithASubtitleChangeNotice() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        // Enabling captions before any media is loaded leaves them off.
        player.enableClosedCaption(true);
        assertFalse(player.isClosedCaptionEnabled());
        player.loadMedia(uris("/vod/1001"), autoplay());
        seat.awaitEvent("vod", "PLAYING");
        assertTrue(player.hasClosedCaption());
        assertFalse(player.isClosedCaptionEnabled());
        // Once the loaded item reports closed captions, the same call takes effect and is
        // announced as a SUBTITLE_CHANGE.
        player.enableClosedCaption(true);
        seat.awaitEvent("vod", "SUBTITLE_CHANGE");
        assertTrue(player.isClosedCaptionEnabled());
    }

    @Test
    public void fullScreenTakesTheScreenAndPlaybackGoesOnOnItsSurface() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        player.loadMedia(uris("/vod/1001"), autoplay());
        seat.awaitEvent("vod", "PLAYING");
        // Clearing the events makes the PLAYING awaited after the surface is created a new
        // broadcast, not the one already seen.
        seat.events.clear();
        assertTrue(player.requestFullScreen());
        seat.awaitEvent("vod", "FULL_SCREEN_CHANGE");
        assertEquals("fullscreen", player.getDisplayState());
        // The device makes the video a surface where it now is.
        SurfaceView video = find(seat.activity.getWindow().getDecorView(), SurfaceView.class);
        // Robolectric creates no real surface, so surfaceCreated is called by hand on each
        // callback registered with the shadow's fake holder, as the device would call it.
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(video.getHolder());
        }
        seat.awaitEvent("vod", "PLAYING");
        player.cancelFullScreen();
        // Leaving full screen is checked by the display state going back to "normal".
        seat.await(() -> "normal".equals(player.getDisplayState()));
    }

    @Test
    public void initializeTakesOnlyAPlayerTypeAndAParentAndPlayWaitsForALoad() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod");
        // Each pair leaves out one required argument, the type or the parent, and each must make
        // initialize throw MediaPlayerV1Exception; a call that returns fails the test.
        for (Object[] args : new Object[][] {{null, seat.screen}, {MediaPlayerType.VOD, null}}) {
            try {
                player.initialize((MediaPlayerType) args[0], new Rect(), null, (ViewGroup) args[1]);
                fail("initialize " + args[0] + ", " + args[1]);
            } catch (MediaPlayerV1Exception expected) {
                // the app's mistake
            }
        }
        player.initialize(MediaPlayerType.VOD, new Rect(), null, seat.screen);
        seat.settle();
        try {
            // play with nothing loaded throws MediaPlayerV1Exception whose message is the name
            // IllegalStateException.
            player.play();
            fail("played with nothing loaded");
        } catch (MediaPlayerV1Exception expected) {
            assertEquals("IllegalStateException", expected.getMessage());
        }
    }

    /**
     * Depth-first pre-order search: it returns the view itself when it matches, else the first
     * match among its descendants in child order, else null. A view that is not a group ends the
     * loop at once through the instanceof test.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
