/*
 * Font settings for the current-time label, typed CURRENT_TIME_LABEL under the WIDGET_FONT base
 * type, with no state of its own.
 */
package aero.panasonic.inflight.services.shellapp;

final class CurrentTimeFont extends WidgetFont {

    public CurrentTimeFont() {
        super();
    }

    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.CURRENT_TIME_LABEL;
    }

    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET_FONT;
    }
}
