/*
 * Clickable widget of the soundtrack-button type that carries a language-names asset and a title
 * for it.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;
import com.android.volley.toolbox.ImageLoader;

import android.content.Context;

/**
 * Extension of widget clickable for soundtrack button.
 */
class SoundtrackButton extends WidgetClickable {
    private static final String TAG = "\u13a5";
    /**
     * Set through setLanguageAsset and null until then.
     */
    private AssetLanguageNames asset;
    private String title;

    /**
     * Constructor.
     *
     * @param context The context.
     * @param imageLoader The image loader.
     */
    public SoundtrackButton(final Context context, final ImageLoader imageLoader) {
        super(context, imageLoader);
    }

    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.SOUNDTRACK_BUTTON;
    }

    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
    }

    protected final AssetLanguageNames getAsset() {
        return asset;
    }

    protected final void setLanguageAsset(final AssetLanguageNames asset) {
        this.asset = asset;
    }

    protected final String getTitle() {
        return title;
    }

    /**
     * A null title is ignored so the earlier title is kept, e.g. setTitle("A") then setTitle(null)
     * leaves "A"; only non-null titles are logged and stored.
     */
    protected final void setTitle(final String title) {
        if (title != null) {
            Log.v(TAG, "Language asset Title : " + title);
            this.title = title;
        }

    }
}
