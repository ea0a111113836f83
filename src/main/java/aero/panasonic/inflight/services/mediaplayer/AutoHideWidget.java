package aero.panasonic.inflight.services.mediaplayer;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;

/**
 * AutoHide Widget class for implementation of autohide.
 */
final class AutoHideWidget extends Widget {
    /**
     * The text is stored only. It is not part of toString, which reports the id alone.
     */
    private String text;

    /**
     * Constructor.
     *
     * @param context The context.
     * @param imageLoader The image loader.
     */
    public AutoHideWidget(final Context context, final ImageLoader imageLoader) {
        super(context, imageLoader);
    }

    /**
     * Getter for the text.
     *
     * @return The text value.
     */
    public final String getText() {
        return text;
    }

    /**
     * Setter for the text.
     *
     * @param text The text value.
     */
    public final void setText(final String text) {
        this.text = text;
    }

    /**
     * Identifies the widget by id only, so two widgets with different text print the same.
     */
    @Override
    public final String toString() {
        return "" + "WidgetAutoHide: " + this.getId();
    }

    @Override
    public final WIDGET_TYPE getType() {
        return WIDGET_TYPE.AUTOHIDE;
    }

    @Override
    public final WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET;
    }
}
