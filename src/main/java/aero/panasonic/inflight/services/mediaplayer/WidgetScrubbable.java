/*
 * Builds the look of a SeekBar-based widget from assets: a track layer from a colour or gradient,
 * a progress layer clipped from the left, and a thumb. The thumb's pressed, enabled and disabled
 * drawables come from colour, gradient, URL bitmap or base64 assets. The outer class styles the
 * track and progress and delegates the thumb to the nested ThumbDrawableUpdater, which shares its
 * Context, main-looper Handler and ImageLoader. Assets, sizes and the helper's settings must be
 * set before setViewProperties, which reads them once. Bitmap loaders post back to the helper,
 * which reapplies the thumb on the main thread.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.DeviceInfo;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.Utils;
import com.android.volley.toolbox.ImageLoader;

import android.content.Context;
import android.graphics.CornerPathEffect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

abstract class WidgetScrubbable extends Widget {

    /**
     * Log tag shared with the bitmap loaders.
     */
    static final String TAG = "WidgetScrubbable";
    private Context mContext;
    private SeekBar seekBar;
    private BaseAsset progressAsset;
    private BaseAsset trackAsset;
    private String trackHeight;
    /**
     * Handler on the main looper; posted loaders and thumb refreshes run through it on the UI
     * thread.
     */
    private Handler mHandler;
    private ThumbDrawableUpdater thumbHelper;

    public WidgetScrubbable(final Context context, final ImageLoader imageLoader) {
        super(context, imageLoader);
        mContext = context;
        this.imageLoader = imageLoader;
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        if (thumbHelper == null) {
            // Built once per widget here, so its setters can be reached through getThumbHelper
            // before setViewProperties runs.
            thumbHelper = new ThumbDrawableUpdater(mContext, mHandler, imageLoader);
        }
    }

    final ThumbDrawableUpdater getThumbHelper() {
        return thumbHelper;
    }

    final void setProgressAsset(final BaseAsset progressAsset) {
        this.progressAsset = progressAsset;
    }

    final void setTrackAsset(final BaseAsset trackAsset) {
        this.trackAsset = trackAsset;
    }

    /**
     * trackHeight is parsed with Integer.parseInt when the track is a colour or gradient, so it
     * must be an integer string. The parsed value is converted to device pixels.
     */
    final void setTrackHeight(final String trackHeight) {
        this.trackHeight = trackHeight;
    }

    /**
     * Casts the view to SeekBar, lets the thumb helper set up the thumb, then builds the track
     * and, when both exist, a combined track-plus-progress drawable. setProgressDrawable is called
     * only when the track asset is an AssetColor or AssetGradient and the progress asset is an
     * AssetColor.
     */
    @Override
    protected View setViewProperties(final View view) {
        super.setViewProperties(view);

        seekBar = (SeekBar) view;
        // On Lollipop and later the split track is turned off, so the track is drawn continuously
        // under the thumb rather than split around it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBar.setSplitTrack(false);
        }

        // The helper may post bitmap loads, and those finish after this method returns.
        View viewUpdated = thumbHelper.setViewProperties(view);

        Drawable trackDrawable = null;
        // Colour track: a solid rectangle whose corners are rounded by a CornerPathEffect using
        // getOffsetX as the radius in raw pixels. The progress layer below converts its radius to
        // device pixels instead.
        if (trackAsset instanceof AssetColor) {
            RectShape shape = new RectShape();
            trackDrawable = new ShapeDrawable(shape);
            ((ShapeDrawable) trackDrawable).getPaint().
                    setColor(((AssetColor) trackAsset).getRgbColor());

            ((ShapeDrawable) trackDrawable).getPaint().setPathEffect(
                    new CornerPathEffect(((AssetColor) trackAsset).getOffsetX()));

            ((ShapeDrawable) trackDrawable).setIntrinsicHeight(Utils.
                    convertSizeToDeviceDependent(Integer.parseInt(trackHeight), mContext));

        } else if (trackAsset instanceof AssetGradient) {
            // Gradient track: a solid layer in the first colour sits under a top-to-bottom
            // gradient of all colours, and both are trackHeight tall. The colour list must hold at
            // least one entry, since get(0) is read.
            RectShape shape = new RectShape();
            Drawable trackDrawable1 = new ShapeDrawable(shape);
            ((ShapeDrawable) trackDrawable1).getPaint().
                    setColor(((AssetGradient) trackAsset).getColorInts().get(0));

            ((ShapeDrawable) trackDrawable1).setIntrinsicHeight(Utils.
                    convertSizeToDeviceDependent(Integer.parseInt(trackHeight), mContext));

            // There are at least two color slots. With one color the second slot stays 0.
            int colors[] = new int[Math.max(2, ((AssetGradient) trackAsset).getColorInts().size())];
            float corousalCrnrRadius[] = null;
            for (int i = 0; i < ((AssetGradient) trackAsset).getColorInts().size(); i++) {
                colors[i] = ((AssetGradient) trackAsset).getColorInts().get(i);
            }
            Drawable trackDrawable2 = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, colors);
            ((GradientDrawable) trackDrawable2).setShape(GradientDrawable.RECTANGLE);
            ((GradientDrawable) trackDrawable2).setGradientType(
                    ((AssetGradient) trackAsset).getDirection());

            // The stops list is read as corner radii, and only the first one is used.
            if (((AssetGradient) trackAsset).getStops() != null && !((AssetGradient) trackAsset).getStops().isEmpty()) {
                corousalCrnrRadius = new float[((AssetGradient) trackAsset).getStops().size()];
                for (int i = 0; i < ((AssetGradient) trackAsset).getStops().size(); i++) {
                    corousalCrnrRadius[i] = ((AssetGradient) trackAsset).getStops().get(i);
                }
                ((GradientDrawable) trackDrawable2).setCornerRadius(
                        Utils.convertSizeToDeviceDependent((int) corousalCrnrRadius[0], mContext));
            }

            // LayerDrawable draws in array order, so the gradient is painted over the solid
            // trackDrawable1.
            Drawable[] layers = new Drawable[]{trackDrawable1, trackDrawable2};
            trackDrawable = new LayerDrawable(layers);
        }

        Drawable progressDraw = null;
        // Only a colour progress asset is handled; any other type leaves progressDraw null and
        // skips the progress drawable.
        if (progressAsset instanceof AssetColor) {
            RectShape shape1 = new RectShape();
            progressDraw = new ShapeDrawable(shape1);
            ((ShapeDrawable) progressDraw).getPaint().
                    setColor(((AssetColor) progressAsset).getRgbColor());

            ((ShapeDrawable) progressDraw).getPaint().setPathEffect(new CornerPathEffect(
                    Utils.convertSizeToDeviceDependent(
                            ((AssetColor) progressAsset).getOffsetX(), mContext)));
        }

        if (progressDraw != null && trackDrawable != null) {

            // ClipDrawable reveals the progress colour from the left edge in proportion to its
            // level, from 0 for none to 10000 for all.
            Drawable clip = new ClipDrawable(progressDraw, Gravity.LEFT,
                    ClipDrawable.HORIZONTAL);

            // The inset around the track depends on screen density and platform level. Example:
            // 480 dpi (DENSITY_XXHIGH) on Lollipop or later falls in the XXHDPI range and gives
            // 20; the same density before Lollipop gives 8.
            int densityDpi = DeviceInfo.getDisplayMetrics(mContext).densityDpi;
            int padding = 0;
            if (densityDpi >= DisplayMetrics.DENSITY_LOW &&
                    densityDpi < DisplayMetrics.DENSITY_MEDIUM) {
                Log.v(TAG, "LOW - MEDIUM");
                padding = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 1 : 10);

            } else if (densityDpi >= DisplayMetrics.DENSITY_MEDIUM &&
                    densityDpi < DisplayMetrics.DENSITY_HIGH) {
                Log.v(TAG, "MEDIUM - HIGH");
                padding = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 1 : 10);

            } else if (densityDpi >= DisplayMetrics.DENSITY_HIGH &&
                    densityDpi < DisplayMetrics.DENSITY_XHIGH) {
                Log.v(TAG, "HIGH - XHDPI");
                padding = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 1 : 10);

            } else if (densityDpi >= DisplayMetrics.DENSITY_XHIGH &&
                    densityDpi < DisplayMetrics.DENSITY_XXHIGH) {
                Log.v(TAG, "XHDPI - XXHDPI");
                padding = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 8 : 20);

            } else if (densityDpi >= DisplayMetrics.DENSITY_XXHIGH &&
                    densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
                Log.v(TAG, "XXHDPI - XXXHDPI");
                padding = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 8 : 20);

            } else if (densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
                Log.v(TAG, "default");
                padding = 1;

            } else {
                Log.v(TAG, "XXXHDPI and more");
                padding = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 8 : 20);
            }

            // InsetDrawable with one value insets the track by padding raw pixels on all four
            // sides, so the track is smaller than the progress layer. The clip layer is drawn last
            // and paints over the track.
            Drawable layers[] = new Drawable[]{new InsetDrawable(trackDrawable, padding), clip};

            Drawable elapsedLayer = new LayerDrawable(layers);
            ((SeekBar) viewUpdated).setProgressDrawable(elapsedLayer);
        }

        return viewUpdated;
    }

    /**
     * Builds and applies the SeekBar thumb as a StateListDrawable with up to three states: 0 is
     * pressed (downAsset), 1 is enabled (upAsset) and 2 is disabled (disabledAsset). Colour and
     * gradient assets become drawables at once. URL and base64 assets are loaded by posted
     * loaders, which write the package-private drawable fields and call updateDrawable. Each
     * updateDrawable call posts this object, and its run sets the thumb and the padding.
     */
    static final class ThumbDrawableUpdater implements Runnable {

        private BaseAsset upAsset;
        private BaseAsset disabledAsset;
        private BaseAsset downAsset;
        ImageLoader imageLoader;
        private SeekBar seekBar;
        private StateListDrawable mThumbStates;
        /**
         * Thumb size as integer strings, parsed by createColorDrawable and UrlBitmapLoader. They
         * must be set before setViewProperties when colour or URL assets are used.
         */
        String height;
        String width;
        /**
         * Last bitmap from UrlBitmapLoader, which updateDrawable uses as a wildcard fallback.
         */
        Drawable loadedDrawable;
        Drawable upDrawable;
        Drawable downDrawable;
        Drawable disabledDrawable;
        Context mContext;
        private Handler mHandler;

        public ThumbDrawableUpdater(Context context, Handler handler, ImageLoader imageLoader) {

            mContext = context;
            mHandler = handler;
            this.imageLoader = imageLoader;
            if (mThumbStates == null) {
                mThumbStates = new StateListDrawable();
            }
        }

        /**
         * States are handled in the order disabled, down, up, so drawables built at once are added
         * to mThumbStates in that order. StateListDrawable picks the first added state that
         * matches the view's state.
         */
        final View setViewProperties(final View view) {

            seekBar = (SeekBar) view;
            seekBar.setThumbOffset(0);

            if (disabledAsset != null) {
                if (disabledAsset instanceof AssetBitmapFile) {
                    Log.e(WidgetScrubbable.TAG, "diasbled asset is bitmap");
                    AssetBitmapFile bitmap = (AssetBitmapFile) disabledAsset;
                    mHandler.post(new UrlBitmapLoader(this, bitmap, 2));
                } else if (disabledAsset instanceof Base64Asset) {
                    Log.e(WidgetScrubbable.TAG, "diasbled asset is base64");
                    Base64Asset base64Asset = (Base64Asset) disabledAsset;
                    mHandler.post(new Base64BitmapLoader(this,
                            base64Asset, 2));
                } else if (disabledAsset instanceof AssetColor) {
                    Log.e(WidgetScrubbable.TAG, "diasbled asset is color");
                    disabledDrawable = createColorDrawable(disabledAsset);
                } else if (disabledAsset instanceof AssetGradient) {
                    Log.e(WidgetScrubbable.TAG, "diasbled asset is gradient");
                    disabledDrawable = createGradientDrawable(disabledAsset);
                }
                // For posted loaders this call runs before the image exists. It adds the state
                // only if an earlier load already set that drawable, or otherwise the wildcard
                // fallback, and it still posts a thumb refresh.
                updateDrawable(2);
            }

            if (downAsset != null) {
                if (downAsset instanceof AssetBitmapFile) {
                    Log.e(WidgetScrubbable.TAG, "down asset is bitmap");
                    AssetBitmapFile bitmap = (AssetBitmapFile) downAsset;
                    mHandler.post(new UrlBitmapLoader(this, bitmap, 0));
                } else if (downAsset instanceof Base64Asset) {
                    Log.e(WidgetScrubbable.TAG, "down asset is base64");
                    Base64Asset base64Asset = (Base64Asset) downAsset;
                    mHandler.post(new Base64BitmapLoader(this,
                            base64Asset, 0));
                } else if (downAsset instanceof AssetColor) {
                    Log.e(WidgetScrubbable.TAG, "down asset is color");
                    downDrawable = createColorDrawable(downAsset);
                } else if (downAsset instanceof AssetGradient) {
                    Log.e(WidgetScrubbable.TAG, "down asset is gradient");
                    downDrawable = createGradientDrawable(downAsset);
                }
                updateDrawable(0);
            }

            if (upAsset != null) {
                if (upAsset instanceof AssetBitmapFile) {
                    Log.e(WidgetScrubbable.TAG, "upasset asset is bitmap");
                    AssetBitmapFile upAssetBitmap = (AssetBitmapFile) upAsset;
                    mHandler.post(new UrlBitmapLoader(this, upAssetBitmap, 1));
                } else if (upAsset instanceof Base64Asset) {
                    Log.e(WidgetScrubbable.TAG, "upasset asset is base64");
                    Base64Asset base64Asset = (Base64Asset) upAsset;
                    mHandler.post(new Base64BitmapLoader(this,
                            base64Asset, 1));
                } else if (upAsset instanceof AssetColor) {
                    Log.e(WidgetScrubbable.TAG, "upasset asset is color");
                    upDrawable = createColorDrawable(upAsset);
                } else if (upAsset instanceof AssetGradient) {
                    Log.e(WidgetScrubbable.TAG, "upasset asset is gradient");
                    upDrawable = createGradientDrawable(upAsset);
                }
                updateDrawable(1);
            }

            return seekBar;
        }

        final BaseAsset getDisabledAsset() {
            return disabledAsset;
        }

        final void setDisabledAsset(final BaseAsset disabledAsset) {
            this.disabledAsset = disabledAsset;
        }

        final BaseAsset getDownAsset() {
            return downAsset;
        }

        final void setDownAsset(final BaseAsset downAsset) {
            this.downAsset = downAsset;
        }

        final void setHeight(final String height) {
            this.height = height;
        }

        final BaseAsset getUpAsset() {
            return upAsset;
        }

        final void setUpAsset(final BaseAsset upAsset) {
            this.upAsset = upAsset;
        }

        public final void setWidth(String width) {
            this.width = width;
        }

        /**
         * Adds the drawable for state 0, 1 or 2 to mThumbStates, or adds loadedDrawable for every
         * state when that drawable is null. Nothing is added when mContext is null, but the
         * refresh is still posted. Entries are appended, and an earlier matching entry wins over a
         * later one.
         */
        final void updateDrawable(int fromChild) {

            if(mContext!=null) {
            Log.v(TAG, "updateDrawable: " + fromChild + ", pressed: " + downDrawable +
                    ", enabled: " + upDrawable + ", disabled: " + disabledDrawable);
            if (fromChild == 0 && downDrawable != null) {
                mThumbStates.addState(new int[]
                        {android.R.attr.state_pressed}, downDrawable);
            } else if (fromChild == 1 && upDrawable != null) {
                mThumbStates.addState(new int[]{android.R.attr.state_enabled}, upDrawable);

            } else if (fromChild == 2 && disabledDrawable != null) {
                // The negated attribute matches only when the view is not enabled.
                mThumbStates.addState(    new int[]{-android.R.attr.state_enabled}, disabledDrawable);

            } else if (loadedDrawable != null) {
                // WILD_CARD matches every state, so entries added after it are never chosen.
                mThumbStates.addState(   StateSet.WILD_CARD, loadedDrawable);
            }
            }

            if(mThumbStates != null){
                // The refresh runs on the Handler's looper, which is the main thread here, where
                // setThumb touches the view.
                mHandler.post(this);
            }
        }

        /**
         * Same color slots as the track gradient. The first stop becomes the corner radius in
         * raw pixels, without the device conversion used for the track.
         */
        private static Drawable createGradientDrawable(final BaseAsset trackAsset) {

            int colors[] = new int[Math.max(2, ((AssetGradient) trackAsset).getColorInts().size())];
            float corousalCrnrRadius[] = null;
            for (int i = 0; i < ((AssetGradient) trackAsset).getColorInts().size(); i++) {
                colors[i] = ((AssetGradient) trackAsset).getColorInts().get(i);
            }
            Drawable progressDraw = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, colors);
            ((GradientDrawable) progressDraw).setGradientType(
                    ((AssetGradient) trackAsset).getDirection());

            if (((AssetGradient) trackAsset).getStops() != null && !((AssetGradient) trackAsset).getStops().isEmpty()) {
                corousalCrnrRadius = new float[((AssetGradient) trackAsset).getStops().size()];
                for (int i = 0; i < ((AssetGradient) trackAsset).getStops().size(); i++) {
                    corousalCrnrRadius[i] = ((AssetGradient) trackAsset).getStops().get(i);
                }
                ((GradientDrawable) progressDraw).setCornerRadius(corousalCrnrRadius[0]);
            }

            return progressDraw;
        }

        /**
         * Builds a solid thumb shape: an oval with a CornerPathEffect when getOffsetX is positive,
         * otherwise a rectangle. Intrinsic size comes first from the updater's width and height,
         * and the asset's own width or height overrides it when positive. Example: updater width
         * "30" and asset width 40 give an intrinsic width of 40 converted to device pixels.
         */
        private ShapeDrawable createColorDrawable(final BaseAsset trackAsset) {

            ShapeDrawable mDrawableControlColored;
            if (((AssetColor) trackAsset).getOffsetX() > 0) {
                OvalShape ovalShape = new OvalShape();
                mDrawableControlColored = new ShapeDrawable(ovalShape);
            } else {
                RectShape rectShape = new RectShape();
                mDrawableControlColored = new ShapeDrawable(rectShape);
            }

            mDrawableControlColored.getPaint().setColor(((AssetColor) trackAsset).getColor());
            Log.v(TAG, "Width: " + width + ", Height : " + height);
            // Both strings must parse as integers, even when the asset's own sizes override them
            // below.
            if (Integer.parseInt(width) > 0) {
                mDrawableControlColored.setIntrinsicWidth(
                        Utils.convertSizeToDeviceDependent(Integer.parseInt(width                 ),
                                mContext));
            }

            if (Integer.parseInt(height) > 0) {
                mDrawableControlColored.setIntrinsicHeight(
                        Utils.convertSizeToDeviceDependent(Integer.parseInt(height),
                                mContext));
            }

            if (((AssetColor) trackAsset).getOffsetX() > 0) {
                mDrawableControlColored.getPaint().setPathEffect(new CornerPathEffect(
                        Utils.convertSizeToDeviceDependent(
                                ((AssetColor) trackAsset).getOffsetX(), mContext)));
            }

            if (((AssetColor) trackAsset).getWidth() > 0) {
            mDrawableControlColored.setIntrinsicWidth(
                    Utils.convertSizeToDeviceDependent(((AssetColor) trackAsset).getWidth(),
                            mContext));
            }

            if (((AssetColor) trackAsset).getHeight() > 0) {
                mDrawableControlColored.setIntrinsicHeight(
                        Utils.convertSizeToDeviceDependent(((AssetColor) trackAsset).getHeight(),
                                mContext));
            }
            return mDrawableControlColored;
        }

        /**
         * Does nothing until setViewProperties has stored the SeekBar. Each post from
         * updateDrawable sets the same StateListDrawable instance as the thumb.
         */
        @Override
        public final void run() {
            Log.v(TAG, "setImageDrawable: " + seekBar + ", states: " + mThumbStates);
            if (seekBar != null) {
                seekBar.setThumb(mThumbStates);
                // Left and right padding are each half the thumb's intrinsic width. A 40 by 40
                // thumb gives 20 on each side. Top and bottom padding
                // are kept.
                seekBar.setPadding(mThumbStates.getIntrinsicWidth() / 2, seekBar.getPaddingTop(),
                        mThumbStates.getIntrinsicWidth() / 2, seekBar.getPaddingBottom());
            }
        }
    }
}
