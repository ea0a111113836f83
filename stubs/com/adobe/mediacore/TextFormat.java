package com.adobe.mediacore;

/** Stand-in for Adobe's player API: how the player draws caption text. Built by TextFormatBuilder. */
public class TextFormat {
    /** Caption colours, each by the name the renderer takes. */
    public enum Color {
        DEFAULT, BLACK, BLUE, BRIGHT_BLUE, BRIGHT_CYAN, BRIGHT_GREEN, BRIGHT_MAGENTA, BRIGHT_RED, BRIGHT_WHITE,
        BRIGHT_YELLOW, CYAN, DARK_BLUE, DARK_CYAN, DARK_MAGENTA, DARK_RED, DARK_YELLOW, GRAY, GREEN, MAGENTA, RED,
        WHITE, YELLOW;

        public String getValue() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    public enum Font {
        DEFAULT, CASUAL, CURSIVE, MONOSPACED_WITH_SERIFS, MONOSPACED_WITHOUT_SERIFS, PROPORTIONAL_WITH_SERIFS,
        PROPORTIONAL_WITHOUT_SERIFS, SMALL_CAPITALS
    }

    public enum FontEdge {
        DEFAULT, DEPRESSED, DROP_SHADOW_LEFT, DROP_SHADOW_RIGHT, NONE, RAISED, UNIFORM
    }

    public enum Size {
        DEFAULT, LARGE, MEDIUM, SMALL
    }

    private final TextFormatBuilder format;

    TextFormat(TextFormatBuilder builder) {
        format = new TextFormatBuilder(builder);
    }

    public String getFontColor() {
        return format.fontColor;
    }

    public String getBackgroundColor() {
        return format.backgroundColor;
    }

    public String getFillColor() {
        return format.fillColor;
    }

    public String getEdgeColor() {
        return format.edgeColor;
    }

    public int getFontOpacity() {
        return format.fontOpacity;
    }

    public int getBackgroundOpacity() {
        return format.backgroundOpacity;
    }

    public int getFillOpacity() {
        return format.fillOpacity;
    }

    public Font getFont() {
        return format.font;
    }

    public FontEdge getFontEdge() {
        return format.fontEdge;
    }

    public Size getSize() {
        return format.size;
    }

    /** Pixels between the captions and the bottom of the video, or -1 for the renderer's own. */
    public int getBottomInset() {
        return format.bottomInset;
    }
}
