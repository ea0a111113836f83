/*
 * Watches system volume changes and forwards each new music-stream level to the player controls
 * view. It also reads the current and maximum music volume and sets a clamped level. The handler
 * given to the constructor is passed to ContentObserver, which uses it to deliver onChange calls.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/*
 * Observer to the
 *  system volume
 */
class VolumeObserver extends ContentObserver {

	private static String TAG = "\u14bd";
	private Context mContext;
	private PlayerControlsView listener;
	private int currentVolume;
	private int lastVolume;
	private AudioManager audioManager;

	public VolumeObserver(Context context, Handler handler, PlayerControlsView listener) {
		super(handler);
		this.mContext = context;
		this.listener = listener;
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The starting level is read once here; later levels arrive through onChange.
		this.currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		this.lastVolume = -1;
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Passes on the level just read from the audio manager, not a cached value.
		listener.onVolumeChanged(currentVolume);
	}
	
	final int getVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	final double getMaxVolume() {
		Log.v(TAG, "getMaxVolume() called:");
		try {

			if (audioManager != null) {
				final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				Log.v(TAG, "Getting Max Volume " + maxVolume);
				return maxVolume;
			}
		} catch (Exception ex) {
			Log.e(TAG, "Error while getting Volume " + ex.getMessage());
		}

		// Falls back to 1.0 when there is no audio manager or the query throws.
		return 1.0;
	}

	public final boolean setVolume(int volume) {
		try {
			if (audioManager != null) {
				// Clamp the requested volume to the stream maximum
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						volume > getMaxVolume() ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : volume, 0);
				// True means setStreamVolume returned without throwing; the flags value 0 asks the
				// system to show no volume UI.
				Log.v(TAG, "setVolume() called: Volume Level after scaling " + volume);
				return true;
			}
		} catch (Exception ex) { 
			Log.e(TAG, "Error while getting Volume " + ex.getMessage());
		}
		return false;
	}
	
}
