package com.solretra.gogovisionsdk.player;

import android.content.Context;

import com.solretra.gogovisionsdk.player.playback.VisionMediaPlayer;

/**
 * Factory with different methods to create a GGVMediaPlayer.
 * Using {@link #createPlayerFromMediaId(Context, String, String)}, will be possible to create via Media ID, localeInfo and the Context object.
 * Using {@link #createPlayerFromAppData(Context, String)}, you may create a GGVMediaPlayer using a parametrized String containing the Media aggregated property for playback object and the Context object.
 */
public class GGVMediaPlayerFactory {
    /**
     * Create and initialize a VisionMediaPlayer using a media reference() and locale info.
     *
     * @param mediaId media reference that represents the content to be loaded into the player.
     * @param localeInfo string representing a locale.Example "en-US", "es-BO".
     * @see VisionMediaPlayer
     */
    public static GGVMediaPlayer createPlayerFromMediaId(Context context, String mediaId, String localeInfo) throws IllegalArgumentException {
        // A null appData together with a media id and locale selects the media-id path in
        // VisionMediaPlayer.
        return new VisionMediaPlayer(context, null, mediaId, localeInfo);
    }

    /**
     * Create and initialize a VisionMediaPlayer using a media reference().
     *
     * @param mediaId media reference that represents the content to be loaded into the player.
     * @see VisionMediaPlayer
     * @deprecated Use {@link GGVMediaPlayerFactory#createPlayerFromMediaId(Context, String, String)} with a locale.
     */
    @Deprecated
    public static GGVMediaPlayer createPlayerFromMediaId(Context context, String mediaId) {
        // Falls back to the "en-US" locale because this overload has no locale argument.
        return new VisionMediaPlayer(context, null, mediaId, "en-US");
    }

    /**
     * Create and initialize a VisionMediaPlayer using a parametrized String containing the Media aggregated property for playback.
     *
     * @param appData String representing the aggregated property for playback.
     * @see VisionMediaPlayer
     */
    public static GGVMediaPlayer createPlayerFromAppData(Context context, String appData) throws IllegalArgumentException {
        // Media id and locale are passed as null, so everything comes from appData, which the
        // constructor URL-decodes and parses as JSON.
        return new VisionMediaPlayer(context, appData, null, null);
    }

    /**
     * Create and initialize a VisionMediaPlayer using a parametrized String containing the Media aggregated property for playback.
     *
     * @param appData String representing the aggregated property for playback.
     * @see VisionMediaPlayer
     */
    public static GGVMediaPlayer createPlayerFromAppData(String appData) throws IllegalStateException, IllegalArgumentException {
        // Creates the player without a Context. Unlike the other factories, this one also declares
        // IllegalStateException.
        return new VisionMediaPlayer(appData);
    }
}
