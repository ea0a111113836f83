/*
 * Checks the built-in control buttons. button() reads the player's private nativeSkinView field by
 * reflection, then the named ImageButton field of that MediaControlWidgets object. The test clicks
 * those buttons and waits for the resulting player events.
 */
package aero.panasonic.inflight.services.mediaplayer;

import static aero.panasonic.inflight.services.mediaplayer.Seat.autoplay;
import static aero.panasonic.inflight.services.mediaplayer.Seat.uris;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The built-in controls, when the app gives no skin. */
@RunWith(RobolectricTestRunner.class)
public class MediaControlWidgetsTest {

    /**
     * This depends on the private field names nativeSkinView, playPauseButton and stopButton.
     * Renaming any of them makes getDeclaredField throw NoSuchFieldException.
     */
    private static ImageButton button(MediaPlayerV1 player, String name) throws Exception {
        Field controls = MediaPlayerV1.class.getDeclaredField("nativeSkinView");
        controls.setAccessible(true);
        Field button = MediaControlWidgets.class.getDeclaredField(name);
        button.setAccessible(true);
        return (ImageButton) button.get(controls.get(player));
    }

    @Test
    public void theDefaultControlsPauseResumeAndStop() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        player.loadMedia(uris("/vod/1001"), autoplay());
        seat.awaitEvent("vod", "PLAYING");
        ImageButton playPause = button(player, "playPauseButton");
        assertNotNull(playPause.getDrawable());
        // The play/pause button toggles: the first click pauses, the second resumes, and the stop
        // button then produces STOP.
        playPause.performClick();
        seat.awaitEvent("vod", "PAUSE");
        assertTrue(player.paused());
        playPause.performClick();
        seat.await(() -> !player.paused());
        button(player, "stopButton").performClick();
        seat.awaitEvent("vod", "STOP");
    }
}
