/*
 * Declares a clickable widget tagged FULLSCREEN_ENTER_BUTTON with base type WIDGET_CLICKABLE, so
 * WidgetImageListener dresses it like any other button; the rest is inherited from
 * WidgetClickable.
 */
package aero.panasonic.inflight.services.mediaplayer;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;

final class FullscreenEnterButton extends WidgetClickable {

    public FullscreenEnterButton(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);

	}

	@Override
	public final WIDGET_TYPE getType() {
		return WIDGET_TYPE.FULLSCREEN_ENTER_BUTTON;
	}

	@Override
	public final WIDGET_BASE_TYPE getBaseType() {
		return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
	}

}
