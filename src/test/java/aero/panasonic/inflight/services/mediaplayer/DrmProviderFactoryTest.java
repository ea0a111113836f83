/*
 * Checks that media needing a licence does not play. The Seat harness loads protected VOD items
 * and watches the player's event record for the events that do and do not appear.
 */
package aero.panasonic.inflight.services.mediaplayer;

import static aero.panasonic.inflight.services.mediaplayer.Seat.autoplay;
import static aero.panasonic.inflight.services.mediaplayer.Seat.uris;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intertrust.wasabi.drm.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Clear media plays without DRM (the other tests); protected media gets no licence. */
@RunWith(RobolectricTestRunner.class)
public class DrmProviderFactoryTest {

    @Test
    public void widevineMediaAsksTheLicenceServerWhichRefusesIt() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        player.loadMedia(uris("/vod/1003"), autoplay());
        // The player reports a DEBUG event with code 3001 for this item. Three more seconds with
        // no PLAYING show that the refusal stops playback.
        seat.awaitEvent("vod", "DEBUG");
        assertEquals(3001, seat.last("vod", "DEBUG").getInt("code"));
        seat.advance(Duration.ofSeconds(3));
        assertFalse(seat.events.contains("vod PLAYING"));
    }

    @Test
    public void marlinMediaPersonalizesTheDeviceButItsProxyGetsNoLicence() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        player.loadMedia(uris("/vod/1004"), autoplay());
        // The load ends in STALLED. A newly created Engine already reports the device
        // personalized, so personalization outlives any one Engine object, yet PLAYING never
        // appears.
        seat.awaitEvent("vod", "STALLED");
        assertTrue(new Engine().isPersonalized());
        assertFalse(seat.events.contains("vod PLAYING"));
    }
}
