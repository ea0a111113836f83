/*
 * Clickable widget built from a skin's "playButton" entry; it hands the shared ImageLoader to its
 * superclass and reports PLAYBUTTON as its type and WIDGET_CLICKABLE as its base type.
 */
package aero.panasonic.inflight.services.shellapp;

import com.android.volley.toolbox.ImageLoader;

final class PlayButtonWidget extends WidgetClickable {

    public PlayButtonWidget( ImageLoader imageLoader ) {
        super(imageLoader);
    }

    @Override
    public final WIDGET_TYPE getType() {
        return WIDGET_TYPE.PLAYBUTTON;
    }

    @Override
    public final WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
    }
}
