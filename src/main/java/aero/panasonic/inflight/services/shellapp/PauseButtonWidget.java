/*
 * Clickable widget reporting type PAUSE_BUTTON and base type WIDGET_CLICKABLE; the image loader
 * goes to WidgetClickable.
 */
package aero.panasonic.inflight.services.shellapp;

import com.android.volley.toolbox.ImageLoader;

final class PauseButtonWidget extends WidgetClickable {

	public PauseButtonWidget(ImageLoader imageLoader) {
		super(imageLoader);
	}

	@Override
	public WIDGET_TYPE getType() {
		return WIDGET_TYPE.PAUSE_BUTTON;
	}

	@Override
	public WIDGET_BASE_TYPE getBaseType() {
		return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
	}


}
