/*
 * A clickable widget that reports itself as PREVIOUS_BUTTON with the WIDGET_CLICKABLE base type.
 * Construction and all other behaviour come from WidgetClickable.
 */
package aero.panasonic.inflight.services.mediaplayer;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;

final class PreviousButtonWidget extends WidgetClickable {

	public PreviousButtonWidget(Context context, ImageLoader imageLoader) {
		super(context, imageLoader);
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
