/*
 * Checks playback on a seatback device. With the build manufacturer set to Panasonic, the AOD
 * player plays through the platform MediaPlayer, shadowed by Robolectric, and reports the duration
 * and position it gets from that player.
 */
package aero.panasonic.inflight.services.mediaplayer;

import static aero.panasonic.inflight.services.mediaplayer.Seat.autoplay;
import static aero.panasonic.inflight.services.mediaplayer.Seat.uris;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SurfaceMediaPlayerTest {

    @Test
    public void onASeatbackTheMediaPlaysFromTheIfeSystemThroughTheDevicesPlayer() throws Exception {
        ShadowBuild.setManufacturer("Panasonic");
        // The seatback's platform player streams the IFE system's media by its media id.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("pac_rtsp://mid:/aod/2001"), new ShadowMediaPlayer.MediaInfo(200000, 0));
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("aod", MediaPlayerType.AOD);
        player.loadMedia(uris("/aod/2001"), autoplay());
        seat.awaitEvent("aod", "PLAYING");
        assertEquals(200, player.getDuration());
        seat.advance(Duration.ofSeconds(4));
        // The position is polled until it reads 4 after the 4 s advanced.
        seat.await(() -> player.getCurrentTime() == 4);
    }
}
