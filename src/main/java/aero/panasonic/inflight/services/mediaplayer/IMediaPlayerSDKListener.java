package aero.panasonic.inflight.services.mediaplayer;

import android.os.Bundle;

/**
 * Receives the player's events by name, with their data.
 */
interface IMediaPlayerSDKListener {

    void onMediaPlayerEventUpdate(String event, Bundle data);
}
