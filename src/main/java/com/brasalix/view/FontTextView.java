/*
 * A TextView that ellipsizes overflowing text at the end, applies the styled typeface outside the
 * layout editor, and gives key-press haptic feedback on touch down.
 */
package com.brasalix.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.widget.TextView;

public class FontTextView extends TextView {
    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setEllipsize(TextUtils.TruncateAt.END);

        if (!isInEditMode()) {
            TypeFaceStore.setStyledTypeface(this, attrs);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Feedback comes only when a click listener is set, so plain labels stay silent; TextView
        // still handles every event.
        if (hasOnClickListeners()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        }
        return super.onTouchEvent(event);
    }
}
