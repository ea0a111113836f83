/*
 * Clickable widget model for the subtitle control, reporting SUBTITLE_BUTTON and holding a title,
 * an off label and a language asset.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;
import com.android.volley.toolbox.ImageLoader;

class SubtitleButton extends WidgetClickable {

	private static final String TAG = "\u14bd";
	
	private String title;
    private String offLabel;
    private AssetLanguageNames asset;

	public SubtitleButton(ImageLoader imageHolder) {
		super(imageHolder);
	}

    /* (non-Javadoc)
     * @see aero.panasonic.inflight.services.shellapp.Widget#getType()
     */
	@Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.SUBTITLE_BUTTON;
    }

    /* (non-Javadoc)
     * @see aero.panasonic.inflight.services.shellapp.Widget#getBaseType()
     */
    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
    }
    
    protected final AssetLanguageNames getAsset() {
        return this.asset;
    }

    protected final void setAsset(AssetLanguageNames asset) {
    	// Null is ignored, so once an asset is set it cannot be cleared through this setter.
    	if (null != asset) {
    		Log.v(TAG, "Language asset: " + asset != null ? asset.toString() : "language name is null");
    		this.asset = asset;
    	}
    }
    
    protected String getTitle() {
        return this.title;
    }

    protected void setTitle(String title) {
    	// A null title keeps the previous one; an empty string replaces it.
    	if (null != title) {
	    	Log.v(TAG, "Language asset Title : " + title != null ? title : "");
	    	this.title = title;
    	}
    }
    
	public String getOffLabel() {
		return offLabel;
	}

	public void setOffLabel(String offLabel) {
		// Same rule as the other setters: null leaves the stored off label unchanged.
		if (null != offLabel) {
			Log.v(TAG, "Language asset offLabel : " + offLabel);
			this.offLabel = offLabel;
		}
	}
}
