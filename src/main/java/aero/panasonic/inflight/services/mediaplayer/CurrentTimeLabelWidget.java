/*
 * Label widget for the current playback time: a font widget that reports its type and base type
 * and applies the inherited view properties unchanged.
 */
package aero.panasonic.inflight.services.mediaplayer;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;
import android.view.View;

final class CurrentTimeLabelWidget extends WidgetFont{

	public CurrentTimeLabelWidget(Context context, ImageLoader imageLoader) {
		super(context, imageLoader);
	}

	@Override
	protected final View setViewProperties(View view) {
		return super.setViewProperties(view);
	}

	@Override
	public final Widget.WIDGET_TYPE getType() {
		return WIDGET_TYPE.CURRENT_TIME_LABEL;
	}

	@Override
	public final Widget.WIDGET_BASE_TYPE getBaseType() {
		return WIDGET_BASE_TYPE.WIDGET_FONT;
	}

}
