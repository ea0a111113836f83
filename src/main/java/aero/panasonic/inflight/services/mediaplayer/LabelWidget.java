/*
 * A skin widget that holds a text string and reports itself as a LABEL of the font base type;
 * SkinManager shows that text in a plain TextView.
 */
package aero.panasonic.inflight.services.mediaplayer;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;

/**
 * A text of the skin, in its font asset.
 */
final class LabelWidget extends WidgetFont {

    /**
     * Stays null until setText is called.
     */
    private String text;

    LabelWidget(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);
    }

    final String getText() {
        return text;
    }

    final void setText(String text) {
        this.text = text;
    }

    @Override
    public final WIDGET_TYPE getType() {
        return WIDGET_TYPE.LABEL;
    }

    @Override
    public final WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET_FONT;
    }
}
