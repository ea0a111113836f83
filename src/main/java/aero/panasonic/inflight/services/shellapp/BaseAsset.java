package aero.panasonic.inflight.services.shellapp;

/**
 * An asset of the skin (a bitmap, a colour, a gradient, a font or language names), by the name
 * its widgets use.
 */
abstract class BaseAsset {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
