package com.adobe.mediacore.timeline.advertising;

/** Stand-in for Adobe's player API: where a click on an ad goes. */
public class AdClick {
    private final String url;

    public AdClick(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
