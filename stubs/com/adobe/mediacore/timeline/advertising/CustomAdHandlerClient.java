package com.adobe.mediacore.timeline.advertising;

/** Stand-in for Adobe's player API: the player's side of a custom ad: told how the ad goes. */
public interface CustomAdHandlerClient {
    void onAdBegin();

    void onAdProgress(float time, float totalTime);

    void onAdClickThru(String url);

    void onAdEnd();

    void onAdError();
}
