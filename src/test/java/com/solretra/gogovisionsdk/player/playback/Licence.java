package com.solretra.gogovisionsdk.player.playback;

import static org.junit.Assert.assertTrue;

import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerItemConfig;
import com.adobe.mediacore.MediaResource;
import com.solretra.gogovisionsdk.Onboard;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer;

import org.json.JSONException;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Puts a player where a licence would. The stand-in DRM refuses every licence, so tries of what
 * comes after one begin here: the licence step's own reports are dropped, and once the player's
 * config and metadata are in, the Adobe player is handed the title as DRMController does once a
 * licence is acquired.
 */
public final class Licence {
    private Licence() {
    }

    /** Drops the licence step's reports; call before the player prepares. */
    public static void skip(GGVMediaPlayer player) {
        ((VisionMediaPlayer) player).mediaLoader.release();
    }

    /** Waits for the player's config and metadata, then hands its Adobe player the title. */
    public static MediaPlayer granted(GGVMediaPlayer player) throws JSONException {
        VisionMediaPlayer vision = (VisionMediaPlayer) player;
        Onboard.until(() -> ready(vision));
        assertTrue("config and metadata", ready(vision));
        MediaPlayer adobe = ReflectionHelpers.getField(vision, "mediaPlayer");
        adobe.replaceCurrentResource(new MediaResource(vision.playerConfig.getMediaFileUrl() + "?faxs=1", MediaResource.Type.HLS, null),
                new MediaPlayerItemConfig(RuntimeEnvironment.getApplication()));
        return adobe;
    }

    private static boolean ready(VisionMediaPlayer vision) {
        return vision.playerConfig.getPlayDuration() > 0 && vision.playerConfig.toJsonString().contains("mediaFileUrl");
    }
}
