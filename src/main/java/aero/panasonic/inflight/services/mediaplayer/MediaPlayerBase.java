package aero.panasonic.inflight.services.mediaplayer;

import android.view.View;

import java.util.Map;

/**
 * A player of media locations (ExoWrapper, or SurfaceMediaPlayer on a seatback), as
 * MediaPlayerController2 drives it. Times are in seconds.
 */
abstract class MediaPlayerBase {

    private OsPauseState osPauseState;

    /** The players built here can always play; a negative answer would stop play with error 1005. */
    int checkPlayerIsValid() {
        return 0;
    }

    void setOsPauseState(OsPauseState osPauseState) {
        this.osPauseState = osPauseState;
    }

    /** Runs once the player's views exist: the screen stays on while it plays. */
    void initializePlayer() {
        setWakeMode();
    }

    abstract void setDataSource(String url);

    /** A location with its licence server URL (the media item's title); without DRM, just the location. */
    void setDataSourceWithTitle(String url, String title) {
        setDataSource(url);
    }

    abstract void setDisplay(View view);

    abstract void setWakeMode();

    abstract void setPlayBackEventListener(IMediaPlayBackEventListener listener);

    abstract void prepare();

    abstract void start();

    abstract void pause();

    abstract void stop();

    abstract void release();

    abstract void seekTo(int seconds);

    abstract int getDuration();

    abstract int getCurrentPosition();

    abstract long getPlayerPosition();

    abstract boolean isPlaying();

    abstract boolean isSeekable();

    abstract boolean requestFullScreen();

    abstract boolean cancelFullScreen();

    abstract boolean isFullScreen();

    abstract String getSoundTrack();

    abstract void setSoundTrack(String code);

    /** The soundtracks, language to name. */
    abstract Map<String, String> getMetadata();

    abstract String getSubtitle();

    abstract void setSubtitle(String code);

    /** The subtitles, language to name. */
    abstract Map<String, String> getAdditionalInfo();

    abstract void enableClosedCaption(boolean enable);

    abstract boolean hasClosedCaption();

    abstract boolean isClosedCaptionEnabled();
}
