/*
 * Clickable widget model for the soundtrack control. It reports SOUNDTRACK_BUTTON as its type and
 * WIDGET_CLICKABLE as its base type, and carries a title and an AssetLanguageNames asset set by
 * other code.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;
import com.android.volley.toolbox.ImageLoader;

class SoundtrackButton extends WidgetClickable {

	private static final String TAG = "\u1540";
	
	private String title;
    private AssetLanguageNames asset;

	/**
	 * The image loader is passed straight to WidgetClickable.
	 */
	public SoundtrackButton(ImageLoader imageHolder) {
		super(imageHolder);
	}

    /* (non-Javadoc)
     * @see aero.panasonic.inflight.services.shellapp.Widget#getType()
     */
	@Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.SOUNDTRACK_BUTTON;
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
        this.asset = asset;
    }
    
    protected String getTitle() {
        return this.title;
    }

    protected void setTitle(String title) {
    	// A null title is ignored, so the previous title stays; an empty string is accepted.
    	if (null != title) {
	    	Log.v(TAG, "Language asset Title : " + title != null ? title : "");
	    	this.title = title;
    	}
    }
}
