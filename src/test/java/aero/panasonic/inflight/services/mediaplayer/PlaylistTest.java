/*
 * Exercises the MediaPlayerV1 playlist calls on a VOD player fed from the air server's catalogue.
 * The list is checked through playlistGetInfo and the PLAYLIST_* broadcasts that Seat records.
 * Items are told apart by duration: /vod/1001 runs 125 s, /vod/1002 90 s and /aod/2001 200 s, so a
 * wait on getDuration shows which item is loaded. Additions are asynchronous and awaited by size,
 * while reorders and removals are checked at once.
 */
package aero.panasonic.inflight.services.mediaplayer;

import static aero.panasonic.inflight.services.mediaplayer.Seat.autoplay;
import static aero.panasonic.inflight.services.mediaplayer.Seat.uris;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aero.panasonic.inflight.services.media.MediaItemBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Test
    public void itemsAreAddedWhereAskedAndRemovedByIndexOrUri() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        player.loadMedia(uris("/vod/1001"), autoplay());
        seat.awaitEvent("vod", "PLAYING");
        // Adding by URI appends, giving three items. The attribute with 1 then inserts /aod/2002
        // at index 1 and pushes the rest back: [1001, 2002, 1002, 2001].
        player.playlistAddItemByMediaURI(uris("/vod/1002", "/aod/2001"));
        seat.await(() -> player.playlistGetInfo().size() == 3);
        player.playlistAddItem(Collections.singletonList(new MediaItemBase("/aod/2002", "music")), new PlaylistAddItemCustomAttrib(1));
        seat.await(() -> player.playlistGetInfo().size() == 4);
        assertEquals(uris("/vod/1001", "/aod/2002", "/vod/1002", "/aod/2001"), player.playlistGetInfo());
        // Removing index 3 drops /aod/2001, and removing /aod/2002 by URI leaves [1001, 1002]. An
        // unknown URI returns false, and the last PLAYLIST_CHANGE carries the same two-item list.
        assertTrue(player.playlistRemoveItemByIndex(3));
        assertTrue(player.playlistRemoveItemByMediaURI("/aod/2002"));
        assertFalse(player.playlistRemoveItemByMediaURI("/vod/9999"));
        assertEquals(uris("/vod/1001", "/vod/1002"), player.playlistGetInfo());
        assertEquals(uris("/vod/1001", "/vod/1002"), seat.last("vod", "PLAYLIST_CHANGE").getStringArrayList("playlist"));
    }

    @Test
    public void itemsPlayByIndexByUriNextAndPrevious() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        player.loadMedia(Arrays.asList(new MediaItemBase("/vod/1001", "films"), new MediaItemBase("/vod/1002", "films"),
                new MediaItemBase("/aod/2001", "music")), autoplay());
        seat.awaitEvent("vod", "PLAYING");
        // Index 2 is /aod/2001 (200 s), and by URI it goes back to /vod/1002 at index 1 (90 s).
        // Next goes to index 2 and previous back to 1, which the getter and the
        // PLAYLIST_INDEX_CHANGE broadcast both confirm.
        player.playlistPlayItemByIndex(2);
        seat.await(() -> player.getDuration() == 200);
        player.playlistPlayItemByMediaURI("/vod/1002");
        seat.await(() -> player.getDuration() == 90);
        player.playlistPlayNext();
        seat.await(() -> player.getDuration() == 200);
        player.playlistPlayPrevious();
        seat.await(() -> player.getDuration() == 90);
        assertEquals(1, player.playlistGetCurrentItemIndex());
        assertEquals(1, seat.last("vod", "PLAYLIST_INDEX_CHANGE").getInt("currentIndex"));
        // An unknown URI is refused with false.
        assertFalse(player.playlistPlayItemByMediaURI("/vod/9999"));
    }

    @Test
    public void repeatOnePlaysTheItemAgainAndShuffleIsTold() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        player.loadMedia(uris("/vod/1002", "/vod/1001"), autoplay());
        seat.awaitEvent("vod", "PLAYING");
        // Each setter is echoed at once by its change broadcast. After the events are cleared, 92
        // s run past the end of the 90-second first item. The index stays 0, a new LOAD_START
        // appears and the time is back under 5 s, so the item restarted.
        player.playlistSetRepeatMode(1);
        player.playlistSetShuffleMode(true);
        assertEquals(1, seat.last("vod", "PLAYLIST_REPEAT_MODE_CHANGE").getInt("repeatMode"));
        assertTrue(seat.last("vod", "PLAYLIST_SHUFFLE_MODE_CHANGE").getBoolean("shuffleMode"));
        seat.events.clear();
        seat.advance(Duration.ofSeconds(92));
        assertEquals(0, player.playlistGetCurrentItemIndex());
        assertTrue(seat.events.contains("vod LOAD_START"));
        assertTrue(player.getCurrentTime() < 5);
    }

    @Test
    public void itemsMoveAsReorderedByIndex() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        // A plain attribute has no autoplay, so READY is awaited instead of PLAYING.
        player.loadMedia(uris("/vod/1001", "/vod/1002", "/aod/2001"), new MediaPlayerV1CustomAttrib());
        seat.awaitEvent("vod", "READY");
        // Traced: (0, 2, 1) turns [1001, 1002, 2001] into [1002, 1001, 2001], and (2, 0, 1) then
        // moves the last item to the front, giving [2001, 1002, 1001]; both results are read
        // without waiting.
        player.playlistItemReorderByIndex(0, 2, 1);
        assertEquals(uris("/vod/1002", "/vod/1001", "/aod/2001"), player.playlistGetInfo());
        player.playlistItemReorderByIndex(2, 0, 1);
        assertEquals(uris("/aod/2001", "/vod/1002", "/vod/1001"), player.playlistGetInfo());
    }

    @Test
    public void aBookmarkPlaysItsItemFromItsTime() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        player.loadMedia(uris("/vod/1001", "/vod/1002"), autoplay());
        seat.awaitEvent("vod", "PLAYING");
        seat.advance(Duration.ofSeconds(7));
        // The bookmark made 7 s into /vod/1001 goes through its JSON string and back, so playing
        // it depends only on what that string keeps.
        MediaPlayerV1.Bookmark bookmark = new MediaPlayerV1.Bookmark(player.createBookmark().toJsonString());
        player.playlistPlayNext();
        seat.await(() -> player.getDuration() == 90);
        seat.events.clear();
        // From /vod/1002, the bookmark brings back the 125-second item at its 7-second position.
        player.playlistPlayItemByBookmark(bookmark);
        seat.await(() -> player.getDuration() == 125 && player.getCurrentTime() >= 7);
        assertEquals(7, player.getCurrentTime());
    }
}
