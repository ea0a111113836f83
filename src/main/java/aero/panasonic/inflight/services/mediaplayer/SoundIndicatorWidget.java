/*
 * Volume indicator widget holding an ordered list of assets. It picks an asset for a volume level,
 * binds a SoundIndicatorView to load or refresh that asset, and updates the controls' volume and
 * time labels. Until setAssets supplies assets, getAssetForVolume returns null and
 * setViewProperties applies only the inherited properties.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;
import com.android.volley.toolbox.ImageLoader;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

class SoundIndicatorWidget extends WidgetClickable {
	
	private static String TAG = "\u14a1";
	private ArrayList<BaseAsset> assets;
	private String soundIndicatorText;
		
	public SoundIndicatorWidget(Context context, ImageLoader  imageLoader) {
		super(context, imageLoader);
		this.mContext = context;
		this.imageLoader = imageLoader;
	}
	
	@Override
	public Widget.WIDGET_TYPE getType() {
		return WIDGET_TYPE.SOUND_INDICATOR;
	}

	@Override
	public Widget.WIDGET_BASE_TYPE getBaseType() {
		return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
	}
	
	public final void setAssets(ArrayList<BaseAsset> assets) {
		this.assets = assets;
	}

	/**
	 * Will return the matching SoundIndicatorImage/ SoundIndicatorText(if the value is not for image) 
	 * @param volrange
	 * @return
	 */
	public final BaseAsset getAssetForVolume(int volrange) {
		Log.v(TAG, "Getting asset for the volume level: "+volrange);
		if (assets != null && assets.size() > 0) {
			// Splits 0 to 100 into equal steps and returns the first asset whose step start is at
			// least the level. With 4 assets the starts are 0, 25, 50 and 75, so 30 gives asset 2
			// and 0 gives asset 0. A level of 100 passes every start and falls through to the last
			// asset.
			float i = 100f / assets.size();
			for (int ii=0; ii<assets.size(); ii++) {
				Log.v(TAG, "Getting asset for the volume level: "+i+", i: "+ii);
				if (volrange <= (i * ii)) {
					return assets.get(ii);
				}
			}
			return assets.get(assets.size() - 1);
		} else {
			return null;
		}
	}
	
	@Override
	protected View setViewProperties(View view) {
		super.setViewProperties(view);
		// At least two assets are needed, and the class of the first asset picks the path; the
		// view must be a SoundIndicatorView or the cast throws.
		if (assets != null && assets.size() > 1 && assets.get(0) instanceof AssetBitmapFile) {
			WidgetImageListener imgListener = new WidgetImageListener(mContext);
			imgListener.bind(view, this);
			SoundIndicatorView layoutView = ((SoundIndicatorView) view);
			layoutView.setSoundIndicatorWidget(this, imageLoader, imgListener, soundIndicatorText);
			// Fetches the image for the asset the view currently picks and delivers it to the
			// bound listener.
			final String url = ((AssetBitmapFile)layoutView.getVolumeAsset()).getUrl();
			imageLoader.get(url, imgListener);
		} else if (assets != null && assets.size() > 1 && assets.get(0) instanceof Base64Asset){
			SoundIndicatorView layoutView = ((SoundIndicatorView) view);
			layoutView.bindResources(this);
			layoutView.refreshAsset();
		}
		return view;
	}

	/** The controls' volume bar moved: the music stream takes the level and the indicator shows it. */
	final void updateVolumeControl(int volume, SoundIndicatorView indicator, VolumeObserver observer) {
		observer.setVolume(volume);
		if (indicator != null) {
			indicator.refreshAsset();
		}
	}

	/** The controls' times follow the scrub bar, unless the player is buffering or has no duration. */
	final void updateProgress(boolean buffering, TextView durationText, TextView currentTimeText, TextView remainingTimeText,
			SeekBar progressBar, long duration) {
		if (buffering || duration <= 0) {
			return;
		}
		int position = progressBar.getProgress();
		durationText.setText(time(duration));
		currentTimeText.setText(time(position));
		// Progress is read as seconds: a duration of 3725 with progress 125 shows 01:02:05,
		// 00:02:05 and 01:00:00.
		remainingTimeText.setText(time(duration - position));
	}

	private static String time(long seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
