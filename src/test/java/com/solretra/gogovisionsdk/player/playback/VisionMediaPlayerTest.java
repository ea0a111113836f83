/*
 * Tests the player's playback clock, seeking, completion, view-count logging, audio and subtitle
 * selection and caption styling, once the Adobe player holds the title. Before each test, the
 * licence step's reports are dropped, the player prepares, and Licence.granted hands the Adobe
 * player the title; the test then waits for the prepared callback. After each test the player is
 * released. Playback time moves only with the main looper's clock, so positions follow idleFor
 * exactly.
 */
package com.solretra.gogovisionsdk.player.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.TextFormat;
import com.brasalix.Phone;
import com.solretra.gogovisionsdk.Onboard;
import com.solretra.gogovisionsdk.player.GGVMediaOption;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer;
import com.solretra.gogovisionsdk.player.GGVMediaPlayerFactory;
import com.solretra.gogovisionsdk.player.audio.GGVAudioTrack;
import com.solretra.gogovisionsdk.player.captions.GGVTextStyle;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.gogo.GogoServer;

/** The player's jobs once the Adobe player has the title, as it has after a licence. */
@RunWith(RobolectricTestRunner.class)
public class VisionMediaPlayerTest {
    /**
     * The prepared, seek-begin, seek-complete and completion listeners write here in order; seek
     * completion also records the position.
     */
    private final List<String> events = new ArrayList<>();
    private GogoServer server;
    private GGVMediaPlayer player;
    private MediaPlayer adobe;

    @Before
    public void prepareBehindTheLicence() throws Exception {
        server = Onboard.server();
        player = GGVMediaPlayerFactory.createPlayerFromMediaId(RuntimeEnvironment.getApplication(), "1001", "en-US");
        player.setOnPreparedListener(mp -> events.add("prepared"));
        player.setOnSeekBeginListener(mp -> events.add("seek"));
        player.setOnSeekCompleteListener(mp -> events.add("seeked " + mp.getCurrentPosition()));
        player.setOnCompletionListener(mp -> events.add("completed"));
        Licence.skip(player);
        player.prepare();
        adobe = Licence.granted(player);
        Onboard.until(() -> events.contains("prepared"));
    }

    @After
    public void release() {
        player.release();
    }

