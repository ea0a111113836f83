/*
 * Declares a scrubbable widget tagged VOLUME_BAR with base type WIDGET_SCRUBBABLE, so
 * WidgetImageListener builds its SeekBar thumb from state clips; everything else comes from
 * WidgetScrubbable.
 */
package aero.panasonic.inflight.services.mediaplayer;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;

final class VolumeBar extends WidgetScrubbable {

    public VolumeBar(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);
	}

	@Override
	public final WIDGET_TYPE getType() {
		return WIDGET_TYPE.VOLUME_BAR;
	}

	@Override
	public final WIDGET_BASE_TYPE getBaseType() {
		return WIDGET_BASE_TYPE.WIDGET_SCRUBBABLE;
	}

}
