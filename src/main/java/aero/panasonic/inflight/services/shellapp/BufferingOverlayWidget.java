package aero.panasonic.inflight.services.shellapp;

/**
 * Buffering overlay data object.
 */
final class BufferingOverlayWidget extends Widget {
	/**
	 * Overlay message
	 */
	private String message;

	/**
	 * Overlay detail
	 */
	private String detail;

	/**
	 * @return overlay message
	 */
	public final String getMessage() {
		return message;
	}

	/**
	 * @param message
	 *            Overlay message
	 */
	public final void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @param detail
	 *            Overlay detail message
	 */
	public final void setDetail(String detail) {
		this.detail = detail;
	}

	@Override
	public final String toString() {
		// Only the id is shown; message and detail are left out.
		return "WidgetBufferingOverlay: " + getId();
	}

	@Override
	public final WIDGET_TYPE getType() {
		return WIDGET_TYPE.BUFFERING_OVERLAY;
	}

	/**
	 * Base type WIDGET: unlike PaOverlayWidget, it does not extend WidgetClickable and takes no
	 * image loader.
	 */
	@Override
	public final WIDGET_BASE_TYPE getBaseType() {
		return WIDGET_BASE_TYPE.WIDGET;
	}
}
