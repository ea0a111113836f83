/*
 * Picks the media player implementation for the device: a SurfaceMediaPlayer on seatback hardware,
 * otherwise an ExoWrapper.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.ServiceUtil;

import android.content.Context;

@SuppressWarnings({"nls", "deprecation", "unused", "static-access"})
class MediaPlayerFactory {

    /**
     * Tag for logging.
     */
    private static final String TAG = "ˆ";

    /**
     * Application context.
     */
    private static Context mContext = null;

    /**
     * Create a new media player instance.
     *
     */
    static synchronized MediaPlayerBase createPlayer
                                                (Context context, String capability) {

        // The context is stored in a static field and overwritten on each call; the capability
        // argument only appears in the log and does not change which player is built.
        mContext = context;
        Log.v(TAG, "createPlayer():" + capability);

        if(ServiceUtil.isOnSeatback()) {
            Log.v(TAG, "running on seatback");
            return new SurfaceMediaPlayer(mContext);
        }
        else {
            Log.v(TAG, "not running on seatback. Capability? " + capability);
            return new ExoWrapper(context);
        }
    }
}
