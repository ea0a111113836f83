/*
 * Button for leaving fullscreen: a clickable widget whose only behaviour of its own is reporting
 * its widget type and its clickable base type.
 */
package aero.panasonic.inflight.services.mediaplayer;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;

final class FullscreenExitButtonWidget extends WidgetClickable {

	public FullscreenExitButtonWidget(Context context, ImageLoader imageLoader) {
		super(context, imageLoader);
	}

	@Override
	public final Widget.WIDGET_TYPE getType() {
		return WIDGET_TYPE.FULLSCREEN_EXIT_BUTTON;
	}

	@Override
	public final Widget.WIDGET_BASE_TYPE getBaseType() {
		return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
	}

}
