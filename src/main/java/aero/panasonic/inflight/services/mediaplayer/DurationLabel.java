/*
 * Declares a font-based widget that reports DURATION_LABEL as its type and WIDGET_FONT as its base
 * type, and inherits everything else from WidgetFont.
 */
package aero.panasonic.inflight.services.mediaplayer;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;

final class DurationLabel extends WidgetFont {

    public DurationLabel(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);

	}

	@Override
	public final WIDGET_TYPE getType() {
		return WIDGET_TYPE.DURATION_LABEL;
	}

	@Override
	public final WIDGET_BASE_TYPE getBaseType() {
		return WIDGET_BASE_TYPE.WIDGET_FONT;
	}

}
