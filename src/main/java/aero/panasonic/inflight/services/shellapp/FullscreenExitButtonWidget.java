/*
 * Data object for the fullscreen exit button: the image loader goes to WidgetClickable, and it
 * reports FULLSCREEN_EXIT_BUTTON with the clickable base type.
 */
package aero.panasonic.inflight.services.shellapp;

import com.android.volley.toolbox.ImageLoader;

final class FullscreenExitButtonWidget extends WidgetClickable {

	public FullscreenExitButtonWidget(ImageLoader imageLoader) {
		super(imageLoader);
	}

	@Override
	public final Widget.WIDGET_TYPE getType() {
		return Widget.WIDGET_TYPE.FULLSCREEN_EXIT_BUTTON;
	}

	@Override
	public final WIDGET_BASE_TYPE getBaseType() {
		return Widget.WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
	}

}
