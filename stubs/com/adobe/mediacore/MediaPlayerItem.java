package com.adobe.mediacore;

import com.adobe.mediacore.info.AudioTrack;
import com.adobe.mediacore.info.ClosedCaptionsTrack;

import java.util.List;

/** Stand-in for Adobe's player API: the item the player plays, with its tracks. */
public interface MediaPlayerItem {
    List<AudioTrack> getAudioTracks();

    AudioTrack getSelectedAudioTrack();

    void selectAudioTrack(AudioTrack track);

    List<ClosedCaptionsTrack> getClosedCaptionsTracks();

    ClosedCaptionsTrack getSelectedClosedCaptionsTrack();

    void selectClosedCaptionsTrack(ClosedCaptionsTrack track);

    MediaPlayerItemConfig getConfig();

    boolean isLive();
}
