package aero.panasonic.inflight.services.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerV1Test {

    @Test
    public void aCatalogueItemLoadsFromTheAirServerAndPlaysWithItsTimeRunning() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod");
        player.initialize(MediaPlayerType.VOD, new Rect(0, 0, 640, 360), null, seat.screen);
        seat.settle();
        MediaPlayerV1CustomAttrib attrib = new MediaPlayerV1CustomAttrib();
        attrib.mAutoPlay = true;
        player.loadMedia(new ArrayList<>(Arrays.asList("/vod/1001")), attrib);
        seat.awaitEvent("vod", "PLAYING");
        assertEquals(125, player.getDuration());
        seat.advance(Duration.ofSeconds(5));
        assertEquals(5, player.getCurrentTime());
        assertTrue(seat.events.toString(), seat.events.contains("vod TIME_UPDATE"));
    }
}
