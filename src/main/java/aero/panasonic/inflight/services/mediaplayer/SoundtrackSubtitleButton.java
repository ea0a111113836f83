/*
 * Holds the settings for the clickable video-player widget that opens soundtrack and subtitle
 * selection: two labels, two track-name strings, a title, an enabled flag and an
 * AssetLanguageNames reference. Each value has a plain setter and most have getters. The widget
 * reports itself as the soundtrack/subtitle type with the clickable base type.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;
import com.android.volley.toolbox.ImageLoader;

import android.content.Context;

/**
 * This class is subclass of {@link WidgetClickable}, and is responsible for
 * selecting sound track and subtitle in video player.
 */
class SoundtrackSubtitleButton extends WidgetClickable {

    private static final String TAG = "\u0e40";

    private String audioLabel;
    private String subtitleLabel;
    private String audioTrackName;
    private String subtitleTrackName;
    private String title;

    private AssetLanguageNames languageAsset;
    private boolean enabled;

    /**
     * Constructor.
     *
     * @param context Context
     * @param imageLoader instance of ImageLoader
     */
    public SoundtrackSubtitleButton(final Context context, final ImageLoader imageLoader) {
        super(context, imageLoader);
    }

    @Override
    public Widget.WIDGET_TYPE getType() {
        return Widget.WIDGET_TYPE.SOUNDTRACK_SUBTITLE_BUTTON;
    }

    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
    }

    protected final AssetLanguageNames getLanguageAsset() {
        return languageAsset;
    }

    protected final void setLanguageAsset(final AssetLanguageNames languageAsset) {
        this.languageAsset = languageAsset;
    }

    /**
     * get title string.
     *
     * @return
     *      title
     */
    protected final String getTitle() {
        return title;
    }

    /**
     * set title.
     *
     * @param title
     *            title of the subtitles
     */
    protected final void setTitle(final String title) {
        // Both null and an empty string fall back to the fixed default title.
        if (title == null || title.isEmpty()) {
            this.title = "Audio & Subtitles";
        } else {
            this.title = title;
        }
        Log.v(TAG, "Language asset Title : " + this.title);
    }

    protected final void setEnabledProperty(final String value) {
        try {
            // Boolean.parseBoolean gives true only for "true" in any letter case; null or any
            // other text gives false.
            this.enabled = Boolean.parseBoolean(value);
        } catch (Exception e) {
            this.enabled = false;
        }
    }

    public final void setAudioLabel(final String audioLabel) {
        this.audioLabel = audioLabel;
    }

    public final String getAudioLabel() {
        return audioLabel;
    }

    public final void setSubtitleLabel(final String subtitleLabel) {
        this.subtitleLabel = subtitleLabel;
    }

    public final String getSubtitleLabel() {
        return subtitleLabel;
    }

    /**
     * The "off" label is stored in the audioTrackName field.
     */
    public final void setOffLabel(final String audioTrackName) {
        this.audioTrackName = audioTrackName;
    }

    public final String getOffLabel() {
        return audioTrackName;
    }

    /**
     * The "on" label is stored in the subtitleTrackName field.
     */
    public final void setOnLabel(final String subtitleTrackName) {
        this.subtitleTrackName = subtitleTrackName;
    }

    public final String getOnLabel() {
        return subtitleTrackName;
    }

}
