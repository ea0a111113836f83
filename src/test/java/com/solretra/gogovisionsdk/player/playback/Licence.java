package com.solretra.gogovisionsdk.player.playback;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerItemConfig;
import com.adobe.mediacore.MediaResource;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Puts a player where a licence would. The stand-in DRM refuses every licence, so tries of what
 * comes after one begin here: the licence step's reports are dropped and the Adobe player is
 * handed the title, as DRMController does once a licence is acquired.
 */
public final class Licence {
    /** The test title: two audio and two subtitle renditions, 30 s long. */
    public static final String TITLE = Licence.class.getResource("/hls/master.m3u8").toString();

    private Licence() {
    }

    public static MediaPlayer granted(GGVMediaPlayer player, String url) {
        VisionMediaPlayer vision = (VisionMediaPlayer) player;
        vision.mediaLoader.release();
        MediaPlayer adobe = ReflectionHelpers.getField(vision, "mediaPlayer");
        adobe.replaceCurrentResource(new MediaResource(url, MediaResource.Type.HLS, null),
                new MediaPlayerItemConfig(RuntimeEnvironment.getApplication()));
        return adobe;
    }

    /** Runs the main looper until the condition holds (at most 10 s of real time). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("Timed out");
        }
    }
}
