package aero.panasonic.inflight.services.mediaplayer;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;

/**
 * This class is subclass of {@link WidgetClickable}, and is responsible displaying
 * skip advertisement button.
 */
final class SkipAdvertisementButton extends WidgetClickable {

	/**
	 * Constructor
	 *
	 * @param context
	 *        video player activity context.
	 * @param imageLoader
	 * 		  instance of ImageLoader.
	 */
	public SkipAdvertisementButton(final Context context, final ImageLoader imageLoader) {
		// This class adds no behaviour of its own. Everything except the two type values comes
		// from WidgetClickable.
		super(context, imageLoader);
	}

	@Override
	public final WIDGET_TYPE getType() {
		return WIDGET_TYPE.SKIP_ADVERTISEMENT_BUTTON;
	}

	@Override
	public final WIDGET_BASE_TYPE getBaseType() {
		return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
	}
}
