package com.adobe.mediacore;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for Adobe's player API: the web view that plays a custom (VPAID) ad page. It loads the
 * ad's page; no ad page script runs here to call the handler back, so nothing times out.
 */
public class CustomAdView extends WebView {
    public CustomAdView(CustomAdPlaybackHandler handler, Context context) {
        super(context);
    }

    public void playCustomAd(String url, String adParameters) {
        loadUrl(url);
    }

    public void reset() {
        loadUrl("about:blank");
    }

    public void setTimeout(int timeout) {
    }
}
