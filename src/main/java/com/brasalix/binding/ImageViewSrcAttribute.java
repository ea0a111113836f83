/*
 * Lets a bound image source property be either a drawable resource id or a Bitmap. The factory
 * checks the property's value type once and returns the matching one-way attribute, which then
 * sets or clears the ImageView's image on each update.
 */
package com.brasalix.binding;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.robobinding.util.PrimitiveTypeUtils;
import org.robobinding.viewattribute.property.OneWayMultiTypePropertyViewAttribute;
import org.robobinding.viewattribute.property.OneWayPropertyViewAttribute;

public class ImageViewSrcAttribute implements OneWayMultiTypePropertyViewAttribute<ImageView> {
    @Override
    public OneWayPropertyViewAttribute<ImageView, ?> create(ImageView view, Class<?> valueType) {
        // int and Integer both count as integer types here; a type that is neither integer nor
        // Bitmap gets null back.
        if (PrimitiveTypeUtils.integerIsAssignableFrom(valueType)) {
            return new IntegerImageViewSrcAttribute();
        } else if (Bitmap.class.isAssignableFrom(valueType)) {
            return new BitmapImageViewSrcAttribute();
        }

        return null;
    }


    static class IntegerImageViewSrcAttribute implements OneWayPropertyViewAttribute<ImageView, Integer> {
        public void updateView(ImageView view, Integer newValue) {
            // 0 is not a valid resource id, so it is treated like null: a value of 0 clears the
            // image instead of calling setImageResource(0).
            if (newValue == null || newValue == 0)
            {
                view.setImageDrawable(null);
                return;
            }
            else
            {
                view.setImageResource(newValue);
            }
        }
    }

    static class BitmapImageViewSrcAttribute implements OneWayPropertyViewAttribute<ImageView, Bitmap> {
        public void updateView(ImageView view, Bitmap newValue) {
            if (newValue == null)
            {
                view.setImageDrawable(null);
                return;
            }
            else
            {
                view.setImageBitmap(newValue);
            }
        }
    }

}
