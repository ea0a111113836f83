package aero.panasonic.inflight.services.shellapp;

/**
 * Class to hold the RemainingTimeLabel object model data.
 *
 */
final class RemainingTimeLabel extends WidgetFont {

    /* (non-Javadoc)
     * @see aero.panasonic.inflight.services.shellapp.Widget#getType()
     */
    @Override
    public WIDGET_TYPE getType() {
        // The type and base type together classify this widget: a remaining-time label built on
        // the font widget.
        return WIDGET_TYPE.REMAINING_TIME_LABEL;
    }

    /* (non-Javadoc)
     * @see aero.panasonic.inflight.services.shellapp.Widget#getBaseType()
     */
    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET_FONT;
    }
}
