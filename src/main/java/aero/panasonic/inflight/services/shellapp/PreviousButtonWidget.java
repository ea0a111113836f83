package aero.panasonic.inflight.services.shellapp;

import com.android.volley.toolbox.ImageLoader;

/**
 * Clickable widget with no state of its own, reporting type PREVIOUS_BUTTON and base type
 * WIDGET_CLICKABLE; its image loader goes straight to WidgetClickable.
 */
final class PreviousButtonWidget extends WidgetClickable {

    public PreviousButtonWidget(ImageLoader imageloader) {
        super(imageloader);
    }

    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.PREVIOUS_BUTTON;
    }

    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
    }
}
