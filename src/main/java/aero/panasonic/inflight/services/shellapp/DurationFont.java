/*
 * Font settings for the duration label, typed DURATION_LABEL under the WIDGET_FONT base type; it
 * adds no state.
 */
package aero.panasonic.inflight.services.shellapp;

final class DurationFont extends WidgetFont {

    public DurationFont() {
        super();
    }

    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.DURATION_LABEL;
    }

    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET_FONT;
    }

}
