/*
 * Font-based widget that only reports its type as the remaining-time label and its base type as a
 * font widget, so code switching on these enums can tell it apart; everything else comes from
 * WidgetFont.
 */
package aero.panasonic.inflight.services.mediaplayer;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;

final class RemainingTimeLabelWidget extends WidgetFont {

    public RemainingTimeLabelWidget(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);
    }

    @Override
    public final Widget.WIDGET_TYPE getType() {
        return Widget.WIDGET_TYPE.REMAINING_TIME_LABEL;
    }

    @Override
    public final Widget.WIDGET_BASE_TYPE getBaseType() {
        return Widget.WIDGET_BASE_TYPE.WIDGET_FONT;
    }

}
