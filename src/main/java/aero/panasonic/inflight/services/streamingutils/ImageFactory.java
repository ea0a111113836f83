package aero.panasonic.inflight.services.streamingutils;

import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Puts the SDK's images, which ship in the app's assets, on image views.
 */
public class ImageFactory {

    private static final String TAG = ImageFactory.class.getSimpleName();
    private final Context context;

    public ImageFactory(Context context) {
        this.context = context;
    }

    /**
     * Shows the asset on the view, scaled down to maxWidth when it is wider; keepAspectRatio
     * scales the height with it. A missing asset leaves the view as it is.
     */
    public void loadBitmap(String assetName, ImageView view, int maxWidth, boolean keepAspectRatio) {
        Bitmap bitmap;
        try (InputStream in = context.getAssets().open(assetName)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "No image " + assetName);
            return;
        }
        if (bitmap == null) {
            return;
        }
        if (bitmap.getWidth() > maxWidth && maxWidth > 0) {
            int height = keepAspectRatio ? Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth()) : bitmap.getHeight();
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
        }
        view.setImageBitmap(bitmap);
    }
}
