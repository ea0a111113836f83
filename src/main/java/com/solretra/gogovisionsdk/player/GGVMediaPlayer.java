package com.solretra.gogovisionsdk.player;

import android.view.View;
import android.widget.MediaController;

import com.solretra.gogovisionsdk.constants.GVErrorCode;
import com.solretra.gogovisionsdk.player.audio.GGVAudioTrack;
import com.solretra.gogovisionsdk.player.captions.GGVSubtitleOption;
import com.solretra.gogovisionsdk.player.captions.GGVTextStyle;

import java.util.Date;
import java.util.List;

/**
 * Playback contract returned by GGVMediaPlayerFactory. Callers register listeners through the
 * setters and drive playback with prepare, start, pause, seekTo, suspend, restore, stop and
 * release.
 */
public interface GGVMediaPlayer {
    /**
     * Registers a callback to be invoked when a license has been successfully received.
     *
     * @param l The callback that will be run.
     */
    void setOnLicenseAvailableListener(OnLicenseAvailableListener l);

    /**
     * Register a callback to be invoked when playback error is encountered.
     *
     * @param onErrorListener the callback that will be run.
     */
    void setOnErrorListener(OnErrorListener onErrorListener);

    /**
     * Registers a callback to be invoked when the media file is ready to play.
     *
     * @param onPreparedListener The callback that will be run.
     */
    void setOnPreparedListener(OnPreparedListener onPreparedListener);

    /**
     * Registers a callback to be invoked when playback of a media source has completed.
     *
     * @param onCompletionListener The callback that will be run.
     */
    void setOnCompletionListener(OnCompletionListener onCompletionListener);

    /**
     * Registers a callback to be invoked when a seek operation has been set.
     *
     * @param l The callback that will be run.
     */
    void setOnSeekBeginListener(OnSeekBeginListener l);

