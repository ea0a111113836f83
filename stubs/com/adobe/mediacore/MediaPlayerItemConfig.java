package com.adobe.mediacore;

import android.content.Context;

import com.adobe.mediacore.metadata.AdSignalingMode;
import com.adobe.mediacore.metadata.Metadata;
import com.adobe.mediacore.timeline.advertising.CustomAdHandler;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Adobe's player API: how an item is to be played, here its advertising settings.
 * The stand-in inserts no ads, so its advertising factory has no custom ad handlers.
 */
public class MediaPlayerItemConfig {
    private AdSignalingMode adSignalingMode = AdSignalingMode.DEFAULT;
    private Metadata advertisingMetadata;
    private String[] adTags;
    private String[] subscribeTags;

    public MediaPlayerItemConfig(Context context) {
    }

    public void setAdSignalingMode(AdSignalingMode adSignalingMode) {
        this.adSignalingMode = adSignalingMode;
    }

    public void setAdvertisingMetadata(Metadata advertisingMetadata) {
        this.advertisingMetadata = advertisingMetadata;
    }

    public void setAdTags(String[] adTags) {
        this.adTags = adTags;
    }

    public void setSubscribeTags(String[] subscribeTags) {
        this.subscribeTags = subscribeTags;
    }

    public AdvertisingFactory getAdvertisingFactory() {
        return new AdvertisingFactory();
    }

    /** Makes the custom ad handlers of an item's ads. */
    public static class AdvertisingFactory {
        public List<CustomAdHandler> retrieveCustomAdPlaybackHandlers(MediaPlayerItem item) {
            return Collections.emptyList();
        }
    }
}
