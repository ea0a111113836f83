/*
 * Forwards platform audio focus changes to the AudioFocusManager given at construction. Permanent
 * and transient loss both pause playback, a can-duck loss mutes the music stream, a gain restores
 * a ducked volume, and any other code is only logged.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.media.AudioManager;

final class FocusListener implements AudioManager.OnAudioFocusChangeListener {
    private AudioFocusManager audioFocusManager;

    /**
     * FocusListener constructor
     *
     * @param audioFocusManager - instance of AudioFocusManager
     */
    FocusListener(AudioFocusManager audioFocusManager) {
        this.audioFocusManager = audioFocusManager;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        Log.v(AudioFocusManager.TAG, "onAudioFocusChange : " + String.valueOf(focusChange));
        switch (focusChange) {
            case (AudioManager.AUDIOFOCUS_LOSS): {
                audioFocusManager.pausePlayback();
                break;
            }
            // Handled like a permanent loss, so it also marks the player as paused by focus loss.
            case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT): {
                audioFocusManager.pausePlayback();
                break;
            }
            case (AudioManager.AUDIOFOCUS_GAIN): {
                audioFocusManager.restorePlayback();
                break;
            }
            case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK): {
                audioFocusManager.duckPlayback();
                break;
            }
        }
    }
}
