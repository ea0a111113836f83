/*
 * Holds the fixed description of one selectable media track. The shown audio and closed caption
 * option classes only pass their arguments up to the protected constructor. All five values are
 * final and set once, so the selected flag is a snapshot from when the option was built and does
 * not follow later track changes.
 */
package com.solretra.gogovisionsdk.player;

/**
 * A track of the media as the player offers it: the option id names the track.
 */
public abstract class BaseMediaOption implements GGVMediaOption {
    private final String optionId;
    private final String language;
    private final String name;
    private final boolean isDefault;
    private final boolean selected;

    protected BaseMediaOption(String optionId, String language, String name, boolean isDefault, boolean selected) {
        this.optionId = optionId;
        this.language = language;
        this.name = name;
        this.isDefault = isDefault;
        this.selected = selected;
    }

    @Override
    public String getOptionId() {
        return optionId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
}
