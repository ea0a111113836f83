/*
 * Declares a clickable widget of type HYPERLINK_BUTTON that holds a URL and its own accessibility
 * label on top of WidgetClickable. Because its base type is WIDGET_CLICKABLE, WidgetImageListener
 * gives it pressed, enabled and disabled images like other buttons. setViewProperties runs the
 * base setup first and then installs a click listener on the view.
 */
package aero.panasonic.inflight.services.mediaplayer;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;
import android.view.View;

final class HyperlinkButton extends WidgetClickable {
    private String url;
    private String mAccessibilityLabel;

    HyperlinkButton(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);
    }

    @Override
    public final WIDGET_TYPE getType() {
        return WIDGET_TYPE.HYPERLINK_BUTTON;
    }

    @Override
    public final WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
    }

    @Override
    public final String getAccessibilityLabel() {
        return mAccessibilityLabel;
    }

    /**
     * Overrides the inherited accessor pair so the label lives in this instance's own field; until
     * it is set, getAccessibilityLabel returns null.
     */
    @Override
    public final void setAccessibilityLabel(String label) {
        this.mAccessibilityLabel = label;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected final View setViewProperties(View view) {
        super.setViewProperties(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return view;
    }
}