    /**
     * Registers a callback to be invoked when a seek operation has completed.
     *
     * @param onSeekCompleteListener The callback that will be run.
     */
    void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener);

    /**
     * Sets the pre-defined text style
     *
     * @param ggvTextStyle The pre-defined text style
     */
    boolean setTextStyle(GGVTextStyle ggvTextStyle);

    /**
     * Sets the subtitle option.
     *
     * @param ggvSubtitleOption The subtitle option to set.
     * @return whether or not the operation was successful.
     */
    boolean setSubtitleOption(GGVSubtitleOption ggvSubtitleOption);

    /**
     * Takes a long, unlike seekTo, which takes an int in milliseconds.
     */
    void setResumeTime(long time);

    /**
     * Shows or hides the subtitles.
     *
     * @param isShown Subtitles shown or not.
     */
    void showSubtitles(boolean isShown);

    /**
     * If exist other audio tracks, it will return all of them.
     *
     * @return list of GGVAudioTrack objects containing the audio track information.
     */
    List<GGVAudioTrack> getAudioTracks();

    /**
     * Sets the audio track.
     *
     * @param ggvAudioTrack A GGVAudioTrack object containing the audio track information.
     */
    boolean setAudioTrack(GGVAudioTrack ggvAudioTrack);

    /**
     * Get all available options for subtitles
     *
     * @return The list of all available options for subtitles
     */
    List<GGVSubtitleOption> getSubtitleOptions();

    /**
     * Sets a callback to be invoked when there is a change to the media buffers or when a buffer has completely loaded.
     *
     * @param listener The callback that will be run.
     */
    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    /**
     * Register a callback to be invoked when the played media file's dimensions change.
     *
     * @param listener The callback that will be run.
     */
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    /**
     * Get the data representing the media.
     *
     * @return MediaController.MediaPlayerControl
     * @see MediaController.MediaPlayerControl
     */
    MediaController.MediaPlayerControl getMediaPlayerWithMediaControl();

    /**
     * Prepare the resources to be playable.
     */
    void prepare();

    /**
     * Start the playback.
     */
    void start();

    /**
     * Stop the playback.
     */
    void stop();

    /**
     * Return the current playback position.
     *
     * @return the current playback position.
     */
    int getCurrentPosition();

    /**
     * Retrieve the buffering data from the Media Player.
     *
     * @return GGVMediaPlayer.PlaybackInformation object with the buffering information.
     */
    PlaybackInformation getPlaybackInformation();

    /**
     * Returns whether the media file is playing or not.
     *
     * @return true if is playing, false otherwise.
     */
    boolean isPlaying();

    /**
     * Get the total length of the media file.
     *
     * @return The total length of the media file.
     */
    int getDuration();

    /**
     * Registers a callback to be invoked when playback system have successfully started.
     *
     * @param l The callback that will be run.
     */
    void setOnPlaybackEventListener(OnPlaybackEventListener l);

    /**
     * Return the view configured to be reproducible.
     *
     * @return View object.
     */
    View getView();

    /**
     * Seek to the passed time.
     *
     * @param timeMsec Time in milliseconds.
     */
    void seekTo(int timeMsec);

    /**
     * Releases the media player.
     */
    void release();

    /**
     * Pauses the playback.
     */
    void pause();

    /**
     * Restores the suspended playback.
     */
    void restore();

    /**
     * Suspends the playback.
     */
    void suspend();

    /**
     * Buffer state callbacks. onBufferEmpty marks a stall, onBufferPrepared marks data ready
     * again, and onBufferingComplete marks the buffer fully loaded.
     */
    interface OnBufferingUpdateListener {
        void onBufferEmpty(GGVMediaPlayer mediaPlayer);
        void onBufferPrepared(GGVMediaPlayer mediaPlayer);
        void onBufferingComplete(GGVMediaPlayer mediaPlayer);
    }

    /**
     * Carries no player argument, unlike the other callbacks, so a shared listener cannot tell
     * which player started.
     */
    interface OnPlaybackEventListener {
        void onPlayStart();
    }

    interface OnCompletionListener {
        void onCompletion(GGVMediaPlayer mp);
    }

    interface OnPreparedListener {
        void onPrepared(GGVMediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(GGVMediaPlayer mp);
    }

    interface OnSeekBeginListener {
        void onSeekBegin(GGVMediaPlayer mp);
    }

    /**
     * Receives the SDK error code plus a raw int detail. The returned boolean is handed back to
     * the caller that raised the error.
     */
    interface OnErrorListener {
        boolean onError(GGVMediaPlayer mp, GVErrorCode failureReason, int whatMessage);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(GGVMediaPlayer mediaPlayer, int width, int height);
    }

    /**
     * Delivers the license key together with the start and end of its validity window.
     */
    interface OnLicenseAvailableListener {
        void onLicenseAvailable(String licenseKey, Date expiresFrom, Date expiresAt);
    }

    /**
     * Immutable snapshot of buffering statistics. Every value is fixed at construction, so fresh
     * numbers require a new call to getPlaybackInformation.
     */
    class PlaybackInformation {
        private final long mBufferTime;
        private final long mBufferingTime;
        private final long mBufferLength;
        private final long mEmptyBufferCount;

        /**
         * All four parameters are longs, so the compiler cannot catch a swapped argument. Keep the
         * order as bufferTime, bufferingTime, bufferLength, emptyBufferCount.
         */
        public PlaybackInformation(long bufferTime, long bufferingTime, long bufferLength, long emptyBufferCount) {
            mBufferTime = bufferTime;
            mBufferingTime = bufferingTime;
            mBufferLength = bufferLength;
            mEmptyBufferCount = emptyBufferCount;
        }

        public long getBufferTime() {
            return mBufferTime;
        }

        public long getBufferingTime() {
            return mBufferingTime;
        }

        public long getBufferLength() {
            return mBufferLength;
        }

        /**
         * Number of times the buffer ran empty, as supplied to the constructor.
         */
        public long getEmptyBufferCount() {
            return mEmptyBufferCount;
        }
    }
}
