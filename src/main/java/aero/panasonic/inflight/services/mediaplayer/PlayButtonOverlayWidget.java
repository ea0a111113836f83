/*
 * Play overlay button: a clickable widget that reports its type and base type and carries primary
 * and secondary label strings set by its caller; the primary label can also be read back.
 */
package aero.panasonic.inflight.services.mediaplayer;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;

final class PlayButtonOverlayWidget extends WidgetClickable{

	private String secondaryLabel;
	private String primaryLabel;
	
	public PlayButtonOverlayWidget(Context context, ImageLoader imageLoader) {
		super(context, imageLoader);
	}
	
	public final void setSecondaryLabel(String label) {
		secondaryLabel = label;
	}
	
	
	public final String getPrimaryLabel() {
		return primaryLabel;
	}
	public final void setPrimaryLabel(String label){
		primaryLabel = label;
	}

	@Override
	public final Widget.WIDGET_TYPE getType() {
		return WIDGET_TYPE.PLAY_BUTTON_OVERLAY;
	}

	@Override
	public final Widget.WIDGET_BASE_TYPE getBaseType() {
		return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
	}

}
