/*
 * Clickable widget model for the combined audio and subtitle control. It reports
 * SOUNDTRACK_SUBTITLE_BUTTON and holds a title with a default value, on, alternate and off labels,
 * a language asset and an enabled flag parsed from text.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;
import com.android.volley.toolbox.ImageLoader;

class SoundtrackSubtitleButton extends WidgetClickable {

	private static final String TAG = "\u1423";
	
	private String title;
    private String onLabel;
    private String alternateLabel;
    private String offLabel;
    private AssetLanguageNames asset;
    private boolean enabled;

	public SoundtrackSubtitleButton(ImageLoader imageHolder) {
		super(imageHolder);
	}

    /* (non-Javadoc)
     * @see aero.panasonic.inflight.services.shellapp.Widget#getType()
     */
	@Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.SOUNDTRACK_SUBTITLE_BUTTON;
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
        return title;
    }

    protected void setTitle(String title) {
        // A null or empty title falls back to the fixed text "Audio & Subtitles", so getTitle
        // returns a non-null value once setTitle has been called.
        if (null == title || title.isEmpty()) {
            this.title = "Audio & Subtitles";
        } else {
            this.title = title;
        }
        Log.v(TAG, "Language asset Title : " + this.title);
    }
    
    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, and false for anything
     * else, including null. For example, "TRUE" gives true, while "yes" and null give false.
     */
    protected void setEnabled(String boolString) {
        try {
            this.enabled = Boolean.parseBoolean(boolString);
        } catch (Exception e) {
            this.enabled = false;
        }
    }

	/**
	 * The on, alternate and off labels are stored as given, null included.
	 */
	public void setOnLabel(String onLabel) {
		this.onLabel = onLabel;
	}

	public String getOnLabel() {
		return onLabel;
	}

	public void setAlternateLabel(String alternateLabel) {
		this.alternateLabel = alternateLabel;
	}

	public String getAlternateLabel() {
		return alternateLabel;
	}

	public void setOffLabel(String offLabel) {
		this.offLabel = offLabel;
	}
	
	public String getOffLabel() {
		return offLabel;
	}
}
