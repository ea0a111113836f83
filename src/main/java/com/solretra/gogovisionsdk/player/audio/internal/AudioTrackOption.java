package com.solretra.gogovisionsdk.player.audio.internal;

import com.solretra.gogovisionsdk.player.BaseMediaOption;
import com.solretra.gogovisionsdk.player.audio.GGVAudioTrack;

/**
 * An audio track of the media as the player offers it.
 */
public class AudioTrackOption extends BaseMediaOption implements GGVAudioTrack {
    public AudioTrackOption(String optionId, String language, String name, boolean isDefault, boolean selected) {
        super(optionId, language, name, isDefault, selected);
    }
}
