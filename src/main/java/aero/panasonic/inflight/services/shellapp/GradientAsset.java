package aero.panasonic.inflight.services.shellapp;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Gradient description whose colours are held as strings and parsed to colour ints on demand.
 */
final class GradientAsset extends BaseAsset {

    /**
     * Colors of the gradient.
     */
    private List<String> colors;

    /**
     * List of integer color codes.
     */
    private List<Integer> colorValues;

    /**
     * The direction of the gradient: linear, rectangle or oval. Anything else is treated as
     * linear.
     */
    private String direction;

    /**
     * Degrees of the gradient.
     */
    private int degrees;

    /**
     * Ratios of the gradient.
     */
    private List<Integer> ratios;

    /**
     * Set the ratios of the gradient.
     *
     * @param ratios the list of ratios.
     */
    public final void setRatios(List<Integer> ratios) {
        this.ratios = ratios;
    }

    /**
     * Both "rectangle" and unknown values fall back to a linear gradient, and only "oval" is
     * radial. The match ignores case, and a null direction throws.
     */
    public final int getDirection() {
        if (direction.equalsIgnoreCase("linear")) {
            return GradientDrawable.LINEAR_GRADIENT;
        } else if (direction.equalsIgnoreCase("oval")) {
            return GradientDrawable.RADIAL_GRADIENT;
        } else if (direction.equalsIgnoreCase("rectangle")) {
            return GradientDrawable.LINEAR_GRADIENT;
        } else {
            return GradientDrawable.LINEAR_GRADIENT;
        }
    }

    public final void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * Set the degrees of the gradient.
     *
     * @param degrees the angle of the gradient in degrees.
     */
    public final void setDegrees(int degrees) {
        this.degrees = degrees;
    }

    /**
     * Get the integer color codes corresponding to the colors[].
     *
     * @return the list of color values.
     */
    public final List<Integer> getParsedColors() {

        // Builds a new list on every call and never fills the colorValues field. Color.parseColor
        // throws IllegalArgumentException for an unrecognised colour string, and a null colors
        // list throws.
        List<Integer> colorValues = new ArrayList<Integer>();
        for (String color : colors) {
            colorValues.add(Color.parseColor(color));
        }
        return colorValues;
    }

    /**
     * Sets color codes in hex value format for the gradient.
     *
     * @param colors the List of Strings.
     */
    public final void setColors(List<String> colors) {
        this.colors = colors;
    }

    /**
     * Get the stored integer color codes.
     *
     * @return the list of color codes.
     */
    public final List<Integer> getColorValues() {
        return colorValues;
    }

    /**
     * Set the integer color codes.
     *
     * @param colorValues the list of colorValues.
     */
    public final void setColorValues(List<Integer> colorValues) {
        this.colorValues = colorValues;
    }

    @Override
    public String toString() {
        return "AssetGradient: "
                + "Colors: "
                + colors
                + ", "
                + "direction: "
                + direction
                + ", "
                + "degrees="
                + degrees
                + ", "
                + "ratios= "
                + ratios;
    }

    /**
     * Compares colors, direction and degrees, plus ratios only when this object's ratios are
     * non-null; colors and direction must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GradientAsset)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        GradientAsset rhs = (GradientAsset) obj;
        if (ratios != null) {
            return colors.equals(rhs.colors)
                    && direction.equals(rhs.direction)
                    && degrees == rhs.degrees
                    && ratios.equals(rhs.ratios);
        } else {
            return colors.equals(rhs.colors)
                    && direction.equals(rhs.direction)
                    && degrees == rhs.degrees;
        }
    }

    @Override
    public int hashCode() {
        int result = 0;
        // degrees, direction, ratios (when non-null) and colors are folded with multiplier 37 in
        // that order, matching the fields equals compares.
        result = 37 * result + degrees;
        result = 37 * result + direction.hashCode();
        if (ratios != null) {
            result = 37 * result + ratios.hashCode();
        }
        result = 37 * result + colors.hashCode();
        return result;
    }
}
