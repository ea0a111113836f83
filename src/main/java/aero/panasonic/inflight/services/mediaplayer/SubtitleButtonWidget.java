/*
 * Subtitle toggle button: a clickable widget that reports its type and base type. It carries a
 * language-names asset, a title and on/off labels for its caller to set and read.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;
import com.android.volley.toolbox.ImageLoader;

import android.content.Context;

class SubtitleButtonWidget extends WidgetClickable {
	
	private static final String TAG = "\u14a2";
	private String offLabel;
	private AssetLanguageNames languageAsset;
	private String title;
	private String onLabel;

	public SubtitleButtonWidget(Context context,  ImageLoader  imageLoader) {
		super(context, imageLoader);
	}

	@Override
	public Widget.WIDGET_TYPE getType() {
		return WIDGET_TYPE.SUBTITLE_BUTTON;
	}

	@Override
	public Widget.WIDGET_BASE_TYPE getBaseType() {
		return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
	}

	protected final AssetLanguageNames getLanguageAsset() {
		return languageAsset;
	}

	protected final void setLanguageAsset(AssetLanguageNames languageAsset) {
		// A null argument is ignored and the previously set asset stays in place; setTitle and
		// setOffLabel behave the same way.
		if (languageAsset != null){
			Log.v(TAG, "Language asset: "+(languageAsset != null? languageAsset.toString():"language name is null"));
			this.languageAsset = languageAsset;
		}
	}

	protected final String getTitle() {
		return title;
	}

	protected final void setTitle(String title) {
		if (title != null) {
			Log.v(TAG, "Language asset Title : "+(title != null? title:""));
			this.title = title;
		}
	}

	public final String getOffLabel() {
		return this.offLabel;
	}

	public final void setOffLabel(String offLabel) {
		if (offLabel != null) {
			Log.v(TAG, "Language asset offLabel : "+offLabel);
			this.offLabel = offLabel;
		}
	}

	public final void setOnLabel(String onLabel) {
		// Unlike the other setters, this one stores null, which clears the on label.
		this.onLabel = onLabel;
	}
	
	public final String getOnLabel(){
		return this.onLabel;
	}

}
