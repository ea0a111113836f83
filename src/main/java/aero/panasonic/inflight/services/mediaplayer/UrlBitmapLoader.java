/*
 * Fetches a bitmap URL through the owner's Volley ImageLoader, crops it to the asset's clip
 * rectangle and scales it to the owner's thumb size. It then stores the result as the owner's
 * drawable for one state and calls updateDrawable. It is posted to the owner's main-looper
 * Handler, and the image arrives later through the listener. State 0 is pressed, 1 is enabled and
 * 2 is disabled.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.Utils;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class UrlBitmapLoader implements Runnable {

    final AssetBitmapFile asset;
    final int state;
    final WidgetScrubbable.ThumbDrawableUpdater owner;

    UrlBitmapLoader(final WidgetScrubbable.ThumbDrawableUpdater owner, AssetBitmapFile asset,
            int state) {
        this.owner = owner;
        this.asset = asset;
        this.state = state;
    }

    @Override
    public final void run() {
        // Keeps a reference to the loader for the anonymous listener, where this means the
        // listener.
        final UrlBitmapLoader self = this;
        // Volley's ImageLoader.get is meant to be called on the main thread. It may call
        // onResponse at once with a cached bitmap or with null, and again when the download
        // completes.
        owner.imageLoader.get(asset.getUrl(), new ImageLoader.ImageListener() {

            @Override
            public final void onErrorResponse(final VolleyError volleyError) {
                Log.e(WidgetScrubbable.TAG, "onErrorResponse: " + volleyError.getMessage());
            }

            @Override
            public final void onResponse(final ImageLoader.ImageContainer imageContainer,
                    final boolean b) {
                Log.v(WidgetScrubbable.TAG, "imageContainer: " + imageContainer);
                Log.v(WidgetScrubbable.TAG,
                        "imageContainer requesturl: " + imageContainer.getRequestUrl());
                Bitmap bitmap = imageContainer.getBitmap();
                Log.v(WidgetScrubbable.TAG, "Bitmap: " + bitmap);
                // The null check skips the immediate callback that Volley makes on a cache miss;
                // the later callback carries the bitmap.
                if (bitmap != null) {
                    bitmap = clipBitmap(asset, bitmap);
                    if (bitmap != null && owner.mContext != null) {
                        // owner.width and owner.height must be integer strings, and 0 or less
                        // keeps the clipped bitmap's own size. Example: width "0" on a
                        // 20-pixel-wide crop gives targetW 20, which is then converted to device
                        // pixels.
                        int targetW = Integer.parseInt(owner.width) > 0
                                ? Integer.parseInt(owner.width) : bitmap.getWidth();
                        int targetH = Integer.parseInt(owner.height) > 0
                                ? Integer.parseInt(owner.height) : bitmap.getHeight();

                        bitmap = Bitmap.createScaledBitmap(bitmap,
                                Utils.convertSizeToDeviceDependent(targetW, owner.mContext),
                                Utils.convertSizeToDeviceDependent(targetH, owner.mContext), true);
                    }

                    // loadedDrawable is also kept so that updateDrawable can fall back to it as a
                    // wildcard state.
                    owner.loadedDrawable = new BitmapDrawable(owner.mContext.getResources(),
                            bitmap);
                    if (self.state == 0) {
                        owner.downDrawable = owner.loadedDrawable;
                    } else if (self.state == 1) {
                        owner.upDrawable = owner.loadedDrawable;
                    } else if (self.state == 2) {
                        owner.disabledDrawable = owner.loadedDrawable;
                    }

                    owner.updateDrawable(self.state);
                }
            }
        });
    }

    /**
     * Crops only when getClipWidth() and getClipHeight() are positive and the crop fits. The crop
     * starts at x = getClipLeft(), y = getClipTop() and is getClipWidth() wide and getClipHeight()
     * tall. Example: clipLeft 10, clipTop 0, clipWidth 20, clipHeight 20 on a 64 by 64 bitmap gives
     * a 20 by 20 crop at (10, 0). An out-of-range crop returns the bitmap unchanged.
     */
    private Bitmap clipBitmap(AssetBitmapFile bitmapFileAsset, Bitmap bitmap) {
        if (bitmap != null) {
            Log.v(WidgetScrubbable.TAG,
                    "Clipping the Bitmap: " + bitmapFileAsset.getName()
                    + ", " + bitmap + " bitmaptop "
                    + bitmapFileAsset.getClipTop()
                    + " left " + bitmapFileAsset.getClipLeft()
                    + " width " + bitmapFileAsset.getClipWidth()
                    + " height " + bitmapFileAsset.getClipHeight());
            if (bitmapFileAsset.getClipWidth() > 0 && bitmapFileAsset.getClipHeight() > 0) {
                // Example of the range test: clipLeft 50 with clipWidth 20 on a 64-wide bitmap
                // sums to 70, which is above 64, so no crop happens.
                if (((bitmapFileAsset.getClipWidth() + bitmapFileAsset.getClipLeft())
                        <= bitmap.getWidth())
                        && ((bitmapFileAsset.getClipHeight() + bitmapFileAsset.getClipTop())
                        <= bitmap
                        .getHeight())) {

                    bitmap = Bitmap.createBitmap(bitmap, bitmapFileAsset.getClipLeft(),
                            bitmapFileAsset.getClipTop(),
                            bitmapFileAsset.getClipWidth(), bitmapFileAsset.getClipHeight());
                }
            }
        }
        return bitmap;
    }
}
