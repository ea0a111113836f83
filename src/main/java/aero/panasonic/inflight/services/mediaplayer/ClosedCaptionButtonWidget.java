/*
 * Closed-caption toggle button: a clickable widget that reports its type and base type. Each
 * updateDrawable call adds one state-to-drawable mapping to the shared state drawable and then
 * reapplies the background.
 */
package aero.panasonic.inflight.services.mediaplayer;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;

final class ClosedCaptionButtonWidget extends WidgetClickable {

	public ClosedCaptionButtonWidget(Context context, ImageLoader imageLoader) {
		super(context, imageLoader);
		// Stores the application context in place of the caller's context.
		this.mContext = context.getApplicationContext();
		this.imageLoader = imageLoader;
	}

	@Override
	public final Widget.WIDGET_TYPE getType() {
		return WIDGET_TYPE.CLOSED_CAPTION_BUTTON;
	}

	@Override
	public final Widget.WIDGET_BASE_TYPE getBaseType() {
		return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
	}
	
	@Override
	protected final void updateDrawable(int stateSelected){
		if (mContext != null) {
			// Code 0 maps unchecked to downDrawable, 1 maps checked to upDrawable, and 2 maps
			// not-enabled to disabledDrawable; any other code, or a missing drawable, adds
			// nothing.
			if (stateSelected == 0 && downDrawable != null) {
				//Normal state
				stateDrawable.addState(new int[] {-(android.R.attr.state_checked)}, downDrawable);
			} else if(stateSelected == 1 && upDrawable != null) {
				//Selected State
				stateDrawable.addState(new int[] {android.R.attr.state_checked}, upDrawable);
			} else if ( stateSelected == 2 && disabledDrawable != null) {
				//Disabled State
				stateDrawable.addState(new int[] {-(android.R.attr.state_enabled)}, disabledDrawable);
			}
		}
		// This runs even when no state was added or the context is null.
		applyBackground();
	}
}
