/*
 * Receives the result of a Volley image request and paints it onto one bound view, cutting
 * sub-images out of the downloaded bitmap as each asset's offsets and size describe. bindWidget
 * must be called first, since both callbacks use the stored view and widget. On error the view is
 * hidden. On a non-null bitmap the view is made visible and the widget kind picks the path:
 * clickable widgets get a state-list ImageButton image, sound indicators one scaled image,
 * scrubbable widgets a state-list SeekBar thumb, and plain widgets, labels and borders an unscaled
 * background.
 */
package aero.panasonic.inflight.services.shellapp;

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

class WidgetImageListener implements AvodOverlayListener
{

	private static String TAG = "\u02cc";

	private Bitmap bitmap;
	private View view;
	private Widget widget;
	/**
	 * Each bitmap field holds the last image built for its role and is replaced by the next
	 * response.
	 */
	private Bitmap mEnabledBitmap;
	private Bitmap mPressedBitmap;
	private Bitmap mDisabledBitmap;
	private Bitmap mSoundIndicatorBitmap;
	private Bitmap mBackgroundBitmap;
	private Context mContext = null;
	
	public WidgetImageListener(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Returns the region of the source bitmap given by the asset's left, top, width and height.
	 * When that region cannot be cut, the whole bitmap comes back unchanged.
	 */
	private static Bitmap clipBitmap(Bitmap bitmap, AssetBitmapFile assetBitmapFile)
	{
		Log.v(TAG,"Clipping the Bitmap " + assetBitmapFile.getName() + " bitmaptop " + assetBitmapFile.getTop() + " left " + assetBitmapFile.getLeft() 
				+ " width " + assetBitmapFile.getWidth() + " height " + assetBitmapFile.getHeight());
		// The clip is skipped when either size is zero or less.
		if(assetBitmapFile.getWidth() <= 0 || assetBitmapFile.getHeight() <= 0)
		{
			return bitmap;
		}
		// Returns the whole bitmap when the region runs past the right edge. With a 100-pixel-wide
		// bitmap, left 60 and width 50 reach 110, so nothing is cut.
		if((assetBitmapFile.getWidth() + assetBitmapFile.getLeft()) > bitmap.getWidth())
		{
			return bitmap;
		}
		// The same check is made against the bottom edge using top plus height.
		if((assetBitmapFile.getHeight() + assetBitmapFile.getTop() > bitmap.getHeight()))
		{
			return bitmap;
		}
        // This is reached only when the region fits inside the bitmap in both directions.
        return Bitmap.createBitmap(bitmap, assetBitmapFile.getLeft(), assetBitmapFile.getTop(), assetBitmapFile.getWidth(), assetBitmapFile.getHeight());
	}
	
	/**
	 * Must run before the image request completes, because the callbacks read view and widget
	 * without a null check.
	 */
	public void bindWidget(View newView, Widget widget)
	{
		Log.v(TAG,"view: " + newView);
		Log.i(TAG,"Widget type: " + widget.getType());
		
		this.view = newView;
		this.widget = widget;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		Log.e(TAG, "onErrorResponse: " + error.getMessage());
		// The view is hidden rather than left showing an empty or stale image.
		view.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer imageContainer, boolean immediate) 
	{
		Log.v(TAG,"imageContainer: " + imageContainer);
		Log.v(TAG,"imageContainer requesturl: " + imageContainer.getRequestUrl());
		bitmap = imageContainer.getBitmap();
		Log.v(TAG,"mBitmap: " + bitmap);
		// Volley's ImageLoader can call onResponse at once with a null bitmap while the request is
		// still loading. In that case nothing changes here, and a later call brings the bitmap.
		if (bitmap != null)
		{
			view.setVisibility(View.VISIBLE);
			if(widget.getBaseType() == Widget.WIDGET_BASE_TYPE.WIDGET_CLICKABLE)
			{				
				// A StateListDrawable uses the first added state that matches, so pressed is added
				// before enabled. Otherwise a pressed, enabled button would show the enabled
				// image.
				StateListDrawable drawable = new StateListDrawable();	
				
				BaseAsset downAsset = ((WidgetClickable)widget).getClickStates().getDownAsset();
				if(downAsset instanceof AssetBitmapFile)
				{
					AssetBitmapFile assetDownBitmapFile=(AssetBitmapFile)downAsset;
					mPressedBitmap = clipBitmap(bitmap, assetDownBitmapFile);
					Log.v(TAG,"URL: " + assetDownBitmapFile.getUrl() + ",PressedBitmap: " + mPressedBitmap);
					if(mPressedBitmap!=null)
					{	
						// Both sides of the clipped image are converted by
						// Utils.convertSizeToDeviceDependent with the context, and the result is
						// rescaled with filtering.
						mPressedBitmap=Bitmap.createScaledBitmap(mPressedBitmap, Utils.convertSizeToDeviceDependent(mPressedBitmap.getWidth(), mContext), Utils.convertSizeToDeviceDependent(mPressedBitmap.getHeight(), mContext), true);
						drawable.addState(new int[]{ android.R.attr.state_pressed }, new BitmapDrawable(mContext.getResources(), mPressedBitmap));
					}
				}
				
				BaseAsset upAsset = ((WidgetClickable)widget).getClickStates().getUpAsset();
				if(upAsset instanceof AssetBitmapFile)
				{
					AssetBitmapFile assetUpBitmapFile=(AssetBitmapFile)upAsset;
					mEnabledBitmap = clipBitmap(bitmap, assetUpBitmapFile);
					Log.v(TAG,"URL: " + assetUpBitmapFile.getUrl() + ",EnabledBitmap: " + mEnabledBitmap);
					if(mEnabledBitmap!=null)
					{	
						mEnabledBitmap=Bitmap.createScaledBitmap(mEnabledBitmap, Utils.convertSizeToDeviceDependent(mEnabledBitmap.getWidth(), mContext), Utils.convertSizeToDeviceDependent(mEnabledBitmap.getHeight(), mContext), true);
						drawable.addState(new int[]{ android.R.attr.state_enabled }, new BitmapDrawable(mContext.getResources(), mEnabledBitmap));
					}
				}
				
				BaseAsset disabledAsset = ((WidgetClickable)widget).getClickStates().getDisabledAsset();
				if(disabledAsset instanceof AssetBitmapFile)
				{
					AssetBitmapFile assetDisabledBitmapFile=(AssetBitmapFile)disabledAsset;
					mDisabledBitmap = clipBitmap(bitmap, assetDisabledBitmapFile);
					Log.v(TAG,"URL: " + assetDisabledBitmapFile.getUrl() + ",mDisabledBitmap: " + mDisabledBitmap);
					if(mDisabledBitmap!=null)
					{	
						mDisabledBitmap=Bitmap.createScaledBitmap(mDisabledBitmap, Utils.convertSizeToDeviceDependent(mDisabledBitmap.getWidth(), mContext), Utils.convertSizeToDeviceDependent(mDisabledBitmap.getHeight(), mContext), true);
						// The negated attribute matches a view that is not enabled, so this image
						// is used once the button is disabled.
						drawable.addState(new int[]{ -android.R.attr.state_enabled }, new BitmapDrawable(mContext.getResources(), mDisabledBitmap));
					}
				}
								
				// setBackground exists only from API 16, so older releases use
				// setBackgroundDrawable. The background is cleared so that only the state image is
				// drawn.
				if(Build.VERSION.SDK_INT >= 16)
				{
					((ImageButton)view).setBackground(null);
				}
				else
				{
					((ImageButton)view).setBackgroundDrawable(null);
				}
				((ImageButton)view).setImageDrawable(drawable);
				
			} 
			else if(widget.getType() == Widget.WIDGET_TYPE.SOUND_INDICATOR)
			{
				AssetBitmapFile assetBitmapFile = ((SoundIndicatorView)view).getAssetBitMapFile();
				mSoundIndicatorBitmap = clipBitmap(bitmap, assetBitmapFile);
				// A positive widget width or height overrides the clipped size. For example, width
				// 0 with a 40-pixel clip converts 40, while width 30 converts 30 whatever the
				// clip.
				mSoundIndicatorBitmap=Bitmap.createScaledBitmap(mSoundIndicatorBitmap, Utils.convertSizeToDeviceDependent(widget.getWidth()>0?widget.getWidth():mSoundIndicatorBitmap.getWidth(), mContext), Utils.convertSizeToDeviceDependent((widget.getHeight()>0?widget.getHeight():mSoundIndicatorBitmap.getHeight()), mContext), true);
				((SoundIndicatorView)view).setImageBitmap(mSoundIndicatorBitmap);
			}
			else if(widget.getBaseType() == Widget.WIDGET_BASE_TYPE.WIDGET_SCRUBBABLE)
			{
				StateListDrawable drawable = new StateListDrawable();
				
				BaseAsset downAsset = ((WidgetScrubbable)widget).getScrubber().getDownAsset();
				if(downAsset instanceof AssetBitmapFile)
				{
					AssetBitmapFile assetDownBitmapFile=(AssetBitmapFile)downAsset;
					Log.v(TAG,"URL: " + assetDownBitmapFile.getUrl());
					mPressedBitmap = clipBitmap(bitmap, assetDownBitmapFile);
					if(mPressedBitmap!=null)
					{	
						mPressedBitmap=Bitmap.createScaledBitmap(mPressedBitmap, Utils.convertSizeToDeviceDependent(mPressedBitmap.getWidth(), mContext), Utils.convertSizeToDeviceDependent(mPressedBitmap.getHeight(), mContext), true);
						drawable.addState(new int[]{ android.R.attr.state_pressed }, new BitmapDrawable(mContext.getResources(), mPressedBitmap));
					}
				}
				
				// Unlike the down and disabled assets, the up asset is cast without a type check,
				// so a scrubbable widget's up asset must be an AssetBitmapFile.
				AssetBitmapFile assetUpBitmapFile=(AssetBitmapFile)((WidgetScrubbable)widget).getScrubber().getUpAsset();
				mEnabledBitmap = clipBitmap(bitmap, assetUpBitmapFile);
				if(mEnabledBitmap!=null)
				{	
					mEnabledBitmap=Bitmap.createScaledBitmap(mEnabledBitmap, Utils.convertSizeToDeviceDependent(mEnabledBitmap.getWidth(), mContext), Utils.convertSizeToDeviceDependent(mEnabledBitmap.getHeight(), mContext), true);
					drawable.addState(new int[]{ android.R.attr.state_enabled }, new BitmapDrawable(mContext.getResources(), mEnabledBitmap));
				}
			
				BaseAsset disabledAsset = ((WidgetScrubbable)widget).getScrubber().getDisabledAsset();
				if(disabledAsset instanceof AssetBitmapFile)
				{
					AssetBitmapFile assetDisabledBitmapFile=(AssetBitmapFile)disabledAsset;
					mDisabledBitmap = clipBitmap(bitmap, assetDisabledBitmapFile);
					if(mDisabledBitmap!=null)
					{	
						mDisabledBitmap=Bitmap.createScaledBitmap(mDisabledBitmap, Utils.convertSizeToDeviceDependent(mDisabledBitmap.getWidth(), mContext), Utils.convertSizeToDeviceDependent(mDisabledBitmap.getHeight(), mContext), true);
						drawable.addState(new int[]{ -android.R.attr.state_enabled }, new BitmapDrawable(mContext.getResources(), mDisabledBitmap));
					}
				}
				
				((SeekBar)view).setThumb(drawable);
			}
			else if(widget.getType() == Widget.WIDGET_TYPE.WIDGET || widget.getType() == Widget.WIDGET_TYPE.LABEL || widget.getType() == Widget.WIDGET_TYPE.BORDER)
			{
				// The background asset is cast without a check, and the clip is used at its own
				// size rather than being device-scaled like the other paths.
				AssetBitmapFile assetBitmapFile = (AssetBitmapFile)widget.getBackgroundAsset();
				mBackgroundBitmap = clipBitmap(bitmap, assetBitmapFile);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), mBackgroundBitmap);
				if(Build.VERSION.SDK_INT >= 16)
				{
					view.setBackground(bitmapDrawable);
				}
				else
				{
					view.setBackgroundDrawable(bitmapDrawable);
				}
				view.setVisibility(View.VISIBLE);
			}
		}
	}
}
