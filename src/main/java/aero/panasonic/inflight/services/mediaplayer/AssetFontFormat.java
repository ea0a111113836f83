/*
 * Holds a font description as an asset: comma-separated font names, an integer size and a color
 * string. Reading converts parts of it, splitting the font string into a list and parsing the
 * color to an Android color int, while equals and hashCode compare all three fields.
 */
package aero.panasonic.inflight.services.mediaplayer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class AssetFontFormat extends BaseAsset {
    private String color;
    private String font;
    private int size;

    public final void setFont(String font) {
        this.font = font;
    }

    /**
     * Splits on bare commas without trimming, so "Arial, Sans" yields "Arial" and " Sans"; a null
     * or empty font gives an empty list instead.
     */
    public final List<String> getFontList() {
        List<String> emptyList = new ArrayList<>();
        return this.font != null && !this.font.isEmpty() ? Arrays.asList(this.font.split(",")) : emptyList;
    }

    public final int getSize() {
        return this.size;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    /**
     * Parses on every call; a null or unparsable color string is caught and yields 0, which as a
     * color int is fully transparent black.
     */
    public final int getColor() {
        try {
            return Color.parseColor(String.valueOf(this.color));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public final void setColor(String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AssetFontFormat: Font: ");
        builder.append(this.font);
        builder.append(", size: ");
        builder.append(this.size);
        builder.append(", color=");
        builder.append(this.color);
        return builder.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AssetFontFormat)) {
            return false;
        } else if (other == this) {
            return true;
        } else {
            AssetFontFormat format = (AssetFontFormat) other;
            if (this.color.equals(format.color) && this.font.equals(format.font) && this.size == format.size) {
                return true;
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.size;
        result = result * 37 + this.font.hashCode();
        return result * 37 + this.color.hashCode();
    }
}
