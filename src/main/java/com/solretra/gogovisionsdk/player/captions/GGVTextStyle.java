package com.solretra.gogovisionsdk.player.captions;

/**
 * How the player draws subtitle text (GGVMediaPlayer.setTextStyle). A null colour, font, edge or
 * size, an opacity of -1 and a null bottom inset keep the player's own.
 */
public interface GGVTextStyle {
    enum Color {
        DEFAULT, BLACK, BLUE, BRIGHT_BLUE, BRIGHT_CYAN, BRIGHT_GREEN, BRIGHT_MAGENTA, BRIGHT_RED, BRIGHT_WHITE,
        BRIGHT_YELLOW, CYAN, DARK_BLUE, DARK_CYAN, DARK_MAGENTA, DARK_RED, DARK_YELLOW, GRAY, GREEN, MAGENTA, RED,
        WHITE, YELLOW
    }

    enum Font {
        DEFAULT, CASUAL, CURSIVE, MONOSPACED_WITH_SERIFS, MONOSPACED_WITHOUT_SERIFS, PROPORTIONAL_WITH_SERIFS,
        PROPORTIONAL_WITHOUT_SERIFS, SMALL_CAPITALS
    }

    enum FontEdge {
        DEFAULT, DEPRESSED, DROP_SHADOW_LEFT, DROP_SHADOW_RIGHT, NONE, RAISED, UNIFORM
    }

    enum Size {
        DEFAULT, LARGE, MEDIUM, SMALL
    }

    Color getFontColor();

    int getFontOpacity();

    Color getBackgroundColor();

    int getBackgroundOpacity();

    Color getFillColor();

    int getFillOpacity();

    Color getEdgeColor();

    Font getFont();

    FontEdge getFontEdge();

    Size getSize();

    Integer getBottomInset();
}
