/*
 * Immutable value object for one selectable subtitle option: the five values given to the
 * constructor are stored once and returned unchanged by the GGVSubtitleOption getters.
 */
package com.solretra.gogovisionsdk.player.captions.impl;

import com.solretra.gogovisionsdk.player.captions.GGVSubtitleOption;

public final class SubtitleOption implements GGVSubtitleOption {

    private final String optionId;
    private final String language;
    private final String name;
    private final boolean defaultFlag;
    /**
     * Whether this option was the selected one when the object was built; it never changes
     * afterwards.
     */
    private final boolean selectedFlag;

    /**
     * No argument is checked, so null strings are stored as is and later returned as null by the
     * getters.
     */
    public SubtitleOption(String optionId, String language, String name, boolean defaultFlag, boolean selectedFlag) {
        this.optionId = optionId;
        this.language = language;
        this.name = name;
        this.defaultFlag = defaultFlag;
        this.selectedFlag = selectedFlag;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final String getLanguage() {
        return this.language;
    }

    @Override
    public final boolean isDefault() {
        return this.defaultFlag;
    }

    @Override
    public final String getOptionId() {
        return this.optionId;
    }

    @Override
    public final boolean isSelected() {
        return this.selectedFlag;
    }
}
