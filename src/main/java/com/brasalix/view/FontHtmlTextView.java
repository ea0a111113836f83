/*
 * An HtmlTextView that applies the styled typeface from its XML attributes, except in the layout
 * editor, and renders any HTML string found at index 1 of the FontTextView styleable.
 */
package com.brasalix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.brasalix.R;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class FontHtmlTextView extends HtmlTextView {
    public FontHtmlTextView(Context context) {
        this(context, null);
    }

    public FontHtmlTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontHtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (!isInEditMode()) {
            TypeFaceStore.setStyledTypeface(this, attrs);
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);

        if (typedArray != null) {
            String html = typedArray.getString(1);
            if (html != null) {
                setHtml(html);
            }

            typedArray.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass still handles the event, but returning true claims every touch, so this
        // view keeps the whole gesture and touches never pass to views behind it.
        super.onTouchEvent(event);
        return true;
    }
}
