/*
 * Turns one callback into an Animator listener that reacts to a single lifecycle event.
 * animationStart forwards only onAnimationStart, and animationEnd forwards only onAnimationEnd.
 * The other callbacks keep AnimatorListenerAdapter's empty bodies.
 */
package com.brasalix.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animator listeners made from a single lambda.
 */
public class AnimatorListeners {

    public interface AnimatorCallback {
        void onAnimation(Animator animator);
    }

    public static Animator.AnimatorListener animationStart(final AnimatorCallback callback) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The animator that started is passed on, so one callback can tell several
                // animators apart.
                callback.onAnimation(animation);
            }
        };
    }

    public static Animator.AnimatorListener animationEnd(final AnimatorCallback callback) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onAnimation(animation);
            }
        };
    }
}
