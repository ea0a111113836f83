/*
 * Data object for the PA overlay, built on WidgetClickable, which receives the image loader
 * through the constructor.
 */
package aero.panasonic.inflight.services.shellapp;

import com.android.volley.toolbox.ImageLoader;

/**
 * Clickable PA overlay data object.
 */
final class PaOverlayWidget extends WidgetClickable {
	/**
	 * @param imageLoader
	 *            Image loader
	 */
	public PaOverlayWidget(ImageLoader imageLoader) {
		super(imageLoader);
	}

	@Override
	public final WIDGET_TYPE getType() {
		return WIDGET_TYPE.PA_OVERLAY;
	}

	/**
	 * Pairs the PA_OVERLAY type with the clickable base type, so it is handled as a clickable
	 * widget.
	 */
	@Override
	public final WIDGET_BASE_TYPE getBaseType() {
		return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
	}
}
