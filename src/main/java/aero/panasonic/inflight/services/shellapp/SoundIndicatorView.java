/*
 * Shows a volume icon for one player and mutes or restores that player's volume when tapped.
 * setAvod supplies the player interface, and setSoundIndicatorWidget supplies the widget whose
 * assets map volume percentages to images, plus the Volley loader, listener and base URL.
 * setSoundIndicatorAsset and the click handler both turn a volume into a 0–100 percentage, ask the
 * widget for the matching bitmap asset, prefix relative URLs with the base URL, and request the
 * image with the stored listener. The click handler keeps the pre-mute volume in a field so the
 * next tap can restore it.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;
import com.android.volley.toolbox.ImageLoader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

class SoundIndicatorView extends ImageView {

    private static String TAG = "\u1d35";

    private IAvod avod;
    private SoundIndicatorWidget mSoundWidget;
    private ImageLoader mImageLoader;
    private ImageLoader.ImageListener mImageListener;
    private String mSoundBaseUrl;
    /**
     * Volume in effect before the last mute. It starts at 0, so an unmuting tap before any mute
     * sets the volume to 0 and picks the asset for 0.
     */
    private double mSavedVolume = 0;

    public SoundIndicatorView(Context context) {
        super(context);
    }

    public SoundIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the sound indicator widget in the sound indicator view.
     *
     * @param SoundIndicatorWidget SoundIndicatorWidget object.
     * @param imageLoader          ImageLoader for image loading
     * @param imageListener        ImageListener for listening to the network calls for
     *                             setting image.
     * @param baseUrl              prefix for asset urls that are not absolute.
     */
    public void setSoundIndicatorWidget(SoundIndicatorWidget SoundIndicatorWidget,
                                        ImageLoader imageLoader, ImageLoader.ImageListener imageListener,
                                        String baseUrl) {
        mSoundWidget = SoundIndicatorWidget;
        mImageLoader = imageLoader;
        mImageListener = imageListener;
        mSoundBaseUrl = baseUrl;
        // The handler calls avod on every click, so setAvod must have been called before the view
        // can be tapped.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, " ClickListener called inside SoundIndicatorView.");
                // A positive product means sound is on, so this branch mutes; a zero volume or
                // zero maximum goes to the restore branch instead.
                if (avod.getVolume(mSoundWidget.getPlayerId())* avod.getMaxVolume() > 0) {
                    Log.d(TAG, "Toggling mute volume : "+avod.getVolume(mSoundWidget.getPlayerId()));
                    // Saved before the volume is zeroed so the else branch can put it back on the
                    // next tap.
                    mSavedVolume = avod.getVolume(mSoundWidget.getPlayerId());
                    avod.setVolume(mSoundWidget.getPlayerId(), 0.0);
                    AssetBitmapFile asset = (AssetBitmapFile) mSoundWidget.getAssetForVolume(0);
                    String url = asset.getUrl();
                    // A URL without "http" is treated as relative, so img/mute.png becomes
                    // mSoundBaseUrl followed by that path.
                    if (!url.contains("http") && !url.contains("https")) {
                        url = mSoundBaseUrl+url;
                    }
                    mImageLoader.get(url, mImageListener);
                }
                else {
                    Log.v(TAG,"Toggling volume : "+mSavedVolume);
                    avod.setVolume(mSoundWidget.getPlayerId(), mSavedVolume);
                    // The saved value is scaled by 100 into the percentage getAssetForVolume
                    // expects; for example, 0.4 becomes 40.
                    AssetBitmapFile asset = (AssetBitmapFile) mSoundWidget.getAssetForVolume((int) (mSavedVolume * 100));
                    String url = asset.getUrl();
                    if (!url.contains("http") && !url.contains("https")) {
                        url = mSoundBaseUrl+url;
                    }
                    mImageLoader.get(url, mImageListener);
                }
            }
        });
    }

    protected final void setSoundIndicatorAsset() {
        // Sets the asset depending on the current volume.
        if (avod != null) {
            if (mSoundWidget != null) {
                Log.v(TAG, "Avod: " + avod);
                Log.v(TAG, "mSoundWidget: " + mSoundWidget);
                double absoluteVolume =
                        avod.getVolume(mSoundWidget.getPlayerId()) * avod.getMaxVolume();
                Log.d(TAG, String.format("Inside setSoundIndicatorAsset():" + " %s", absoluteVolume));
                // Dividing by the maximum cancels the earlier multiplication, so the percentage is
                // getVolume times 100. For example, a volume of 0.5 with maximum 10 gives 5, and
                // (5 / 10) * 100 gives 50.
                AssetBitmapFile asset =
                        (AssetBitmapFile) mSoundWidget
                                .getAssetForVolume((int) ((absoluteVolume / avod.getMaxVolume()) * 100));
                // With no loader or no asset, the request is skipped and the current image stays
                // as it is.
                if (mImageLoader != null && asset != null) {
                    String url = asset.getUrl();
                    if (!url.contains("http") && !url.contains("https")) {
                        url = mSoundBaseUrl+url;
                    }
                    mImageLoader.get(url, mImageListener);
                }
            }
        } else {
            Log.w(TAG, "Avod is not instantiated. Please initialise Avod first.");
        }
    }

    /**
     * Must be set, together with setSoundIndicatorWidget, before setSoundIndicatorAsset loads
     * anything or the view is clicked.
     */
    public void setAvod(IAvod avodInterface) {
        this.avod = avodInterface;
    }

    /**
     * Does no null checks, so setAvod and setSoundIndicatorWidget must have been called first; it
     * uses the same percentage mapping as setSoundIndicatorAsset.
     */
    public final AssetBitmapFile getAssetBitMapFile() {
        IAvod avod = this.avod;
        double volume = avod.getVolume(mSoundWidget.getPlayerId()) * avod.getMaxVolume();
        Log.v(TAG, "Volume level in getAssetBitMapFile: " + volume);
        // The int cast truncates, so a percentage of 49.9 selects the asset for 49.
        return (AssetBitmapFile) mSoundWidget
                .getAssetForVolume((int) ((volume / avod.getMaxVolume()) * 100));
    }

}
