package com.adobe.mediacore.info;

import java.util.Objects;

/** Stand-in for Adobe's player API: a rendition of an item; equal when kind, name, language and default flag are. */
public abstract class Track {
    private final String name;
    private final String language;
    private final boolean isDefault;

    protected Track(String name, String language, boolean isDefault) {
        this.name = name;
        this.language = language;
        this.isDefault = isDefault;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && Objects.equals(name, ((Track) other).name)
                && Objects.equals(language, ((Track) other).language) && isDefault == ((Track) other).isDefault;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass().getName(), name, language, isDefault);
    }
}
