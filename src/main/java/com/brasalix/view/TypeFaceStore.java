/*
 * Applies fonts loaded from app assets to TextViews, caching each Typeface in a static map keyed
 * by asset path so a path is loaded only on first use in the process. The path comes from the
 * first FontTextView attribute, from a raw string, or from a Style whose string resource holds it;
 * every route ends in setTypeface(TextView, String).
 */
package com.brasalix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brasalix.R;

import java.util.HashMap;
import java.util.Map;

public class TypeFaceStore {
    public static final String FONT_PATH = "/";
    private static Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public static void setStyledTypeface(TextView textView, AttributeSet attrs) {
        Context context = textView.getContext();
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);

        if (styledAttributes != null) {
            // Index 0 is the first attribute of the FontTextView styleable; when the attribute is
            // absent the view keeps its font, and the array is recycled on both paths.
            String fontPath = styledAttributes.getString(0);

            if (fontPath == null) {
                styledAttributes.recycle();
                return;
            }

            setTypeface(textView, fontPath);
            styledAttributes.recycle();
        }
    }

    public static void setTypeface(TextView textView, String fontPath) {
        // On a hit the cached Typeface is reused; on a miss the asset is loaded, applied and then
        // stored for later calls.
        if (typefaces.containsKey(fontPath)) {
            textView.setTypeface(typefaces.get(fontPath));
        } else {
            Typeface typeface = Typeface.createFromAsset(textView.getContext().getAssets(), fontPath);
            textView.setTypeface(typeface);
            typefaces.put(fontPath, typeface);
        }
    }

    public static void setTypeface(TextView textView, Style style) {
        // Each Style holds a string resource id whose value is the asset path, not the font
        // itself.
        String fontPath = textView.getContext().getResources().getString(style.getId());
        setTypeface(textView, fontPath);
    }

    /**
     * Returns null for any path not yet loaded through setTypeface.
     */
    public static Typeface getTypeface(String fontPath) {
        return typefaces.get(fontPath);
    }

    public enum Style {
        REGULAR(R.string.font_regular),
        BOLD(R.string.font_semibold),
        LIGHT(R.string.font_light);

        private final int id;

        Style(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