    /**
     * Moves Robolectric's main looper clock forward by millis and runs whatever falls due in that
     * time; the player's position is measured against this clock.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsPausesAndSeeksWithTheClockToTheEnd() {
        // 5400000 ms is 90 minutes, the title's duration.
        assertEquals(5400000, player.getDuration());
        player.start();
        idleFor(4000);
        assertTrue(player.isPlaying());
        // 4000 ms of looper time while playing gives a position of exactly 4000.
        assertEquals(4000, player.getCurrentPosition());

        player.pause();
        idleFor(3000);
        assertFalse(player.isPlaying());
        // While paused, 3000 ms passes without moving the position from 4000.
        assertEquals(4000, player.getCurrentPosition());

        // The seek lands 5000 ms before the end (5400000 − 5395000), and idleFor(0) runs the
        // posted seek work without moving the clock.
        player.seekTo(5395000);
        idleFor(0);
        assertEquals(5395000, player.getCurrentPosition());
        player.start();
        // 6000 ms would run to 5401000, but the position stops at the duration, 5400000, and the
        // completion listener fires.
        idleFor(6000);
        assertFalse(player.isPlaying());
        assertEquals(5400000, player.getCurrentPosition());
        assertEquals("[prepared, seek, seeked 5395000, completed]", events.toString());
    }

    @Test
    public void theViewCountLogReachesTheAccountingServiceAfterThePlayDurationOfPlay() throws Exception {
        // The test waits until the config holds tailNum, because the accounting entry checked
        // below carries it.
        Onboard.until(() -> ((VisionMediaPlayer) player).playerConfig.toJsonString().contains("tailNum"));
        player.start();
        idleFor(89000);
        Phone.idle(300);
        // At 89 seconds of play no accounting entry has been sent yet; the next second of looper
        // time is what brings it.
        assertEquals(0, server.accounting().size());

        idleFor(1000);
        Onboard.until(() -> server.accounting().size() == 1);
        JSONObject log = new JSONObject(server.accounting().get(0));
        assertEquals("3 1001 1001-hls Open Skies C-GRVA", log.getString("eventType") + " " + log.getString("logicalMediaId") + " "
                + log.getString("physicalMediaId") + " " + log.getString("title") + " " + log.getString("tailNum"));
    }

    @Test
    public void aReleasedPlayerEndsItsViewCountThread() {
        // Threads named GGVMVC_Thread are counted across the whole JVM, so the test compares
        // against the count before release and expects exactly one fewer.
        long running = viewCountThreads();
        player.release();
        Onboard.until(() -> viewCountThreads() < running);
        assertEquals(running - 1, viewCountThreads());
    }

    private static long viewCountThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("GGVMVC_Thread")).count();
    }

    @Test
    public void selectsAnAudioTrack() {
        List<GGVAudioTrack> tracks = player.getAudioTracks();
        // Each option reads as "name language selected"; English is the selected audio track at
        // first.
        assertEquals("English en true, Français fr false", describe(tracks));

        assertTrue(player.setAudioTrack(tracks.get(1)));
        assertEquals("English en false, Français fr true", describe(player.getAudioTracks()));
    }

    @Test
    public void showsTheSelectedSubtitlesOnlyWhileSubtitlesAreShown() {
        assertEquals("English en false, Español es false", describe(player.getSubtitleOptions()));
        // Selecting Spanish returns true, yet no option reads as selected until subtitles are
        // shown.
        assertTrue(player.setSubtitleOption(player.getSubtitleOptions().get(1)));
        assertEquals("English en false, Español es false", describe(player.getSubtitleOptions()));

        player.showSubtitles(true);
        assertEquals("English en false, Español es true", describe(player.getSubtitleOptions()));

        // A null option returns false, and afterwards neither option reads as selected.
        assertFalse(player.setSubtitleOption(null));
        assertEquals("English en false, Español es false", describe(player.getSubtitleOptions()));
    }

    @Test
    public void textStyleReachesTheRendererWithDefaultsForWhatItLeavesOpen() {
        // Only the font color, size, background opacity (50) and bottom inset (40) are given; the
        // proxy leaves everything else open.
        assertTrue(player.setTextStyle(style(Map.of("getFontColor", GGVTextStyle.Color.BRIGHT_YELLOW,
                "getSize", GGVTextStyle.Size.LARGE, "getBackgroundOpacity", 50, "getBottomInset", 40))));

        TextFormat format = adobe.getCCStyle();
        // The open values reach the renderer as defaults: a default background color and font, and
        // a font opacity of -1.
        assertEquals("bright_yellow default", format.getFontColor() + " " + format.getBackgroundColor());
        assertEquals(TextFormat.Size.LARGE, format.getSize());
        assertEquals(TextFormat.Font.DEFAULT, format.getFont());
        assertEquals("50 -1 40", format.getBackgroundOpacity() + " " + format.getFontOpacity() + " " + format.getBottomInset());
    }

    private static String describe(List<? extends GGVMediaOption> options) {
        StringBuilder text = new StringBuilder();
        for (GGVMediaOption option : options) {
            // The separator goes in only once text is non-empty, giving for example "English en
            // true, Français fr false".
            text.append(text.length() > 0 ? ", " : "").append(option.getName()).append(' ').append(option.getLanguage())
                    .append(' ').append(option.isSelected());
        }
        return text.toString();
    }

    /** A style that gives the named values and leaves the rest open (null, or -1 for an opacity). */
    private static GGVTextStyle style(Map<String, Object> values) {
        // Each call is answered by looking up the method's name in the map, so every overload of
        // one name gets the same value.
        return (GGVTextStyle) Proxy.newProxyInstance(GGVTextStyle.class.getClassLoader(), new Class<?>[] {GGVTextStyle.class},
                (proxy, method, args) -> values.getOrDefault(method.getName(), method.getReturnType() == int.class ? -1 : null));
    }
}
