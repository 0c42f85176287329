package com.solretra.gogovisionsdk.player.captions;

import com.solretra.gogovisionsdk.player.GGVMediaOption;

/**
 * A subtitle of the stream
 */
public interface GGVSubtitleOption extends GGVMediaOption {
}
