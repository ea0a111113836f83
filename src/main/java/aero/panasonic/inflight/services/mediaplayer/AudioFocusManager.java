/*
 * Keeps one process-wide audio focus request for movie-type media and turns focus changes into
 * player actions. The constructor binds a FocusListener to this manager, and the platform calls it
 * back. A loss pauses the controller given to setPlaybackController and records that the pause
 * came from focus loss. A can-duck loss saves the music stream volume and zeroes it, and a gain
 * writes that volume back. requestAudioFocus clears the pause flag, so read
 * isPlaybackPausedDueToFocusLost before requesting focus again.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * <h>AudioFocusManager</h>
 * This is a class to manage audio focus.
 */

class AudioFocusManager {
    /**
     * Package-visible so FocusListener logs under the same tag.
     */
    static final String TAG = "ʻ";


    /**
     * Null until setPlaybackController is called; while null, a focus loss neither pauses nor sets
     * the pause flag.
     */
    MediaPlayerController2 playbackController;
    private AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * Built only on API 26 and up; the same object must be passed to abandonAudioFocusRequest, so
     * it is kept for the life of the singleton.
     */
    private AudioFocusRequest focusRequest;
    private AudioAttributes audioAttributes;

    /**
     * AudioFocusManager instance
     */
    private static AudioFocusManager instance;
    boolean playbackPausedDueToFocusLoss;
    private boolean ducked;
    private int savedVolume;

    /**
     * Private Construstor (Singleton)
     *
     * @param context - Android Context
     */
    private AudioFocusManager(Context context) {
        focusListener = new FocusListener(this);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioAttributes =
                new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Delayed gain is accepted, so the request can return AUDIOFOCUS_REQUEST_DELAYED;
            // requestAudioFocus then reports false and the later gain reaches the listener.
            focusRequest =
                new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(focusListener)
                    .build();
        }
    }

    /**
     * <h>getInstance</h>
     * Returns an instance of AudioFocusManager
     * This is a singleton pattern implementation.
     */
    static synchronized AudioFocusManager getInstance(Context context) {
        // Only the first call's context is used; later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            instance = new AudioFocusManager(context);
        }
        return instance;
    }

    /**
     * Set MediaPlayerController2 instance
     *
     * @param playbackController
     */
    final void setPlaybackController(MediaPlayerController2 playbackController) {
        this.playbackController = playbackController;
    }


    /**
     * <h>requestAudioFocus</h>
     * Returns playback requestAudioFocus status
     */
    final boolean requestAudioFocus() {
        // Stays -1 below API 21, where no request is made, so the method returns false.
        int res = -1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.v(TAG, "requestAudioFocus:  for SDK >= 26");
            res = mAudioManager.requestAudioFocus(focusRequest);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.v(TAG, "requestAudioFocus:  for SDK >= LOLLIPOP");
            res = mAudioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        }
        Log.v(TAG, "requestAudioFocus: " + (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED));
        playbackPausedDueToFocusLoss = false;
        return res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * <h>abandonAudioFocus</h>
     * Gives the focus back once playback has stopped or its player is released
     */
    final void abandonAudioFocus() {
        // Abandons through the same path the request used: the stored request on 26 and up,
        // otherwise the listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mAudioManager.abandonAudioFocusRequest(focusRequest);
        } else {
            mAudioManager.abandonAudioFocus(focusListener);
        }
    }

    /**
     * <h>duckPlayback</h>
     * Ducks playback
     */
    final synchronized void duckPlayback() {
        Log.v(TAG, "duckPlayback: ");
        ducked = true;
        // Example: at volume 7, the 7 is saved and the stream is set to 0 with no flags, so no
        // volume UI appears; a later gain writes 7 back.
        savedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    /**
     * <h>restorePlaybackIfNeeded</h>
     * Restores playback if it ducked
     */
    final synchronized void restorePlayback() {
        Log.v(TAG, "restorePlaybackIfNeeded: ");
        // Without a prior duck this does nothing; it only touches volume and never resumes a
        // paused controller.
        if (ducked) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            ducked = false;
        }
    }

    /**
     * <h>isPlaybackPausedDueToFocusLost</h>
     * Gets `playbackPausedDueToFocusLoss` value
     */
    final boolean isPlaybackPausedDueToFocusLost() {
        Log.v(TAG, "isPlaybackPausedDueToFocusLost: " + playbackPausedDueToFocusLoss);
        return playbackPausedDueToFocusLoss;
    }

    /**
     * <h>pausePlayback</h>
     * Pauses playback on the controller, if one is set, and marks it as paused by focus loss
     */
    final void pausePlayback() {
        Log.v(TAG, "pausePlayback: ");
        if (playbackController != null) {
            try {
                // Set before pause so the flag is true even when pause throws; the exception is
                // logged and not rethrown.
                playbackPausedDueToFocusLoss = true;
                playbackController.pause();
            } catch (Exception e) {
                Log.exception(e);
            }
        }
    }
}
