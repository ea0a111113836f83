package aero.panasonic.inflight.services.mediaplayer;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;

/**
 * Extension of widget clickable for stop button.
 */
final class StopButton extends WidgetClickable {
    /**
     * Constructor.
     *
     * @param context The context.
     * @param imageLoader The image loader.
     */
    public StopButton(final Context context, final ImageLoader imageLoader) {
        super(context, imageLoader);
    }

    /**
     * Clickable widget whose type is STOP_BUTTON and whose base type is WIDGET_CLICKABLE.
     */
    @Override
    public final WIDGET_TYPE getType() {
        return WIDGET_TYPE.STOP_BUTTON;
    }

    @Override
    public final WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
    }
}
