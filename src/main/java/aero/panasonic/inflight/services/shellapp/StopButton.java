package aero.panasonic.inflight.services.shellapp;

import com.android.volley.toolbox.ImageLoader;

/**
 * Class to hold the StopButton object model data.
 *
 */
final class StopButton extends WidgetClickable {

    /* (non-Javadoc)
     * @see aero.panasonic.inflight.services.shellapp.Widget#getType()
     */
    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.STOP_BUTTON;
    }

    /* (non-Javadoc)
     * @see aero.panasonic.inflight.services.shellapp.Widget#getBaseType()
     */
    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
    }

    protected StopButton(ImageLoader imageLoader) {
        super(imageLoader);
    }
}
