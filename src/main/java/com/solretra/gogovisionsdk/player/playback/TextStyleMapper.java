/*
 * Converts the SDK's caption style and caption track types into the PSDK's text format and
 * subtitle option types. buildTextFormat is the entry point. It reads each style attribute and
 * passes it through a per-type converter that turns null into the PSDK default. It then chains the
 * results into a TextFormatBuilder and builds the format. createSubtitleOption separately wraps
 * one closed-caption track as a subtitle option; no state is kept, as every member is static and
 * there are no fields.
 */
package com.solretra.gogovisionsdk.player.playback;

import com.adobe.mediacore.TextFormat;
import com.adobe.mediacore.TextFormatBuilder;
import com.adobe.mediacore.info.ClosedCaptionsTrack;
import com.solretra.gogovisionsdk.player.captions.GGVSubtitleOption;
import com.solretra.gogovisionsdk.player.captions.GGVTextStyle;
import com.solretra.gogovisionsdk.player.captions.impl.ClosedCaptionSubtitleOption;

/**
 * Holds only static helpers and is package-private, so callers in this package use it without
 * creating an instance.
 */
final class TextStyleMapper {

    /**
     * The style must be non-null, since each getter is called on it directly. Colors are passed as
     * the PSDK's string values, while font, edge and size are passed as PSDK enum constants. A
     * style whose enum attributes are all null therefore produces PSDK defaults for color, font,
     * edge and size.
     */
    public static TextFormat buildTextFormat(GGVTextStyle textStyle) {
        TextFormatBuilder builder = new TextFormatBuilder();
        builder.setBackgroundColor(toColorValue(textStyle.getBackgroundColor()))
                .setBackgroundOpacity(normalizeValue(textStyle.getBackgroundOpacity()))
                .setEdgeColor(toColorValue(textStyle.getEdgeColor()))
                .setFillColor(toColorValue(textStyle.getFillColor()))
                .setFillOpacity(normalizeValue(textStyle.getFillOpacity()))
                .setFont(toFont(textStyle.getFont()))
                .setFontColor(toColorValue(textStyle.getFontColor()))
                .setFontEdge(toFontEdge(textStyle.getFontEdge()))
                .setFontOpacity(normalizeValue(textStyle.getFontOpacity()))
                .setSize(toSize(textStyle.getSize()));
        // The bottom inset is the one optional attribute. When it is null, setBottomInset is
        // skipped and the builder keeps its own starting inset; the Integer is unboxed only inside
        // the null check, so a null inset cannot fail here.
        Integer insetPixels = textStyle.getBottomInset();
        if (insetPixels != null) {
            builder.setBottomInset(insetPixels);
        }
        return builder.toTextFormat();
    }

    /**
     * Normalize the value from GGV API so it corresponds to the value from PSDK
     */
    private static int normalizeValue(int value) {
        // Both branches return the input, so every value goes to the PSDK unchanged: -1 returns -1
        // and 50 returns 50.
        if (value == -1) {
            return -1;
        }
        return value;
    }

    /**
     * Convert from GGVTextStyle.Color to Color value.
     * @param color The GGVTextStyle.Color to convert
     * @return Converted Color value.
     */
    private static String toColorValue(GGVTextStyle.Color color) {
        // A null color becomes the string value of the PSDK default color, so an unset color does
        // not reach the builder as null.
        if (color == null) {
            return TextFormat.Color.DEFAULT.getValue();
        }
        TextFormat.Color formatColor;
        // Each constant maps to the PSDK color of the same name, and the method returns that
        // color's getValue string. For example, BRIGHT_RED yields
        // TextFormat.Color.BRIGHT_RED.getValue().
        switch (color) {
            case DEFAULT:
                formatColor = TextFormat.Color.DEFAULT;
                break;
            case BLACK:
                formatColor = TextFormat.Color.BLACK;
                break;
            case BLUE:
                formatColor = TextFormat.Color.BLUE;
                break;
            case BRIGHT_BLUE:
                formatColor = TextFormat.Color.BRIGHT_BLUE;
                break;
            case BRIGHT_CYAN:
                formatColor = TextFormat.Color.BRIGHT_CYAN;
                break;
            case BRIGHT_GREEN:
                formatColor = TextFormat.Color.BRIGHT_GREEN;
                break;
            case BRIGHT_MAGENTA:
                formatColor = TextFormat.Color.BRIGHT_MAGENTA;
                break;
            case BRIGHT_RED:
                formatColor = TextFormat.Color.BRIGHT_RED;
                break;
            case BRIGHT_WHITE:
                formatColor = TextFormat.Color.BRIGHT_WHITE;
                break;
            case BRIGHT_YELLOW:
                formatColor = TextFormat.Color.BRIGHT_YELLOW;
                break;
            case CYAN:
                formatColor = TextFormat.Color.CYAN;
                break;
            case DARK_BLUE:
                formatColor = TextFormat.Color.DARK_BLUE;
                break;
            case DARK_CYAN:
                formatColor = TextFormat.Color.DARK_CYAN;
                break;
            case DARK_MAGENTA:
                formatColor = TextFormat.Color.DARK_MAGENTA;
                break;
            case DARK_RED:
                formatColor = TextFormat.Color.DARK_RED;
                break;
            case DARK_YELLOW:
                formatColor = TextFormat.Color.DARK_YELLOW;
                break;
            case GRAY:
                formatColor = TextFormat.Color.GRAY;
                break;
            case GREEN:
                formatColor = TextFormat.Color.GREEN;
                break;
            case MAGENTA:
                formatColor = TextFormat.Color.MAGENTA;
                break;
            case RED:
                formatColor = TextFormat.Color.RED;
                break;
            case WHITE:
                formatColor = TextFormat.Color.WHITE;
                break;
            case YELLOW:
                formatColor = TextFormat.Color.YELLOW;
                break;
            default:
                formatColor = null;
                break;
        }
        return formatColor.getValue();
    }

