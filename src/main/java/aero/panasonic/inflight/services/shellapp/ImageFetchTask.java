/*
 * Loads one state image for a clickable widget and installs it in that widget's StateListDrawable.
 * WidgetClickable's click-state setters post it to a main-looper handler. When it runs, it asks
 * the shared static Volley ImageLoader for the asset URL. The response callback crops the bitmap
 * to the asset's clip and scales it to device size. It then stores the bitmap on the clickable by
 * state code, adds it to the drawable, and reapplies the drawable once a button is attached. Tasks
 * for the same widget all write the clickable's bitmap, state bitmaps and drawable fields.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.Utils;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Fetches the image of an asset and adds it to the state drawable of the clickable widget.
 * State 0 is pressed, 1 is enabled and 2 is disabled.
 */
final class ImageFetchTask implements Runnable {
    final WidgetClickable clickable;
    final AssetBitmapFile asset;
    /**
     * 0 comes from the down asset, 1 from the up asset and 2 from the disabled asset. With any
     * other value the bitmap is still cropped and scaled, but it is neither stored in a state slot
     * nor added to the drawable.
     */
    final int state;

    ImageFetchTask(WidgetClickable owner, AssetBitmapFile asset, int state) {
        clickable = owner;
        this.asset = asset;
        this.state = state;
    }

