/*
 * Clickable widget typed FULLSCREEN_ENTER_BUTTON; it adds no state of its own and hands the given
 * Volley ImageLoader straight to WidgetClickable.
 */
package aero.panasonic.inflight.services.shellapp;

import com.android.volley.toolbox.ImageLoader;

final class FullscreenEnterButton extends WidgetClickable {
    public FullscreenEnterButton(ImageLoader imageLoader) {
        super(imageLoader);
    }

    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.FULLSCREEN_ENTER_BUTTON;
    }

    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
    }
}
