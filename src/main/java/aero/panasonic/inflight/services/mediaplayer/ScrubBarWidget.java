/*
 * Scrubbable widget that only reports its type as the scrub bar and its base type as scrubbable,
 * so code switching on these enums can identify it; all other behaviour is inherited from
 * WidgetScrubbable.
 */
package aero.panasonic.inflight.services.mediaplayer;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;

final class ScrubBarWidget extends WidgetScrubbable {

    public ScrubBarWidget(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);
    }

    @Override
    public final Widget.WIDGET_TYPE getType() {
        return Widget.WIDGET_TYPE.SCRUB_BAR;
    }

    @Override
    public final Widget.WIDGET_BASE_TYPE getBaseType() {
        return Widget.WIDGET_BASE_TYPE.WIDGET_SCRUBBABLE;
    }

}
