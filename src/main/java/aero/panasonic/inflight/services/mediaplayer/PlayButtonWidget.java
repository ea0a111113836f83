/*
 * A clickable widget that adds only its identity, type PLAYBUTTON and base type WIDGET_CLICKABLE,
 * and takes its behaviour from WidgetClickable.
 */
package aero.panasonic.inflight.services.mediaplayer;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;

final class PlayButtonWidget extends WidgetClickable {
    public PlayButtonWidget(Context context, ImageLoader mImageLoader) {
        super(context, mImageLoader);
    }

    @Override
    public final Widget.WIDGET_TYPE getType() {
        return Widget.WIDGET_TYPE.PLAYBUTTON;
    }

    @Override
    public final Widget.WIDGET_BASE_TYPE getBaseType() {
        return Widget.WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
    }
}
