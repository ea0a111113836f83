/*
 * Clickable widget typed HYPERLINK_BUTTON that stores a link target and its own accessibility
 * label, overriding the WidgetClickable accessibility accessors with a field of this class.
 */
package aero.panasonic.inflight.services.shellapp;

import com.android.volley.toolbox.ImageLoader;

final class HyperlinkButton extends WidgetClickable {

    private String accessibilityLabel;

    /**
     * Stored exactly as given, with no validation; it stays null until setUrl is called.
     */
    private String url;

    public HyperlinkButton(ImageLoader imageLoader) {
        super(imageLoader);
    }

    @Override
    public final String getAccessibilityLabel() {
        return accessibilityLabel;
    }

    @Override
    public final void setAccessibilityLabel(String accessibilityLabel) {
        this.accessibilityLabel = accessibilityLabel;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.HYPERLINK_BUTTON;
    }

    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
    }
}
