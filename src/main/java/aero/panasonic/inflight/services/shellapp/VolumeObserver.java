/*
 * Watches for content changes. On each notification it reads the music stream volume, logs whether
 * it rose or fell since the last reading and pushes the level to the SkinView. The constructor
 * records the starting volume, so the first change is compared against it.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

final class VolumeObserver extends ContentObserver {
    private Context mContext;
    /**
     * Holds the most recent music stream volume, seeded in the constructor.
     */
    private int lastVolume;
    private SkinView volumeListener;

    public VolumeObserver(Context context, Handler handler, SkinView skinView ) {
        super( handler );
        mContext = context;
        volumeListener = skinView;

        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume( AudioManager.STREAM_MUSIC );

        lastVolume = currentVolume;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public final void onChange( boolean someValue ) {
        super.onChange( someValue );

        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume( AudioManager.STREAM_MUSIC );

        // Example: lastVolume 7 and currentVolume 5 give delta 2, which is logged as a decrease,
        // and lastVolume becomes 5.
        int delta=lastVolume - currentVolume;

        if (delta > 0) {
            Log.v("VolumeObserver ", "Volume Decreased " + currentVolume );
            lastVolume=currentVolume;
        } else if (delta < 0) {
            Log.v("VolumeObserver ", "Volume Increased " + currentVolume );
            lastVolume = currentVolume;
        }

        // The listener is called on every notification, even when the music volume did not change,
        // and in that case it receives the unchanged level.
        volumeListener.updateVolume(lastVolume);
    }
}
