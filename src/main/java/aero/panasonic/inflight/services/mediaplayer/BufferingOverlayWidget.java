/*
 * Holds the text and title shown in a buffering overlay and reports itself as the
 * BUFFERING_OVERLAY widget with the plain WIDGET base type. Construction passes the context and
 * Volley ImageLoader straight to Widget.
 */
package aero.panasonic.inflight.services.mediaplayer;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;

final class BufferingOverlayWidget extends Widget {

	private String overlayText;
	private String overlayTitle;

	public BufferingOverlayWidget(Context context, ImageLoader imageLoader) {
		super(context, imageLoader);
	}

	/**
	 * @return the overlayText
	 */
	public String getOverlayText() {
		return overlayText;
	}

	/**
	 * @param overlayText
	 *            the overlayText to set
	 */
	public void setOverlayText(String overlayText) {
		this.overlayText = overlayText;
	}

	public void setOverlayTitle(String value) {
		this.overlayTitle = value;
	}

	@Override
	public WIDGET_TYPE getType() {
		return WIDGET_TYPE.BUFFERING_OVERLAY;
	}

    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET;
    }

	@Override
	public String toString() {
		// Identifies the overlay only by the id inherited from Widget, not by its text or title.
		return "WidgetBufferingOverlay: " + this.getId();
	}
}
