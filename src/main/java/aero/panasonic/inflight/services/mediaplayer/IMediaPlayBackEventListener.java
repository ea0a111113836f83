/*
 * Declares the playback callbacks, each given the MediaPlayerBase it concerns. The error, info,
 * time update, subtitle and sound track callbacks return a boolean result to the caller.
 */
package aero.panasonic.inflight.services.mediaplayer;

interface IMediaPlayBackEventListener {
    public void onCompletion(MediaPlayerBase mediaPlayer);

    public void onPrepared(MediaPlayerBase mediaPlayer);

    public boolean onError(MediaPlayerBase mediaPlayer, int fwErrorCode, String fwErrorMsg);

    public boolean onInfo(MediaPlayerBase mediaPlayer, int fwExtra, int fwInfoCode);


    public boolean onTimeUpdate(MediaPlayerBase mediaPlayer, final int elapsedTimeInMillSec);

    public void onBufferingUpdate(MediaPlayerBase mediaPlayer, final int percent);

    public void onSeekComplete (MediaPlayerBase mediaPlayer);

    public boolean onSubtitleChange(MediaPlayerBase mediaPlayer);

    public boolean onSoundTrackChange(MediaPlayerBase mediaPlayer);

    public void onMetadataUpdate(MediaPlayerBase mediaPlayer);
}
