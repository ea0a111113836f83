package com.adobe.mediacore.timeline.advertising;

import android.content.Context;

import com.adobe.mediacore.MediaPlayerItem;

/** Stand-in for Adobe's player API: plays the custom ads of an item; the player drives it. */
public abstract class CustomAdHandler {
    public abstract void configure(MediaPlayerItem mediaPlayerItem, CustomAdHandlerClient client, Context context);

    public abstract boolean initAd(Ad ad);

    public abstract boolean startAd(Ad ad);

    public abstract boolean stopAd(Ad ad);

    public abstract boolean pauseAd(Ad ad);

    public abstract boolean resumeAd(Ad ad);

    public abstract void dispose();
}
