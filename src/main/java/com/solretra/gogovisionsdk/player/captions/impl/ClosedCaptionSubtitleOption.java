package com.solretra.gogovisionsdk.player.captions.impl;

import com.solretra.gogovisionsdk.player.BaseMediaOption;
import com.solretra.gogovisionsdk.player.captions.GGVSubtitleOption;

/**
 * A closed caption track of the media as the player offers it; it is selected while it is the
 * shown track.
 */
public class ClosedCaptionSubtitleOption extends BaseMediaOption implements GGVSubtitleOption {
    public ClosedCaptionSubtitleOption(String optionId, String languageCode, String name, boolean isDefault, boolean isActive) {
        super(optionId, languageCode, name, isDefault, isActive);
    }
}
