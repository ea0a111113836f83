/*
 * Gives a widget separate pressed, enabled and disabled images and shows them on its view. A
 * ClickStates object, obtained from getClickStates, accepts one asset per state. Each setter turns
 * its asset into a Drawable and stores it in the matching slot field. Colors and gradients are
 * converted at once, while bitmap URLs and Base64 data go through a task posted to the main
 * thread. Every store ends in updateDrawable, which rebuilds the StateListDrawable and calls
 * applyBackground to post the view update to the main thread; nothing reaches the view until
 * setViewProperties has recorded it.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.Utils;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.CornerPathEffect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;

abstract class WidgetClickable extends Widget
{
    static String TAG = "WidgetClickable";

    /**
     * One Handler on the main looper, shared by all instances and created by the first
     * constructor; image loads and view updates are posted through it, so they run in posting
     * order on the UI thread.
     */
    private static Handler mHandler;
    /**
     * Drawables for the pressed (slot 0), enabled (slot 1) and disabled (slot 2) states; each
     * stays null until its asset has been turned into a drawable.
     */
    protected Drawable downDrawable;
    protected Drawable upDrawable;
    protected Drawable disabledDrawable;
    /**
     * Rebuilt from the three slot drawables by updateDrawable and shown whenever a ClickStates
     * object exists.
     */
    protected StateListDrawable stateDrawable;
    /**
     * Created lazily by getClickStates; while it is null, applyBackground shows loadedDrawable
     * instead of the state list.
     */
    private ClickStates clickStates;
    /**
     * The view given to setViewProperties; applyBackground skips its update while this is null.
     */
    private View view;

    /**
     * The most recent bitmap-based drawable from either getImageResources overload, whatever its
     * slot; color and gradient assets never set it.
     */
    protected Drawable loadedDrawable;

    // Constructor
    public WidgetClickable(Context context, ImageLoader imageLoader)
    {
        super(context, imageLoader);

        // Keeps the application context rather than the one passed in, so the widget holds no
        // reference to a shorter-lived context.
        mContext = context.getApplicationContext();
        this.imageLoader = imageLoader;

        if (stateDrawable == null)
            stateDrawable = new StateListDrawable();

        // Only the first instance creates the handler; later instances reuse it.
        if(mHandler == null)
            mHandler = new Handler(Looper.getMainLooper());

    }

    @Override
    protected View setViewProperties(View view)
    {
        super.setViewProperties(view);

        // Recorded before applyBackground runs, so the update it posts and every later one target
        // this view.
        this.view = view;

        applyBackground();
        return view;
    }

    /**
     * Applies the background to the view on the main loop.
     */
    final void applyBackground()
    {
        Log.v(TAG, "setImageDrawable: " + this.view + ", States: " + clickStates);
        if (this.view != null)
        {
            WidgetClickable widget = this;
            // Posting keeps the view change on the UI thread whichever thread calls this, and
            // orders it after any image tasks posted earlier.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // An ImageButton takes the drawable as its image and has its background
                    // cleared; any other view takes it as its background.
                    if (widget.view instanceof ImageButton)
                    {
                        Log.v(TAG, "setImageDrawable: ImageButton: ");

                        if (clickStates != null)
                            ((ImageButton) widget.view).setImageDrawable(stateDrawable);
                        else
                            ((ImageButton) widget.view).setImageDrawable(loadedDrawable);

                        // setBackground exists only from API 16 (Jelly Bean); older releases go
                        // through setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            widget.view.setBackground(null);
                        else
                            widget.view.setBackgroundDrawable(null);
                    }

                    else
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            if (clickStates != null)
                                widget.view.setBackground(stateDrawable);
                            else
                                widget.view.setBackground(loadedDrawable);
                        }
                        else
                        {
                            // On releases before API 16 the state list is set even when no
                            // ClickStates exists.
                            widget.view.setBackgroundDrawable(stateDrawable);
                        }
                    }
                }
            });
        }
    }

    public ClickStates getClickStates()
    {
        // Creating the ClickStates here also switches applyBackground to the state list from its
        // next run on.
        if (clickStates == null)
            clickStates = new ClickStates();

        return clickStates;
    }

    /**
     * Fetches the image at the asset's URL, crops and scales it, and stores it in the given slot
     * (0 pressed, 1 enabled, 2 disabled). The request is posted because Volley's ImageLoader.get
     * must be called on the main thread, and its listener is then called there too.
     */
    protected void getImageResources(AssetBitmapFile asset, int slot)
    {

        final AssetBitmapFile bitmapAsset = asset;
        final int imageStateSlot = slot;

        mHandler.post(new Runnable(){

            @Override
            public void run()
            {
                imageLoader.get(bitmapAsset.getUrl(), new ImageLoader.ImageListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // A failed load only logs; the slot keeps its earlier drawable and the
                        // view is not updated.
                        Log.e(TAG, "onErrorResponse: " + error.getMessage());
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b)
                    {
                        Log.v(TAG, "imageContainer: " + imageContainer);
                        Log.v(TAG, "imageContainer requesturl: " + imageContainer.getRequestUrl());

                        Bitmap bitmap = imageContainer.getBitmap();

                        Log.v(TAG, "Bitmap: " + bitmap);

                        // Volley can call onResponse at once with a null bitmap when the image is
                        // not cached yet, then again once it arrives; only a call carrying the
                        // bitmap gets past this check.
                        if (bitmap != null)
                        {
                            Bitmap adjustedBitmap = bitmap;

                            // Cropping happens only when both clip sizes are positive. A clip that
                            // fails the bounds check below also keeps the whole bitmap.
                            if (bitmapAsset.getClipWidth() > 0 && bitmapAsset.getClipHeight() >0)
                            {
                                // Example: a 200x100 bitmap with clip left 50, top 0, width 100,
                                // height 100 passes (150 <= 200, 100 <= 100) and becomes the
                                // 100x100 region starting at x 50.
                                if (bitmapAsset.getClipWidth() + bitmapAsset.getClipLeft() <= bitmap.getWidth()
                                    && bitmapAsset.getClipHeight() + bitmapAsset.getClipTop() <= bitmap.getHeight())
                                {
                                    adjustedBitmap = Bitmap.createBitmap(bitmap, bitmapAsset.getClipLeft(), bitmapAsset.getClipTop(), bitmapAsset.getClipWidth(), bitmapAsset.getClipHeight());
                                }
                            }

                            if(adjustedBitmap != null && mContext != null)
                            {
                                // A positive widget size wins, otherwise the cropped bitmap's size
                                // is kept; both are passed through
                                // Utils.convertSizeToDeviceDependent, so with widget width 0 and a
                                // 100-wide crop the target width is that method's result for 100.
                                int width = getWidth() > 0 ? getWidth() : adjustedBitmap.getWidth();
                                int height = getHeight() > 0 ? getHeight() : adjustedBitmap.getHeight();

                                adjustedBitmap = Bitmap.createScaledBitmap(adjustedBitmap, Utils.convertSizeToDeviceDependent(width, mContext), Utils.convertSizeToDeviceDependent(height, mContext), true);
                            }

                            loadedDrawable = new BitmapDrawable(mContext.getResources(), adjustedBitmap);

                            Log.v(TAG, "Bitmap drawable: " + loadedDrawable);

                            // A slot outside 0 to 2 fills no state field, but it still sets
                            // loadedDrawable and refreshes the view.
                            if (imageStateSlot == 0)
                                downDrawable = loadedDrawable;
                            else if (imageStateSlot == 1)
                                upDrawable = loadedDrawable;
                            else if (imageStateSlot == 2)
                                disabledDrawable = loadedDrawable;

                            updateDrawable(imageStateSlot);
                        }
                    }
                });

            }
        });

    }

    /**
     * Works like the URL overload, but decodes the image from the asset's Base64 text on the main
     * thread and applies no crop or scale, so the bitmap keeps its decoded size.
     */
    protected void getImageResources(Base64Asset asset, int slot)
    {

        final Base64Asset base64Asset = asset;
        final int imageStateSlot = slot;

        mHandler.post(new Runnable(){

            @Override
            public void run()
            {

                byte[] decodedString = Base64.decode(base64Asset.getBase64Data(), Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not a decodable image, which
                // skips the update below.
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                Log.v(TAG, "Bitmap: " + bitmap);

                if (bitmap != null)
                {
                    loadedDrawable = new BitmapDrawable(mContext.getResources(), bitmap);

                    if (imageStateSlot == 0)
                        downDrawable = loadedDrawable;
                    else if (imageStateSlot == 1)
                        upDrawable = loadedDrawable;
                    else if (imageStateSlot == 2)
                        disabledDrawable = loadedDrawable;

                    updateDrawable(imageStateSlot);
                }
            }
        });

    }

    /**
     * A StateListDrawable uses the first entry that matches, in the order entries were added. A
     * pressed button is also enabled, so the list is rebuilt with slot 0 first, then slots 1 and
     * 2, each using its current drawable. The background is reapplied even when nothing is added.
     */
    protected void updateDrawable(int slot)
    {
        // Without a context the previous state list is kept, and applyBackground shows it again.
        if (mContext != null)
        {
            stateDrawable = new StateListDrawable();

            if (downDrawable!= null)
            {
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, downDrawable);
            }

            if (upDrawable!= null)
            {
                stateDrawable.addState(new int[]{android.R.attr.state_enabled}, upDrawable);
            }

            if (disabledDrawable!= null)
            {
                stateDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
            }
        }


        applyBackground();
    }

    /**
     * Holds the asset chosen for each state of its enclosing widget. Each setter stores the asset
     * and, when it is not null, builds the drawable for its slot by asset type. Bitmap files and
     * Base64 images are loaded through getImageResources, colors become a rectangle ShapeDrawable
     * and gradients a GradientDrawable. A null asset, or one of any other type, is stored but
     * leaves the slot's current drawable in place.
     */
    public class ClickStates
    {
        private WidgetClickable owner;

        private BaseAsset upAsset;
        private BaseAsset downAsset;
        private BaseAsset disabledAsset;

        public ClickStates()
        {
            // An inner, non-static class, so each ClickStates is bound to the widget that created
            // it and writes that widget's slot fields.
            owner = WidgetClickable.this;
        }

        public BaseAsset getDisabledAsset()
        {
            return disabledAsset;
        }

        public void setDisabledAsset(BaseAsset asset)
        {
            disabledAsset = asset;

            if (disabledAsset != null)
            {
                if (disabledAsset instanceof AssetBitmapFile)
                {
                    owner.getImageResources((AssetBitmapFile) disabledAsset, 2);
                }

                else if (disabledAsset instanceof Base64Asset)
                {
                    owner.getImageResources((Base64Asset) disabledAsset, 2);
                }

                else if (disabledAsset instanceof AssetColor)
                {
                    // Rectangle filled with the asset color; each of the size and corner settings
                    // below is applied only when its value is above 0.
                    ShapeDrawable sd = new ShapeDrawable(new RectShape());
                    sd.getPaint().setColor(((AssetColor) asset).getColor());

                    // The corner radius is offsetX converted with
                    // Utils.convertSizeToDeviceDependent and set as a CornerPathEffect on the
                    // paint.
                    if (((AssetColor) asset).getOffsetX() > 0)
                        sd.getPaint().setPathEffect(new CornerPathEffect(Utils.convertSizeToDeviceDependent(((AssetColor) asset).getOffsetX(), owner.mContext)));

                    // Intrinsic width and height, converted the same way, give the drawable a
                    // preferred size.
                    if (((AssetColor) asset).getWidth() > 0)
                        sd.setIntrinsicWidth(Utils.convertSizeToDeviceDependent(((AssetColor) asset).getWidth(), owner.mContext));

                    if (((AssetColor) asset).getHeight() > 0)
                        sd.setIntrinsicHeight(Utils.convertSizeToDeviceDependent(((AssetColor) asset).getHeight(), owner.mContext));

                    owner.disabledDrawable = sd;
                    owner.updateDrawable(2);
                }

                else if (disabledAsset instanceof AssetGradient)
                {
                    // There are at least two color slots. A list with a single color leaves the
                    // second slot at 0.
                    int[] colors_temp = new int[Math.max(2, ((AssetGradient) asset).getColorInts().size())];
                    for(int i = 0; i < ((AssetGradient) asset).getColorInts().size(); i++)
                    {
                        colors_temp[i] = ((AssetGradient) asset).getColorInts().get(i);
                    }
                    // Colors run top to bottom; getDirection is used as the GradientDrawable
                    // gradient type.
                    GradientDrawable gd = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM,colors_temp);
                    gd.setGradientType(((AssetGradient) asset).getDirection());
                    // Every stop is copied, but only the first is used, as the corner radius in
                    // pixels without conversion.
                    if (((AssetGradient) asset).getStops() != null && !((AssetGradient) asset).getStops().isEmpty())
                    {
                        float[] stops_temp = new float[((AssetGradient) asset).getStops().size()];
                        for(int j=0;j<((AssetGradient) asset).getStops().size();j++)
                        {
                            stops_temp[j] = ((AssetGradient) asset).getStops().get(j);
                        }
                        gd.setCornerRadius(stops_temp[0]);
                    }

                    owner.disabledDrawable = gd;
                    owner.updateDrawable(2);
                }
            }
        }

        public BaseAsset getDownAsset()
        {
            return downAsset;
        }

        public void setDownAsset(BaseAsset asset)
        {
            // Follows the same rules as setDisabledAsset but fills slot 0, which updateDrawable
            // adds first to the state list so a pressed view shows it.
            downAsset = asset;

            if (downAsset != null)
            {
                if (downAsset instanceof AssetBitmapFile)
                {
                    owner.getImageResources((AssetBitmapFile) downAsset, 0);

                }

                else if (downAsset instanceof Base64Asset)
                {
                    owner.getImageResources((Base64Asset) downAsset, 0);
                }

                else if (downAsset instanceof AssetColor)
                {
                    ShapeDrawable sd = new ShapeDrawable(new RectShape());
                    sd.getPaint().setColor(((AssetColor) asset).getColor());

                    if (((AssetColor) asset).getOffsetX() > 0)
                        sd.getPaint().setPathEffect(new CornerPathEffect(Utils.convertSizeToDeviceDependent(((AssetColor) asset).getOffsetX(), owner.mContext)));

                    if (((AssetColor) asset).getWidth() > 0)
                        sd.setIntrinsicWidth(Utils.convertSizeToDeviceDependent(((AssetColor) asset).getWidth(), owner.mContext));

                    if (((AssetColor) asset).getHeight() > 0)
                        sd.setIntrinsicHeight(Utils.convertSizeToDeviceDependent(((AssetColor) asset).getHeight(), owner.mContext));

                    owner.downDrawable = sd;

                    owner.updateDrawable(0);
                }

                else if (downAsset instanceof AssetGradient)
                {
                    // Same two-color minimum as the disabled gradient; with three colors [A, B, C]
                    // the array holds exactly those three.
                    int[] colors_temp = new int[Math.max(2, ((AssetGradient) asset).getColorInts().size())];
                    for(int i = 0; i < ((AssetGradient) asset).getColorInts().size(); i++)
                    {
                        colors_temp[i] = ((AssetGradient) asset).getColorInts().get(i);
                    }
                    GradientDrawable gd = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM,colors_temp);
                    gd.setGradientType(((AssetGradient) asset).getDirection());
                    if (((AssetGradient) asset).getStops() != null && !((AssetGradient) asset).getStops().isEmpty())
                    {
                        float[] stops_temp = new float[((AssetGradient) asset).getStops().size()];
                        for(int j=0;j<((AssetGradient) asset).getStops().size();j++)
                        {
                            stops_temp[j] = ((AssetGradient) asset).getStops().get(j);
                        }
                        // As in the disabled gradient, only the first stop is used, as the corner
                        // radius.
                        gd.setCornerRadius(stops_temp[0]);
                    }

                    owner.downDrawable = gd;
                    owner.updateDrawable(0);
                }
            }
        }

        public BaseAsset getUpAsset()
        {
            return upAsset;
        }

        public void setUpAsset(BaseAsset asset)
        {
            // Follows the same rules as setDisabledAsset but fills slot 1, the drawable for an
            // enabled view that is not pressed.
            upAsset = asset;

            if (upAsset != null)
            {
                if (upAsset instanceof AssetBitmapFile)
                {
                    owner.getImageResources((AssetBitmapFile) upAsset, 1);
                }

                else if (upAsset instanceof Base64Asset)
                {
                    owner.getImageResources((Base64Asset) upAsset, 1);
                }

                else if (upAsset instanceof AssetColor)
                {
                    ShapeDrawable sd = new ShapeDrawable(new RectShape());
                    sd.getPaint().setColor(((AssetColor) asset).getColor());

                    if (((AssetColor) asset).getOffsetX() > 0)
                        sd.getPaint().setPathEffect(new CornerPathEffect(Utils.convertSizeToDeviceDependent(((AssetColor) asset).getOffsetX(), owner.mContext)));

                    if (((AssetColor) asset).getWidth() > 0)
                        sd.setIntrinsicWidth(Utils.convertSizeToDeviceDependent(((AssetColor) asset).getWidth(), owner.mContext));

                    if (((AssetColor) asset).getHeight() > 0)
                        sd.setIntrinsicHeight(Utils.convertSizeToDeviceDependent(((AssetColor) asset).getHeight(), owner.mContext));

                    owner.upDrawable = sd;
                    owner.updateDrawable(1);
                }

                else if (upAsset instanceof AssetGradient)
                {
                    int[] colors_temp = new int[Math.max(2, ((AssetGradient) asset).getColorInts().size())];
                    for(int i = 0; i < ((AssetGradient) asset).getColorInts().size(); i++)
                    {
                        colors_temp[i] = ((AssetGradient) asset).getColorInts().get(i);
                    }
                    GradientDrawable gd = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM,colors_temp);
                    gd.setGradientType(((AssetGradient) asset).getDirection());
                    if (((AssetGradient) asset).getStops() != null && !((AssetGradient) asset).getStops().isEmpty())
                    {
                        float[] stops_temp = new float[((AssetGradient) asset).getStops().size()];
                        for(int j=0;j<((AssetGradient) asset).getStops().size();j++)
                        {
                            stops_temp[j] = ((AssetGradient) asset).getStops().get(j);
                        }
                        // Only the first stop is used, as the corner radius.
                        gd.setCornerRadius(stops_temp[0]);
                    }

                    owner.upDrawable = gd;
                    owner.updateDrawable(1);
                }
            }
        }
    }
}
