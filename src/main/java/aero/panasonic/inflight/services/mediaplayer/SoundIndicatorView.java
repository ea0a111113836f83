/*
 * Image button that shows a volume-dependent asset and toggles mute on click. A click reads
 * volumeObserver and either saves the current volume and sets 0, or restores the saved volume;
 * either way updateAsset turns the volume into a percentage of the observer's maximum and asks the
 * bound SoundIndicatorWidget for the matching asset and its image. Only the first constructor sets
 * the observer, and the widget comes from setSoundIndicatorWidget or bindResources.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;
import com.android.volley.toolbox.ImageLoader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

class SoundIndicatorView extends ImageButton {
    private static String TAG = "\u1423";
    private SoundIndicatorWidget resources;
    private String soundIndicatorText;
    private ImageLoader imageLoader;
    private ImageLoader.ImageListener imageListener;
    /**
     * Volume in force before the last mute, restored on the next unmute click; it starts at 0, so
     * unmuting before any mute sets volume 0 again.
     */
    private int savedVolume = 0;
    private VolumeObserver volumeObserver;

    /**
     * Constructor.
     *
     * @param context The context.
     * @param volumeObserver The volume observer.
     */
    public SoundIndicatorView(final Context context, final VolumeObserver volumeObserver) {
        super(context);
        this.volumeObserver = volumeObserver;
    }

    /**
     * Constructor.
     *
     * @param context The context.
     * @param attributeSet The attribute set.
     */
    public SoundIndicatorView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * constructor.
     *
     * @param context The context.
     * @param attributeSet The attribute set.
     * @param defStyleAttr The default style.
     */
    public SoundIndicatorView(final Context context, final AttributeSet attributeSet, final int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Sets the sound indicator widget.
     *
     * @param soundIndicatorWidget The sound indicator widget.
     * @param imageLoader The image loader.
     * @param imageListener The image listener.
     * @param text The sound indicator text.
     */
    public void setSoundIndicatorWidget(final SoundIndicatorWidget soundIndicatorWidget,
            final ImageLoader imageLoader, final ImageLoader.ImageListener imageListener, final String text) {
        this.resources = soundIndicatorWidget;
        this.imageLoader = imageLoader;
        this.imageListener = imageListener;
        this.soundIndicatorText = text;
        final SoundIndicatorView indicator = this;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                Log.v(TAG, " ClickListener called inside SoundIndicatorView.");
                // A positive volume counts as unmuted, so it is remembered and muted; otherwise
                // savedVolume is restored, e.g. muting at 7 and clicking again sets 7.
                if (indicator.volumeObserver.getVolume() > 0) {
                    Log.d(TAG, "Toggling mute volume : ");
                    indicator.savedVolume = indicator.volumeObserver.getVolume();
                    indicator.volumeObserver.setVolume(0);
                    indicator.updateAsset(0.0);
                    return;
                }
                Log.v(TAG, "Toggling volume : " + indicator.savedVolume);
                indicator.volumeObserver.setVolume(indicator.savedVolume);
                indicator.updateAsset(indicator.savedVolume);
            }
        });
    }

    /**
     * Binds only the widget and installs the same mute-toggle listener, leaving loader, listener
     * and text as they were.
     */
    final void bindResources(final SoundIndicatorWidget resources) {
        this.resources = resources;
        final SoundIndicatorView indicator = this;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                Log.v(TAG, " ClickListener called inside SoundIndicatorView.");
                if (indicator.volumeObserver.getVolume() > 0) {
                    Log.d(TAG, "Toggling mute volume : ");
                    indicator.savedVolume = indicator.volumeObserver.getVolume();
                    indicator.volumeObserver.setVolume(0);
                    indicator.updateAsset(0.0);
                    return;
                }
                Log.v(TAG, "Toggling volume : " + indicator.savedVolume);
                indicator.volumeObserver.setVolume(indicator.savedVolume);
                indicator.updateAsset(indicator.savedVolume);
            }
        });
    }

    /**
     * Reapplies the asset for the observer's current volume; logs a warning and does nothing while
     * the observer or widget is unset, as after the attribute-set constructors, which never set
     * the observer.
     */
    protected final void refreshAsset() {
        if (this.volumeObserver != null && this.resources != null) {
            double volume = this.volumeObserver.getVolume();
            Log.d(TAG, "Inside setSoundIndicatorAsset(): " + volume);
            updateAsset(volume);
            return;
        }
        Log.w(TAG, "VolumeContentObserver is not initialized. ");
    }

    /**
     * Returns the asset for the current volume and also requests its image through updateAsset;
     * needs both observer and widget set beforehand.
     */
    public final BaseAsset getVolumeAsset() {
        double volume = this.volumeObserver.getVolume();
        Log.v(TAG, "Volume level in getAssetBitMapFile: " + volume);
        return updateAsset(volume);
    }

    /**
     * Volume becomes a whole percentage of max, truncated by the int cast: volume 7 of max 15
     * gives 46.66, then 46. Bitmap-file and base64 assets have their images requested with -1; any
     * other asset type is returned without loading.
     */
    private BaseAsset updateAsset(double volume) {
        double maxVolume = this.volumeObserver.getMaxVolume();
        BaseAsset asset = this.resources.getAssetForVolume((int) ((volume / maxVolume) * 100.0D));
        if (asset instanceof AssetBitmapFile) {
            Log.v(TAG, "updateAsset: AssetBitmapFile: " + volume);
            this.resources.getImageResources((AssetBitmapFile) asset, -1);
        } else if (asset instanceof Base64Asset) {
            Log.v(TAG, "updateAsset: AssetBitmapBase64File: " + volume);
            this.resources.getImageResources((Base64Asset) asset, -1);
        }
        return asset;
    }
}
