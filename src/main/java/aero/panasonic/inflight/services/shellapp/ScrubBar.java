package aero.panasonic.inflight.services.shellapp;

/**
 * Class to hold the ScrubBar object model data.
 *
 */
final class ScrubBar extends WidgetScrubbable {

    /* (non-Javadoc)
     * @see aero.panasonic.inflight.services.shellapp.Widget#getType()
     */
    @Override
    public WIDGET_TYPE getType() {
        // Reports the scrub bar type over the scrubbable base type, which callers use to classify
        // this widget.
        return WIDGET_TYPE.SCRUB_BAR;
    }

    /* (non-Javadoc)
     * @see aero.panasonic.inflight.services.shellapp.Widget#getBaseType()
     */
    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET_SCRUBBABLE;
    }
}
