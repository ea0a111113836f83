/*
 * Holds a gradient description as plain fields (color strings, a direction word, an angle,
 * optional ratios and stops) and turns them into values a drawing call can use. getDirection maps
 * the word to an int gradient type, and getColorInts parses each color string into an Android
 * color int. The fields are filled one by one by setters. The getters, equals and hashCode expect
 * direction and colors to be set before they run. Ratios may stay null, and are then left out of
 * both equality and the hash.
 */
package aero.panasonic.inflight.services.mediaplayer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

final class AssetGradient extends BaseAsset {

    private List<Integer> ratios;
    private int degrees;
    private String direction;
    private List<String> colors;
    private List<Integer> stops;

    public final void setRatios(List<Integer> ratios) {
        this.ratios = ratios;
    }

    // Maps the direction text to a gradient type: oval is 1, everything else 0
    public final int getDirection() {
        // Matching ignores case, so "OVAL" and "Oval" both give 1, and an unknown word such as
        // "radial" falls through to 0.
        if (this.direction.equalsIgnoreCase("linear")) {
            return 0;
        }
        if (this.direction.equalsIgnoreCase("oval")) {
            return 1;
        }
        if (this.direction.equalsIgnoreCase("rectangle")) {
            return 0;
        }
        return 0;
    }

    public final void setDirection(String direction) {
        this.direction = direction;
    }

    public final void setDegrees(int degrees) {
        this.degrees = degrees;
    }

    /**
     * Parses in list order, so the result has one int per color string in the same positions; for
     * example "#FF0000" becomes 0xFFFF0000. Color.parseColor throws IllegalArgumentException on a
     * string it cannot read, so one bad entry fails the whole call.
     */
    public final List<Integer> getColorInts() {
        List<Integer> colorInts = new ArrayList<>();
        for (final String color : colors) {
            colorInts.add(Color.parseColor(color));
        }
        return colorInts;
    }

    public final void setColors(List<String> colors) {
        this.colors = colors;
    }

    public final List<Integer> getStops() {
        return stops;
    }

    public final void setStops(List<Integer> stops) {
        this.stops = stops;
    }

    @Override
    final public String toString() {
        return "AssetGradient: Colors: " + this.colors + ", direction: " + this.direction + ", degrees=" + this.degrees + ", ratios= " + this.ratios;
    }

    @Override
    final public boolean equals(final Object o) {
        if (!(o instanceof AssetGradient)) {
            return false;
        }

        if (o == this) {
            return true;
        }

        AssetGradient that = (AssetGradient) o;
        // Ratios join the comparison only when this object has them, and stops are not compared in
        // either branch.
        if (this.ratios != null) {
            return this.colors.equals(that.colors) && this.direction.equals(that.direction) && this.degrees == that.degrees && this.ratios.equals(that.ratios);
        } else {
            return this.colors.equals(that.colors) && this.direction.equals(that.direction) && this.degrees == that.degrees;
        }
    }

    @Override
    final public int hashCode() {
        // Folds each field into the result with multiplier 37, starting from 0; with degrees 90
        // the first step gives 90. Ratios are mixed in only when non-null, in step with equals.
        int result = 0;
        result = 37 * result + degrees;
        result = 37 * result + direction.hashCode();
        if (ratios != null) {
            result = 37 * result + ratios.hashCode();
        }

        result = 37 * result + colors.hashCode();
        return result;
    }
}
