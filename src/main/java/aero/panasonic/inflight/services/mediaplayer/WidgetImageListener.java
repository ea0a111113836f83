/*
 * Receives Volley image loads for a skinned widget and turns the returned bitmap, a sheet from
 * which each state's region is clipped, into the view's images. bind must run before the load
 * completes, because both callbacks use the bound view and widget. onResponse picks one branch by
 * the widget's type or base type. The sound indicator gets one clipped and scaled image, clickable
 * widgets get a state-listed button image, scrubbable widgets get a state-listed SeekBar thumb,
 * and plain widgets, labels and borders get a clipped background. A load error hides the view.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.Utils;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

class WidgetImageListener implements ImageLoader.ImageListener {
	private Widget mWidget;
	private View mView;
	private Context mContext;
	private static String TAG = "\u1d35";
	/**
	 * Holds the last loaded sheet; the other bitmap fields hold clipped and scaled pieces cut from
	 * it and are overwritten on each response.
	 */
	private Bitmap mBitmap;
	private Bitmap mBackgroundBitmap;
	private Bitmap mPressedBitmap;
	private Bitmap mEnabledBitmap;
	private Bitmap mDisabledBitmap;
	private Bitmap mSoundIndicatorBitmap;

	public WidgetImageListener(Context context) {
		mContext = context;
	}

	// Returns the clipped region of the bitmap, or the bitmap itself when the clip is empty or out of bounds.
	private static Bitmap cropBitmap(Bitmap bitmap, AssetBitmapFile assetBitmapFile) {
		
		Log.v(TAG, "Clipping the Bitmap " + assetBitmapFile.getName() + " bitmaptop " + assetBitmapFile.getClipTop() + " left " + assetBitmapFile.getClipLeft() + 
				" width " + assetBitmapFile.getClipWidth() + " height " + assetBitmapFile.getClipHeight());
        
        if (assetBitmapFile.getClipWidth() <= 0 || assetBitmapFile.getClipHeight() <= 0)
	    {
	        return bitmap;
	    }

	    // For a 100-pixel-wide bitmap, left 60 with width 50 ends at 110 and falls back to the
	    // full bitmap, while left 20 with width 30 fits and is clipped.
	    if (assetBitmapFile.getClipWidth() + assetBitmapFile.getClipLeft() > bitmap.getWidth())
	    {
	        return bitmap;
	    }

	    if (assetBitmapFile.getClipHeight() + assetBitmapFile.getClipTop() > bitmap.getHeight())
	    {
	        return bitmap;
	    }
	    
	    // Returns the region starting at (left, top); left 20, top 10, width 30, height 20 gives a
	    // 30x20 bitmap.
	    return  Bitmap.createBitmap(bitmap, assetBitmapFile.getClipLeft(), assetBitmapFile
	            .getClipTop(),  assetBitmapFile.getClipWidth(),
	            assetBitmapFile.getClipHeight());
	}

	/**
	 * Call this before the request completes. A listener holds one view and widget at a time, and
	 * a later bind retargets any responses that arrive afterwards.
	 */
	public final void bind(View view, Widget widget) {
		Log.v(TAG, "view: " + view);
		Log.i(TAG, "Widget type: " + widget.getType());
		mView = view;
		mWidget = widget;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e(TAG, "onErrorResponse: " + error.getMessage());
		// INVISIBLE hides the view but keeps its layout space, unlike GONE.
		mView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
		Log.v(TAG, "imageContainer: " + imageContainer);
		Log.v(TAG, "imageContainer requesturl: " + imageContainer.getRequestUrl());
		mBitmap = imageContainer.getBitmap();
		Log.v(TAG, "mBitmap: " + mBitmap);
		// Volley can report an immediate response with no bitmap before the real one arrives. A
		// null bitmap leaves the view untouched until a later call brings the image.
		if (mBitmap != null) {

			mView.setVisibility(View.VISIBLE);

			// The sound indicator is matched by exact type before the base-type branches are
			// tried.
			if (mWidget.getType() == Widget.WIDGET_TYPE.SOUND_INDICATOR) {
                AssetBitmapFile soundbitmap = (AssetBitmapFile)((SoundIndicatorView)mView).getVolumeAsset();
                if (soundbitmap != null) {
                    mSoundIndicatorBitmap = cropBitmap(mBitmap, soundbitmap);
                    // The target size is the widget's width and height when positive, otherwise
                    // the clip's own size, each passed through Utils.convertSizeToDeviceDependent;
                    // a 0x0 widget with a 40x20 clip scales from 40x20.
                    mSoundIndicatorBitmap = Bitmap.createScaledBitmap(mSoundIndicatorBitmap,Utils.convertSizeToDeviceDependent(mWidget.getWidth() > 0 ? mWidget.getWidth() : mSoundIndicatorBitmap.getWidth(),mContext),Utils.convertSizeToDeviceDependent(mWidget.getHeight() > 0 ? mWidget.getHeight() : mSoundIndicatorBitmap.getHeight(),mContext),true);
                    ((SoundIndicatorView) mView).setImageBitmap(mSoundIndicatorBitmap);
                }
			} else if (mWidget.getBaseType() == Widget.WIDGET_BASE_TYPE.WIDGET_CLICKABLE) {
				// One drawable collects every state present; a state whose asset is absent is
				// simply not added.
				StateListDrawable widgetButtonImage = new StateListDrawable();
				AssetBitmapFile pressedStateBitmap = (AssetBitmapFile) ((WidgetClickable) mWidget).getClickStates().getDownAsset();
				
				// Pressed is added before enabled because a StateListDrawable uses the first
				// matching entry and a pressed button is also enabled; reversing the order would
				// hide the pressed image.
				if (pressedStateBitmap != null) {
					mPressedBitmap = cropBitmap(mBitmap, pressedStateBitmap);
					Log.v(TAG, "URL: " + pressedStateBitmap.getUrl() + "," + "PressedBitmap: " + mPressedBitmap);
					if (mPressedBitmap != null) {
					    // Each state image keeps its clip size, converted with
					    // Utils.convertSizeToDeviceDependent, and ignores the widget's size.
					    mPressedBitmap = Bitmap.createScaledBitmap(mPressedBitmap,Utils.convertSizeToDeviceDependent(mPressedBitmap.getWidth(),mContext),Utils.convertSizeToDeviceDependent(mPressedBitmap.getHeight(),mContext),true);
						widgetButtonImage.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(mContext.getResources(), mPressedBitmap));
					}
				}

				AssetBitmapFile enableStateBitmap = (AssetBitmapFile) ((WidgetClickable) mWidget).getClickStates().getUpAsset();
                if (enableStateBitmap != null) {
                    mEnabledBitmap = cropBitmap(mBitmap, enableStateBitmap);
                    Log.v(TAG, "URL: " + enableStateBitmap.getUrl() + "," + "EnabledBitmap: " + mEnabledBitmap);
                    if (mEnabledBitmap != null) {
                        mEnabledBitmap = Bitmap.createScaledBitmap(mEnabledBitmap,Utils.convertSizeToDeviceDependent(mEnabledBitmap.getWidth(),mContext),Utils.convertSizeToDeviceDependent(mEnabledBitmap.getHeight(),mContext),true);
                        widgetButtonImage.addState(new int[] { android.R.attr.state_enabled }, new BitmapDrawable(mContext.getResources(), mEnabledBitmap));
                    }
				}

				AssetBitmapFile disabledStateBitmap = (AssetBitmapFile) ((WidgetClickable) mWidget).getClickStates().getDisabledAsset();
                if (disabledStateBitmap != null) {
                    mDisabledBitmap = cropBitmap(mBitmap, disabledStateBitmap);
                    Log.v(TAG, "URL: " + disabledStateBitmap.getUrl() + "," + "mDisabledBitmap: " + mDisabledBitmap);
                    if (mDisabledBitmap != null) {

                        mDisabledBitmap = Bitmap.createScaledBitmap(mDisabledBitmap,Utils.convertSizeToDeviceDependent(mDisabledBitmap.getWidth(),mContext),Utils.convertSizeToDeviceDependent(mDisabledBitmap.getHeight(),mContext),true);
                        // The negated attribute matches views whose enabled state is false.
                        widgetButtonImage.addState(new int[] { -android.R.attr.state_enabled }, new BitmapDrawable(mContext.getResources(), mDisabledBitmap));
                    }
				}

				ImageButton button = (ImageButton) mView;

				// setBackground exists from API 16, and older releases need setBackgroundDrawable.
				// Clearing the background leaves only the state image drawn.
				if (Build.VERSION.SDK_INT >= 16) {
					button.setBackground(null);
				} else {
					button.setBackgroundDrawable(null);
				}

				((ImageButton) mView).setImageDrawable(widgetButtonImage);
			} else if (mWidget.getBaseType() == Widget.WIDGET_BASE_TYPE.WIDGET_SCRUBBABLE) {
				StateListDrawable widgetButtonImage = new StateListDrawable();
				// Thumb states come from the widget's thumb helper instead of click states, and
				// are added in the same pressed, enabled, disabled order.
				AssetBitmapFile pressedStateBitmap = (AssetBitmapFile) ((WidgetScrubbable) mWidget).getThumbHelper().getDownAsset();
				Log.v(TAG, "URL: " + pressedStateBitmap.getUrl());
				mPressedBitmap = cropBitmap(mBitmap, pressedStateBitmap);

                if (mPressedBitmap != null) {
                    mPressedBitmap = Bitmap.createScaledBitmap(mPressedBitmap,Utils.convertSizeToDeviceDependent(mPressedBitmap.getWidth(),mContext),Utils.convertSizeToDeviceDependent(mPressedBitmap.getHeight(),mContext),true);
                    widgetButtonImage.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(mContext.getResources(), mPressedBitmap));
				}

				AssetBitmapFile enableStateBitmap = (AssetBitmapFile) ((WidgetScrubbable) mWidget).getThumbHelper().getUpAsset();

                mEnabledBitmap = cropBitmap(mBitmap, enableStateBitmap);
				if (mEnabledBitmap != null) {
                    mEnabledBitmap = Bitmap.createScaledBitmap(mEnabledBitmap,Utils.convertSizeToDeviceDependent(mEnabledBitmap.getWidth(),mContext),Utils.convertSizeToDeviceDependent(mEnabledBitmap.getHeight(),mContext),true);
					widgetButtonImage.addState(new int[] { android.R.attr.state_enabled }, new BitmapDrawable(mContext.getResources(), mEnabledBitmap));
				}

				AssetBitmapFile disabledStateBitmap = (AssetBitmapFile) ((WidgetScrubbable) mWidget).getThumbHelper().getDisabledAsset();
				mDisabledBitmap = cropBitmap(mBitmap, disabledStateBitmap);
				if (mDisabledBitmap != null) {

                    mDisabledBitmap = Bitmap.createScaledBitmap(mDisabledBitmap,Utils.convertSizeToDeviceDependent(mDisabledBitmap.getWidth(),mContext),Utils.convertSizeToDeviceDependent(mDisabledBitmap.getHeight(),mContext),true);
					widgetButtonImage.addState(new int[] { -android.R.attr.state_enabled }, new BitmapDrawable(mContext.getResources(), mDisabledBitmap));
				}

				((SeekBar) mView).setThumb(widgetButtonImage);

			} else if (mWidget.getType() == Widget.WIDGET_TYPE.WIDGET || mWidget.getType() == Widget.WIDGET_TYPE.LABEL || mWidget.getType() == Widget.WIDGET_TYPE.BORDER) {

				// Only these three types get a background. Any other type reaches no branch and is
				// only made visible.
				AssetBitmapFile assetBitmapFile = (AssetBitmapFile) mWidget.getBackgroundAsset();
				// The background is clipped but not scaled, unlike the state images above.
				mBackgroundBitmap = cropBitmap(mBitmap, assetBitmapFile);
				BitmapDrawable image = new BitmapDrawable(mContext.getResources(), mBackgroundBitmap);

				if (Build.VERSION.SDK_INT >= 16) {
					mView.setBackground(image);
				} else {
					mView.setBackgroundDrawable(image);
				}

				mView.setVisibility(View.VISIBLE);
			}
		}
	}

}
