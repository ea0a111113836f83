package com.solretra.gogovisionsdk.player.audio;

import com.solretra.gogovisionsdk.player.GGVMediaOption;

/**
 * An audio track of the media that the player can switch to.
 */
public interface GGVAudioTrack extends GGVMediaOption {
}
