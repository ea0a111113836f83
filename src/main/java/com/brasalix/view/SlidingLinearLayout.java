/*
 * Expresses the view's position as a fraction of its own width or height, so a caller can slide it
 * by whole sizes; e.g. setXFraction(-1) moves it one width to the left. Until the view has been
 * measured, its size is 0 and the setters postpone the move until the next pre-draw pass.
 */
package com.brasalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class SlidingLinearLayout extends LinearLayout {

  public SlidingLinearLayout(Context context) {
    super(context);
  }

  public SlidingLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SlidingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public float getXFraction() {
    // Returns 0 for an unmeasured view to avoid dividing by zero; e.g. x = 540 with width 1080
    // gives 0.5.
    return this.getWidth() == 0 ? 0 : this.getX() / this.getWidth();
  }

  public void setXFraction(final float fraction) {
    if (this.getWidth() == 0) {
      this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          // The listener removes itself and then retries, so it fires once; if the width is still
          // 0, the retry registers a new one. Returning true lets the frame draw.
          getViewTreeObserver().removeOnPreDrawListener(this);
          setXFraction(fraction);
          return true;
        }
      });
    } else {
      this.setX(this.getWidth() * fraction);
    }
  }

  public float getYFraction() {
    return this.getHeight() == 0 ? 0 : this.getY() / this.getHeight();
  }

  public void setYFraction(final float fraction) {
    if (this.getHeight() == 0) {
      this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          getViewTreeObserver().removeOnPreDrawListener(this);
          setYFraction(fraction);
          return true;
        }
      });
    } else {
      this.setY(this.getHeight() * fraction);
    }
  }

}
