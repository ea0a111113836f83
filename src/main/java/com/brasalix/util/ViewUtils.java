package com.brasalix.util;

import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ViewUtils {

    /**
     * Called once the view has a size.
     */
    public interface MeasureCallback {
        void onMeasured(View view, int width, int height);
    }

    /**
     * Every clickable view in the tree gives haptic feedback when it is touched.
     */
    public static void addHapticFeedbackForChildren(View view) {
        if (view.isClickable()) {
            view.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
                return false;
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                addHapticFeedbackForChildren(group.getChildAt(i));
            }
        }
    }

    /**
     * Runs the callback at once when the view is measured already, otherwise just before it is
     * first drawn.
     */
    public static void waitForMeasure(final View view, final MeasureCallback callback) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            callback.onMeasured(view, view.getWidth(), view.getHeight());
            return;
        }
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                callback.onMeasured(view, view.getWidth(), view.getHeight());
                return true;
            }
        });
    }
}
