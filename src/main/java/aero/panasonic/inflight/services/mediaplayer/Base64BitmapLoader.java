/*
 * Decodes a Base64Asset's text into a bitmap and hands it to a ThumbDrawableUpdater as the thumb
 * drawable for one state. It is posted as a Runnable, and its state values match updateDrawable: 0
 * is pressed, 1 is enabled and 2 is disabled.
 */
package aero.panasonic.inflight.services.mediaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

final class Base64BitmapLoader implements Runnable {

    private Base64Asset asset;
    private int state;
    private WidgetScrubbable.ThumbDrawableUpdater owner;

    Base64BitmapLoader(WidgetScrubbable.ThumbDrawableUpdater owner, Base64Asset asset,
        int state) {
        this.owner = owner;

        this.asset = asset;
        this.state = state;
    }

    @Override
    public final void run() {
        Drawable drawbale;
        // Flag 0 is Base64.DEFAULT. Malformed base64 makes Base64.decode throw
        // IllegalArgumentException.
        byte[] decodedByte = Base64.decode(asset.getBase64Data(), 0);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);

        // A null bitmap means the bytes were not a decodable image, and it leaves every drawable
        // and the thumb untouched.
        if (bitmap != null) {
            drawbale = new BitmapDrawable(owner.mContext.getResources(), bitmap);
            if (state == 0) {
                owner.downDrawable = drawbale;
            } else if (state == 1) {
                owner.upDrawable = drawbale;
            } else if (state == 2) {
                owner.disabledDrawable = drawbale;
            }
            owner.updateDrawable(state);
        }
    }
}
