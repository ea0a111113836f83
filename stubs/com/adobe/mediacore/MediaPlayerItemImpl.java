package com.adobe.mediacore;

import com.adobe.mediacore.info.AudioTrack;
import com.adobe.mediacore.info.ClosedCaptionsTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Adobe's player API: the Java face of a native player item, found by its peer id.
 * The stand-in native player (ShadowMediaPlayer) registers the items it reads from media under
 * their peer ids; every face of one peer shares that item's tracks and selections. Peer 0 (no
 * item) is an empty item.
 */
public class MediaPlayerItemImpl implements MediaPlayerItem {
    static final Map<Long, MediaPlayerItemImpl> NATIVE = new ConcurrentHashMap<>();

    private final long peer;
    final List<AudioTrack> audioTracks = new ArrayList<>();
    final List<ClosedCaptionsTrack> captionsTracks = new ArrayList<>();
    AudioTrack selectedAudioTrack;
    ClosedCaptionsTrack selectedCaptionsTrack;
    MediaPlayerItemConfig config;
    boolean live;
    long duration;
    long bitrate;
    int width;
    int height;

    public MediaPlayerItemImpl(long peer) {
        this.peer = peer;
    }

    public long getPeerObj() {
        return peer;
    }

    private MediaPlayerItemImpl item() {
        MediaPlayerItemImpl item = NATIVE.get(peer);
        return item != null ? item : this;
    }

    @Override
    public List<AudioTrack> getAudioTracks() {
        return item().audioTracks;
    }

    @Override
    public AudioTrack getSelectedAudioTrack() {
        return item().selectedAudioTrack;
    }

    @Override
    public void selectAudioTrack(AudioTrack track) {
        if (item().audioTracks.contains(track)) {
            item().selectedAudioTrack = track;
        }
    }

    @Override
    public List<ClosedCaptionsTrack> getClosedCaptionsTracks() {
        return item().captionsTracks;
    }

    @Override
    public ClosedCaptionsTrack getSelectedClosedCaptionsTrack() {
        return item().selectedCaptionsTrack;
    }

    @Override
    public void selectClosedCaptionsTrack(ClosedCaptionsTrack track) {
        if (item().captionsTracks.contains(track)) {
            item().selectedCaptionsTrack = track;
        }
    }

    @Override
    public MediaPlayerItemConfig getConfig() {
        return item().config;
    }

    @Override
    public boolean isLive() {
        return item().live;
    }
}
