/*
 * Clickable widget typed NEXT_BUTTON under the WIDGET_CLICKABLE base type; it adds no state and
 * only forwards the ImageLoader to WidgetClickable.
 */
package aero.panasonic.inflight.services.shellapp;

import com.android.volley.toolbox.ImageLoader;

final class NextButton extends WidgetClickable {

    public NextButton(ImageLoader imageLoader) {
        super(imageLoader);
    }

    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.NEXT_BUTTON;
    }

    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
    }
}
