/*
 * Clickable widget for a play-button overlay that adds a label and a URL to what WidgetClickable
 * holds, and reports its type as PLAY_BUTTON_OVERLAY with base type WIDGET_CLICKABLE.
 */
package aero.panasonic.inflight.services.shellapp;

import com.android.volley.toolbox.ImageLoader;

final class PlayButtonOverlayWidget extends WidgetClickable
{
    private String label;
    private String url;

    public PlayButtonOverlayWidget(ImageLoader imageloader){super(imageloader);}

    public String getLabel() {
        return label;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.PLAY_BUTTON_OVERLAY;
    }

    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
    }
}
