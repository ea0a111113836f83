package aero.panasonic.inflight.services.shellapp;

import android.view.Gravity;

/**
 * Class specifying about the widgets with font value.
 */
abstract class WidgetFont extends Widget {
    /**
     * Alignment of the text.
     */
    private String alignment;

    /**
     * Internal variable to get the alignment of the text.
     */
    private int mGravity = Gravity.LEFT;

    /**
     * Font present in the widget.
     */
    private AssetFontFormat fontAsset;

    /**
     * @return Font in the widget.
     */
    public AssetFontFormat getFontAsset() {
        return fontAsset;
    }

    /**
     * Setter method for the font.
     *
     * @param fontAsset Font of the widget.
     */
    public void setFontAsset(AssetFontFormat fontAsset) {
        this.fontAsset = fontAsset;
    }

    /**
     * @return Gravity of the text.
     */
    public int getGravity() {
        return mGravity;
    }

    /**
     * Method to set the alignment of the text.
     *
     * @param align Alignment of the text.
     */
    public void setAlign(String align) {
        this.alignment = align;
    }

    /**
     * Method to generate the Gravity value.
     */
    @Override
    public void generate() {
        // setAlign must have been called with a non-null value first. Case is ignored here, unlike
        // in Widget.generate(); unknown values keep the previous gravity, LEFT by default.
        if (alignment.equalsIgnoreCase("left")) {
            mGravity = Gravity.LEFT;
        } else if (alignment.equalsIgnoreCase("right")) {
            mGravity = Gravity.RIGHT;
        } else if (alignment.equalsIgnoreCase("center")) {
            mGravity = Gravity.CENTER;
        }

        // Runs after the gravity step so the widget alignment is still computed from the base
        // alignment strings.
        super.generate();
    }
}
