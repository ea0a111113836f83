package com.adobe.mediacore.timeline.advertising;

import com.adobe.mediacore.MediaResource;

/** Stand-in for Adobe's player API: what an ad plays, the parameters it is given and where a click goes. */
public class AdAsset {
    private final MediaResource resource;
    private final String adParameters;
    private final AdClick adClick;

    public AdAsset(MediaResource resource, String adParameters, AdClick adClick) {
        this.resource = resource;
        this.adParameters = adParameters;
        this.adClick = adClick;
    }

    public MediaResource getResource() {
        return resource;
    }

    public String getAdParameters() {
        return adParameters;
    }

    public AdClick getAdClick() {
        return adClick;
    }
}
