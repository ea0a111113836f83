/*
 * Drives MediaPlayerV1 through the Seat harness and asserts on its events and on the bandwidth
 * record in the IFE service's player list. Tests load a VOD item with autoplay and wait for named
 * events. They move time with seat.advance and set aircraft conditions (PA, decompression, local
 * network) through seat.ife. Then they check the paused state, the playback position and that
 * record, which ifeState finds by matching the viewport id to the player type's number.
 */
package aero.panasonic.inflight.services.mediaplayer;

import static aero.panasonic.inflight.services.mediaplayer.Seat.autoplay;
import static aero.panasonic.inflight.services.mediaplayer.Seat.uris;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aero.panasonic.inflight.services.ifeservice.MediaPlayerEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The player's state machine: bandwidth from the media manager, and the aircraft's system events. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerControllerTest {

    /** The IFE service's record of the player of that type: 1 active with bandwidth, 0 not. */
    private static int ifeState(Seat seat, MediaPlayerType type) {
        // Scans the list in order and returns the first match; -1 means no player of that type is
        // registered.
        for (MediaPlayerEntry player : seat.ife.players()) {
            if (player.getViewportId() == type.getMediaPlayerType()) {
                return player.getPlayerState();
            }
        }
        return -1;
    }

    @Test
    public void bandwidthIsAllocatedByTheLoadAndReleasedWhenThePlayerGoes() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        player.loadMedia(uris("/vod/1001"), autoplay());
        seat.awaitEvent("vod", "PLAYING");
        // Once PLAYING arrives the bandwidth is held (1). Pausing, stopping and destroying the
        // screen removes the player and releases it (0).
        assertEquals(1, ifeState(seat, MediaPlayerType.VOD));
        seat.controller.pause().stop().destroy();
        seat.awaitEvent("vod", "REMOVE");
        assertEquals(0, ifeState(seat, MediaPlayerType.VOD));
    }

    @Test
    public void bandwidthPastTheCapacityIsRefusedAsAnError() throws Exception {
        Seat seat = new Seat();
        // Registering two TV players first uses up the capacity, so the VOD load fails with ERROR
        // 1001 and never reaches READY.
        seat.ife.register(null, 1, MediaPlayerType.TV.getMediaPlayerType());
        seat.ife.register(null, 2, MediaPlayerType.TV.getMediaPlayerType());
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        player.loadMedia(uris("/vod/1001"), autoplay());
        seat.awaitEvent("vod", "ERROR");
        assertEquals(1001, seat.last("vod", "ERROR").getInt("code"));
        assertFalse(seat.events.contains("vod READY"));
    }

    @Test
    public void bandwidthGoesBackAfterNinetySecondsPausedAndPlayGetsItAgain() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        player.loadMedia(uris("/vod/1001"), autoplay());
        seat.awaitEvent("vod", "PLAYING");
        // Timeline: 4 s of play, then a pause. At 80 s paused the bandwidth is still held; at 91
        // s, past 90, it has been returned. play() takes it back and resumes from 4, so 2 more
        // seconds give position 6.
        seat.advance(Duration.ofSeconds(4));
        player.pause();
        seat.advance(Duration.ofSeconds(80));
        assertEquals(1, ifeState(seat, MediaPlayerType.VOD));
        seat.advance(Duration.ofSeconds(11));
        seat.await(() -> ifeState(seat, MediaPlayerType.VOD) == 0);
        player.play();
        seat.await(() -> ifeState(seat, MediaPlayerType.VOD) == 1 && !player.paused());
        seat.advance(Duration.ofSeconds(2));
        assertEquals(6, player.getCurrentTime());
    }

    @Test
    public void unknownMediaIsAnErrorAndPartlyUnknownMediaAWarning() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        // Item 9999 is unknown. On its own it fails with ERROR 1002. Listed with the known 1002,
        // the load plays with WARNING 2003 and the playlist info keeps only 1002.
        player.loadMedia(uris("/vod/9999"), autoplay());
        seat.awaitEvent("vod", "ERROR");
        assertEquals(1002, seat.last("vod", "ERROR").getInt("code"));
        player.loadMedia(uris("/vod/9999", "/vod/1002"), autoplay());
        seat.awaitEvent("vod", "PLAYING");
        assertEquals(2003, seat.last("vod", "WARNING").getInt("code"));
        assertEquals(uris("/vod/1002"), player.playlistGetInfo());
        seat.controller.pause().stop().destroy();
        seat.awaitEvent("vod", "REMOVE");
        // After the player is removed, MediaManagerClient2.getInstance() returns null again.
        seat.await(() -> MediaManagerClient2.getInstance() == null);
    }

    @Test
    public void aPaPausesPlaybackUntilItEnds() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        player.loadMedia(uris("/vod/1001"), autoplay());
        seat.awaitEvent("vod", "PLAYING");
        seat.advance(Duration.ofSeconds(2));
        // Clearing the recorded events first leaves only what the PA produces.
        seat.events.clear();
        seat.ife.setPa(1);
        seat.awaitEvent("vod", "PAUSE");
        seat.advance(Duration.ofSeconds(10));
        // Position trace: 2 s played, then the PA pauses. The 10 s during the PA add nothing
        // (still 2), and 3 s after its end give 5.
        assertEquals(2, player.getCurrentTime());
        seat.ife.setPa(0);
        seat.awaitEvent("vod", "PLAYING");
        seat.advance(Duration.ofSeconds(3));
        assertEquals(5, player.getCurrentTime());
    }

    @Test
    public void aPaLongerThanNinetySecondsGivesTheBandwidthBackAndItsEndResumesWithNewBandwidth() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        player.loadMedia(uris("/vod/1001"), autoplay());
        seat.awaitEvent("vod", "PLAYING");
        seat.advance(Duration.ofSeconds(2));
        seat.ife.setPa(1);
        // A PA longer than 90 s returns the bandwidth. Its end takes the bandwidth back and
        // resumes from 2 without a new LOAD_START, so 1 s later the position is 3.
        seat.advance(Duration.ofSeconds(91));
        seat.await(() -> ifeState(seat, MediaPlayerType.VOD) == 0);
        seat.events.clear();
        seat.ife.setPa(0);
        seat.await(() -> ifeState(seat, MediaPlayerType.VOD) == 1 && !player.paused());
        seat.advance(Duration.ofSeconds(1));
        assertEquals(3, player.getCurrentTime());
        assertFalse(seat.events.contains("vod LOAD_START"));
    }

    @Test
    public void decompressionAndALostNetworkPauseUntilTheyEnd() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        player.loadMedia(uris("/vod/1001"), autoplay());
        seat.awaitEvent("vod", "PLAYING");
        // Decompression pauses playback until it ends. A lost local network gives WAITING with the
        // player paused, and PLAYING once the network is back.
        seat.ife.setDecompression(true);
        seat.await(player::paused);
        seat.ife.setDecompression(false);
        seat.await(() -> !player.paused());
        seat.events.clear();
        seat.ife.setLocalNetworkAvailable(false);
        seat.awaitEvent("vod", "WAITING");
        assertTrue(player.paused());
        seat.ife.setLocalNetworkAvailable(true);
        seat.awaitEvent("vod", "PLAYING");
    }

    @Test
    public void anAutoplayHeldBackByAPaStartsWhenItEnds() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        seat.ife.setPa(1);
        // The PA is settled before loading, so autoplay stops at READY. Three seconds later no
        // PLAY has been recorded, and the PA's end starts playback.
        seat.settle();
        player.loadMedia(uris("/vod/1001"), autoplay());
        seat.awaitEvent("vod", "READY");
        seat.advance(Duration.ofSeconds(3));
        assertFalse(seat.events.contains("vod PLAY"));
        seat.ife.setPa(0);
        seat.awaitEvent("vod", "PLAYING");
    }

    @Test
    public void theEndOfThePlaylistStopsAndGivesTheBandwidthBack() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        player.loadMedia(uris("/vod/1002"), autoplay());
        seat.awaitEvent("vod", "PLAYING");
        // Advancing 91 s reaches the end of item 1002. The playlist ends and the bandwidth goes
        // back (0). Five seconds later the player is still paused and has not reloaded.
        seat.advance(Duration.ofSeconds(91));
        seat.awaitEvent("vod", "PLAYLIST_END");
        seat.await(() -> ifeState(seat, MediaPlayerType.VOD) == 0);
        seat.events.clear();
        seat.advance(Duration.ofSeconds(5));
        assertTrue(player.paused());
        assertFalse(seat.events.toString(), seat.events.contains("vod LOAD_START"));
    }
}