    /**
     * Convert from GGVTextStyle.Font to the PSDK font; null maps to the default font.
     */
    private static TextFormat.Font toFont(GGVTextStyle.Font font) {
        if (font == null) {
            return TextFormat.Font.DEFAULT;
        }
        // Each constant maps to the PSDK font of the same name. A constant with no case here falls
        // to default and returns null, and that null is then passed to setFont.
        switch (font) {
            case DEFAULT:
                return TextFormat.Font.DEFAULT;
            case CASUAL:
                return TextFormat.Font.CASUAL;
            case CURSIVE:
                return TextFormat.Font.CURSIVE;
            case MONOSPACED_WITH_SERIFS:
                return TextFormat.Font.MONOSPACED_WITH_SERIFS;
            case MONOSPACED_WITHOUT_SERIFS:
                return TextFormat.Font.MONOSPACED_WITHOUT_SERIFS;
            case PROPORTIONAL_WITH_SERIFS:
                return TextFormat.Font.PROPORTIONAL_WITH_SERIFS;
            case PROPORTIONAL_WITHOUT_SERIFS:
                return TextFormat.Font.PROPORTIONAL_WITHOUT_SERIFS;
            case SMALL_CAPITALS:
                return TextFormat.Font.SMALL_CAPITALS;
            default:
                return null;
        }
    }

    /**
     * Convert from GGVTextStyle.FontEdge to the PSDK font edge; null maps to the default edge.
     */
    private static TextFormat.FontEdge toFontEdge(GGVTextStyle.FontEdge fontEdge) {
        if (fontEdge == null) {
            return TextFormat.FontEdge.DEFAULT;
        }
        // The edge styles map by identical name, with NONE kept distinct from DEFAULT. For
        // example, DROP_SHADOW_LEFT maps to TextFormat.FontEdge.DROP_SHADOW_LEFT.
        switch (fontEdge) {
            case DEFAULT:
                return TextFormat.FontEdge.DEFAULT;
            case DEPRESSED:
                return TextFormat.FontEdge.DEPRESSED;
            case DROP_SHADOW_LEFT:
                return TextFormat.FontEdge.DROP_SHADOW_LEFT;
            case DROP_SHADOW_RIGHT:
                return TextFormat.FontEdge.DROP_SHADOW_RIGHT;
            case NONE:
                return TextFormat.FontEdge.NONE;
            case RAISED:
                return TextFormat.FontEdge.RAISED;
            case UNIFORM:
                return TextFormat.FontEdge.UNIFORM;
            default:
                return null;
        }
    }

    /**
     * Convert from GGVTextStyle.Size to the PSDK size; null maps to the default size.
     */
    private static TextFormat.Size toSize(GGVTextStyle.Size size) {
        if (size == null) {
            return TextFormat.Size.DEFAULT;
        }
        // The three sizes and DEFAULT map by identical name. A constant with no case here returns
        // null to setSize.
        switch (size) {
            case DEFAULT:
                return TextFormat.Size.DEFAULT;
            case LARGE:
                return TextFormat.Size.LARGE;
            case MEDIUM:
                return TextFormat.Size.MEDIUM;
            case SMALL:
                return TextFormat.Size.SMALL;
            default:
                return null;
        }
    }


    /**
     * The track must be non-null. The option's id is the track's hashCode written as decimal text,
     * so a hash of 42 gives the id "42". Language, name and the track's own default flag are
     * copied as read, while the active flag comes from the caller rather than from the track.
     */
    public static GGVSubtitleOption createSubtitleOption(ClosedCaptionsTrack track, boolean isActive) {
        String languageCode = track.getLanguage();
        String name = track.getName();
        return new ClosedCaptionSubtitleOption(
                String.valueOf(track.hashCode()), languageCode, name, track.isDefault(), isActive);
    }
}
