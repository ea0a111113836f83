package com.solretra.gogovisionsdk.player.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.TextFormat;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer;
import com.solretra.gogovisionsdk.player.GGVMediaPlayerFactory;
import com.solretra.gogovisionsdk.player.audio.GGVAudioTrack;
import com.solretra.gogovisionsdk.player.captions.GGVSubtitleOption;
import com.solretra.gogovisionsdk.player.captions.GGVTextStyle;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player's jobs once the Adobe player has the title, as it has after a licence. */
@RunWith(RobolectricTestRunner.class)
public class VisionMediaPlayerTest {
    private final List<String> events = new ArrayList<>();
    private GGVMediaPlayer player;
    private MediaPlayer adobe;

    @Before
    public void prepareBehindTheLicence() {
        player = GGVMediaPlayerFactory.createPlayerFromMediaId(RuntimeEnvironment.getApplication(), "movie-1", "en-US");
        player.setOnPreparedListener(mp -> events.add("prepared"));
        player.setOnSeekBeginListener(mp -> events.add("seek"));
        player.setOnSeekCompleteListener(mp -> events.add("seeked " + mp.getCurrentPosition()));
        player.setOnCompletionListener(mp -> events.add("completed"));
        adobe = Licence.granted(player, Licence.TITLE);
        Licence.until(() -> events.contains("prepared"));
    }

    @After
    public void release() {
        player.release();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsPausesAndSeeksWithTheClockToTheEnd() {
        assertEquals(30000, player.getDuration());
        player.start();
        idleFor(4000);
        assertTrue(player.isPlaying());
        assertEquals(4000, player.getCurrentPosition());

        player.pause();
        idleFor(3000);
        assertFalse(player.isPlaying());
        assertEquals(4000, player.getCurrentPosition());

        player.seekTo(25000);
        idleFor(0);
        assertEquals(25000, player.getCurrentPosition());
        player.start();
        idleFor(6000);
        assertFalse(player.isPlaying());
        assertEquals(30000, player.getCurrentPosition());
        assertEquals("[prepared, seek, seeked 25000, completed]", events.toString());
    }

    @Test
    public void selectsAnAudioTrack() {
        List<GGVAudioTrack> tracks = player.getAudioTracks();
        assertEquals("English en true, Français fr false", describe(tracks));

        assertTrue(player.setAudioTrack(tracks.get(1)));
        assertEquals("English en false, Français fr true", describe(player.getAudioTracks()));
    }

    @Test
    public void showsTheSelectedSubtitlesOnlyWhileSubtitlesAreShown() {
        assertEquals("English en false, Español es false", describe(player.getSubtitleOptions()));
        assertTrue(player.setSubtitleOption(player.getSubtitleOptions().get(1)));
        assertEquals("English en false, Español es false", describe(player.getSubtitleOptions()));

        player.showSubtitles(true);
        assertEquals("English en false, Español es true", describe(player.getSubtitleOptions()));

        assertFalse(player.setSubtitleOption(null));
        assertEquals("English en false, Español es false", describe(player.getSubtitleOptions()));
    }

    @Test
    public void textStyleReachesTheRendererWithDefaultsForWhatItLeavesOpen() {
        assertTrue(player.setTextStyle(style(Map.of("getFontColor", GGVTextStyle.Color.BRIGHT_YELLOW,
                "getSize", GGVTextStyle.Size.LARGE, "getBackgroundOpacity", 50, "getBottomInset", 40))));

        TextFormat format = adobe.getCCStyle();
        assertEquals("bright_yellow default", format.getFontColor() + " " + format.getBackgroundColor());
        assertEquals(TextFormat.Size.LARGE, format.getSize());
        assertEquals(TextFormat.Font.DEFAULT, format.getFont());
        assertEquals("50 -1 40", format.getBackgroundOpacity() + " " + format.getFontOpacity() + " " + format.getBottomInset());
    }

    private static String describe(List<? extends com.solretra.gogovisionsdk.player.GGVMediaOption> options) {
        StringBuilder text = new StringBuilder();
        for (com.solretra.gogovisionsdk.player.GGVMediaOption option : options) {
            text.append(text.length() > 0 ? ", " : "").append(option.getName()).append(' ').append(option.getLanguage())
                    .append(' ').append(option.isSelected());
        }
        return text.toString();
    }

    /** A style that gives the named values and leaves the rest open (null, or -1 for an opacity). */
    private static GGVTextStyle style(Map<String, Object> values) {
        return (GGVTextStyle) Proxy.newProxyInstance(GGVTextStyle.class.getClassLoader(), new Class<?>[] {GGVTextStyle.class},
                (proxy, method, args) -> values.getOrDefault(method.getName(), method.getReturnType() == int.class ? -1 : null));
    }
}
