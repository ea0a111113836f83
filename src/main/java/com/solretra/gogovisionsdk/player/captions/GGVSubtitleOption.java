package com.solretra.gogovisionsdk.player.captions;

import com.solretra.gogovisionsdk.player.GGVMediaOption;

/**
 * A subtitle (closed caption) option of the media.
 */
public interface GGVSubtitleOption extends GGVMediaOption {
}