    @Override
    public final void run() {
        // Volley requires this call on the main thread, which the main-looper handler provides.
        // The listener can fire twice: once at once with a cached or null bitmap, and again when
        // loading finishes.
        WidgetClickable.imageLoader.get(asset.getUrl(), new ImageLoader.ImageListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                // Failures are only logged, so the button keeps whatever drawable it already had.
                Log.e(WidgetClickable.TAG,
                        "onErrorResponse: " + error.getMessage());
            }

            @Override
            public final void onResponse(ImageLoader.ImageContainer imageContainer,
                                         boolean isImmediate) {
                Log.v(WidgetClickable.TAG, "imageContainer: " + imageContainer);
                Log.v(WidgetClickable.TAG, "imageContainer requesturl: " + imageContainer.getRequestUrl());

                // A scratch slot shared by every response for this widget; each branch below reads
                // it back after cropping and scaling.
                clickable.bitmap = imageContainer.getBitmap();

                Log.v(WidgetClickable.TAG, "Bitmap: " + clickable.bitmap);
                // A null bitmap, as in an immediate response with nothing cached, is skipped; a
                // later response brings the image.
                if (clickable.bitmap != null) {
                    // Created here so the enabled and disabled branches have a drawable to add to,
                    // even if the pressed image has not arrived yet.
                    if (clickable.stateListDrawable == null) {
                        clickable.stateListDrawable = new StateListDrawable();
                    }

                    if (clickable.bitmap != null) {
                        Log.v(WidgetClickable.TAG, "Clipping the Bitmap: " + asset.getName() + ", " + clickable.bitmap +  " bitmaptop " + asset.getTop() + " left "
                                + asset.getLeft() + " width " + asset.getWidth() + " height " + asset.getHeight());
                        // clip only when a clip size is given and it fits inside the bitmap
                        if ((asset.getWidth() > 0 && asset.getHeight() > 0) &&
                                !(asset.getWidth() + asset.getLeft() > clickable.bitmap.getWidth())
                                && !(asset.getHeight() + asset.getTop() > clickable.bitmap.getHeight())
                                ) {
                            // Example: a 200x100 bitmap with left 10, top 20, width 50 and height
                            // 30 passes both checks (60 <= 200, 50 <= 100) and becomes a 50x30
                            // crop. A width or height of 0 leaves the bitmap uncropped.
                            clickable.bitmap = Bitmap.createBitmap(
                                    clickable.bitmap, asset.getLeft(), asset.getTop(), asset.getWidth(),
                                    asset.getHeight());
                        }

                    }

                    if (clickable.bitmap != null && ShellAppV1.getApplicationContext() != null) {
                        // Scaling follows cropping, using sizes from
                        // Utils.convertSizeToDeviceDependent. Without an application context the
                        // bitmap stays at its original size.
                        clickable.bitmap = Bitmap.createScaledBitmap(
                                clickable.bitmap,
                                Utils.convertSizeToDeviceDependent(clickable.bitmap.getWidth(),
                                        ShellAppV1.getApplicationContext()),
                                Utils.convertSizeToDeviceDependent(clickable.bitmap.getHeight(),
                                        ShellAppV1.getApplicationContext()),
                                true);
                    }


                    if (state == 0) {
                        clickable.pressedBitmap = clickable.bitmap;
                        Log.v(WidgetClickable.TAG, "Pressed Bitmap: " + clickable.pressedBitmap);
                        if (ShellAppV1.getApplicationContext() != null) {
                            if (clickable.pressedBitmap != null) {
                                // The pressed image is shown while the button is touched. The first
                                // matching state wins, so pressed is put ahead of the other states.
                                clickable.stateListDrawable = new StateListDrawable();
                                clickable.stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                                        new BitmapDrawable(ShellAppV1.getApplicationContext().getResources(),
                                                clickable.pressedBitmap));
                                // The new drawable has dropped all earlier entries, so enabled and
                                // disabled images that loaded before the pressed one are added
                                // back after it.
                                if (clickable.enabledBitmap != null) {
                                    clickable.stateListDrawable.addState(new int[]{android.R.attr.state_enabled},
                                            new BitmapDrawable(ShellAppV1.getApplicationContext().getResources(),
                                                    clickable.enabledBitmap));
                                }
                                if (clickable.disabledBitmap != null) {
                                    clickable.stateListDrawable.addState(new int[]{-android.R.attr.state_enabled},
                                            new BitmapDrawable(ShellAppV1.getApplicationContext().getResources(),
                                                    clickable.disabledBitmap));
                                }
                            }

                            // Only pushes the drawable when setImageDrawable has already attached
                            // a button. Otherwise a later setImageDrawable call picks up the
                            // current drawable.
                            if (clickable.imageButton != null) {
                                clickable.setImageDrawable(clickable.imageButton);
                            }
                        }

                    } else if (state == 1) {
                        clickable.enabledBitmap = clickable.bitmap;
                        Log.v(WidgetClickable.TAG, "Enabled Bitmap: " + clickable.enabledBitmap);
                        if (ShellAppV1.getApplicationContext() != null) {
                            if (clickable.enabledBitmap != null) {
                                // Appended to the existing drawable. If the pressed image arrives
                                // later, that branch rebuilds the drawable with pressed first and
                                // re-adds this entry.
                                clickable.stateListDrawable.addState(new int[]{android.R.attr.state_enabled},
                                        new BitmapDrawable(ShellAppV1.getApplicationContext().getResources(),
                                                clickable.enabledBitmap));
                            }

                            if (clickable.imageButton != null) {
                                clickable.setImageDrawable(clickable.imageButton);
                            }
                        }

                    } else if (state == 2) {
                        clickable.disabledBitmap = clickable.bitmap;
                        Log.v(WidgetClickable.TAG, "Disabled Bitmap: " + clickable.disabledBitmap);
                        if (ShellAppV1.getApplicationContext() != null) {
                            if (clickable.disabledBitmap != null) {
                                // The negated attribute matches when the view is not enabled, so
                                // this entry applies to a disabled button.
                                clickable.stateListDrawable.addState(new int[]{-android.R.attr.state_enabled},
                                        new BitmapDrawable(ShellAppV1.getApplicationContext().getResources(),
                                                clickable.disabledBitmap));
                            }

                            if (clickable.imageButton != null) {
                                clickable.setImageDrawable(clickable.imageButton);
                            }
                        }
                    }
                }
            }
        });
    }
}
