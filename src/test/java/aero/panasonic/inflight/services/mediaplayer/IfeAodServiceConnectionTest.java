/*
 * Checks that audio-on-demand keeps playing after its screen goes. With the background
 * notification enabled, destroying the activity does not pause the player. The next screen, from
 * seat.again(), finds the same AOD player still running.
 */
package aero.panasonic.inflight.services.mediaplayer;

import static aero.panasonic.inflight.services.mediaplayer.Seat.autoplay;
import static aero.panasonic.inflight.services.mediaplayer.Seat.uris;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IfeAodServiceConnectionTest {

    @Test
    public void audioPlaysOnInTheBackgroundUntilANewScreenRemovesItsPlayer() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("aod", MediaPlayerType.AOD);
        player.loadMedia(uris("/aod/2001"), autoplay());
        seat.awaitEvent("aod", "PLAYING");
        assertEquals(1, player.enableBackgroundAodNotification(new Notification.Builder(seat.activity, "aod").build()));
        // The activity is paused, stopped and destroyed; five seconds later no PAUSE event has
        // been recorded.
        seat.controller.pause().stop().destroy();
        seat.advance(Duration.ofSeconds(5));
        assertFalse(seat.events.contains("aod PAUSE"));

        MediaPlayerV1 again = seat.again().player("aod");
        assertEquals(MediaPlayerType.AOD, again.getMediaPlayerType());
        // Position 5 equals the five seconds advanced after the screen went, so playback continued
        // in the background.
        assertEquals(5, again.getCurrentTime());
        assertTrue(again.disableBackgroundAodNotification());
        // Disabling the notification and removing the player end with a REMOVE event.
        again.remove();
        seat.awaitEvent("aod", "REMOVE");
    }
}
