/*
 * Read-only description of one selectable media option and its selection state.
 */
package com.solretra.gogovisionsdk.player;

public interface GGVMediaOption {
    String getOptionId();
    String getName();
    String getLanguage();
    boolean isDefault();
    boolean isSelected();
}
