package com.solretra.gogovisionsdk.player.audio;

import com.solretra.gogovisionsdk.player.GGVMediaOption;

/**
 * An audio track of the stream
 */
public interface GGVAudioTrack extends GGVMediaOption {
}
