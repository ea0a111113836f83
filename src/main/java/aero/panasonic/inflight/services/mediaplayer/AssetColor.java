/*
 * Describes a colour asset as a hex string with an alpha fraction, offsets, shadow offsets and
 * size, and converts the colour to an Android int. getColor prepends a two-digit alpha byte to the
 * hex digits, while getRgbColor parses the string as stored; both print the stack trace and return
 * 0 when parsing fails.
 */
package aero.panasonic.inflight.services.mediaplayer;

import android.graphics.Color;

/**
 * color asset
 */

final class AssetColor extends BaseAsset {

    private String colorHex;
    private int offsetX, offsetY;
    private int shadowOffsetX, shadowOffsetY;
    private int width, height;
    /**
     * Starts at 0, so getColor yields a fully transparent colour until setAlpha is called.
     */
    private float alpha = 0;

    public final int getColor() {
        // Maps alpha from 0..1 to a byte: 0.5 gives (int) 127.5 = 127, hex 7f, and 1 gives ff.
        String s = Integer.toHexString((int) (alpha * 255));
        if (s.length() == 1) {
            s = "0" + s; // pad 0
        }
        try {
            // Any leading # is stripped so the alpha byte sits in front, e.g. #336699 with alpha 1
            // becomes #ff336699; a null colorHex becomes the text null and parsing fails.
            return Color.parseColor("#" + s + String.valueOf(colorHex).replace("#", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public final void setColorHex(String colorHex) {
        this.colorHex = colorHex;
    }

    public final int getRgbColor() {
        try {
            // Unlike getColor, the string goes to Color.parseColor unchanged, so it needs its own
            // leading # or must be a colour name that method knows.
            return Color.parseColor(String.valueOf(colorHex));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public final int getOffsetX() {
        return offsetX;
    }

    public final void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public final void setShadowOffsetX(int shadowOffsetX) {
        this.shadowOffsetX = shadowOffsetX;
    }

    public final void setShadowOffsetY(int shadowOffsetY) {
        this.shadowOffsetY = shadowOffsetY;
    }

    public final void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public final void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    protected final int getWidth() {
        return width;
    }

    protected final void setWidth(int width) {
        this.width = width;
    }

    protected final int getHeight() {
        return height;
    }

    protected final void setHeight(int height) {
        this.height = height;
    }

    @Override
    public final String toString() {
        return "AssetColor: Color: " + colorHex + ", alpha: " + alpha;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof AssetColor))
            return false;
        if (obj == this)
            return true;
        AssetColor rhs = (AssetColor) obj;
        return colorHex.equals(rhs.colorHex) &&
                (offsetX == rhs.offsetX) &&
                (shadowOffsetX == rhs.shadowOffsetX) &&
                (shadowOffsetY == rhs.shadowOffsetY) &&
                (offsetY == rhs.offsetY) &&
                (alpha == rhs.alpha);
    }

    @Override
    public final int hashCode() {
        // The chain up to alpha is evaluated in float and truncated to int before the final
        // multiply; width and height are left out, matching equals.
        return (int) (((((0 + offsetX) * 37 + shadowOffsetX) * 37 + shadowOffsetY) * 37 + offsetY) * 37 + alpha) * 37 + colorHex.hashCode();
    }
}
