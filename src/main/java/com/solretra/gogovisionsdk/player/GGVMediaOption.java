package com.solretra.gogovisionsdk.player;

/**
 * One choice of a stream option (an audio track or a subtitle) as listed by the player
 */
public interface GGVMediaOption {

    String getName();

    String getLanguage();

    boolean isDefault();

    /**
     * The id the player knows the option by when it is selected
     */
    String getOptionId();

    boolean isSelected();
}
