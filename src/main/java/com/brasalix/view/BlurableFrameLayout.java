/*
 * Blurs or dims this layout's content by laying an ImageView overlay over its children. blurView
 * and unblurView add the overlay once and wait until the layout is measured. A blur also waits for
 * the soft keyboard to close. Each then fades the overlay's alpha with an animator. The animator's
 * start listener takes a downsampled snapshot and blurs it with RenderScript, and its end listener
 * swaps visibility between the overlay and the original children. A global layout listener tracks
 * whether the keyboard is open, and the RenderScript instance is created lazily and destroyed on
 * detach.
 */
package com.brasalix.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brasalix.R;
import com.brasalix.animation.AnimatorListeners;
import com.brasalix.util.ViewUtils;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.ArrayList;
import java.util.List;

public class BlurableFrameLayout extends FrameLayout {

    public static final int BLUR_RADIUS = 4;
    public static final int INSAMPLE_SIZE = 8;
    private static final int KEYBOARD_HIDE_DELAY = 250;
    /**
     * Children recorded when the overlay is first added, not including the overlay itself; they
     * are hidden after a blur and shown again on unblur.
     */
    List<View> views = new ArrayList<>();
    ObjectAnimator blurAnimator;
    ImageView blurredImage;
    /**
     * Set by createBlurAnimator; a blur waiting for the keyboard checks it, so an unblurView
     * called in between stops the pending blur from starting.
     */
    boolean willDoBlur;
    /**
     * Memoized so RenderScript is created only on the first blur and then reused until this
     * layout is detached.
     */
    private boolean renderScriptCreated;
    private Supplier<RenderScript> renderScript = createRenderScriptSupplier();
    private boolean isBlured = false;
    private boolean blurWindowBackground;
    private boolean blurWholeWindow;
    private boolean keyboardIsOpened;
    private Bitmap blurredBitmap;

    public BlurableFrameLayout(Context context) {
        this(context, null);
    }

    public BlurableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BlurableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private Supplier<RenderScript> createRenderScriptSupplier() {
        return Suppliers.memoize(() -> {
            RenderScript rs = RenderScript.create(getContext());
            renderScriptCreated = true;
            return rs;
        });
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BlurableFrameLayout);
        if (a != null) {
            // Indexes 0 and 1 choose the snapshot source used by getViewBitmap; when both are
            // true, whole-window capture wins.
            blurWholeWindow = a.getBoolean(0, false);
            blurWindowBackground = a.getBoolean(1, false);
            a.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);

        // Ending a running animator here runs its end listener, so visibility is settled before
        // the view leaves the window.
        stopBlurAnimation();

        // Destroys only an instance the supplier actually made, since calling get() otherwise
        // would create one just to destroy it; the fresh supplier lets a re-attached layout create
        // a new RenderScript.
        if (renderScriptCreated) {
            renderScript.get().destroy();
            renderScript = createRenderScriptSupplier();
            renderScriptCreated = false;
        }
    }

    public void unblurView() {
        unblurView(true);
    }

    public void unblurView(boolean dimBackground) {
        BlurableFrameLayout layout = this;

        addBlurableImageView(dimBackground);

        stopBlurAnimation();

        // Fades the overlay from alpha 1 to 0; the start listener shows the children first and the
        // end listener hides the overlay.
        blurAnimator = createBlurAnimator(false);

        ViewUtils.waitForMeasure(this, (view, width, height) -> layout.blurAnimator.start());
    }

    public void blurView() {
        blurView(true);
    }

    public void blurView(boolean dimBackground) {
        BlurableFrameLayout layout = this;

        addBlurableImageView(dimBackground);

        stopBlurAnimation();

        blurAnimator = createBlurAnimator(true);

        // The blur waits for measuring and then for the keyboard to close, so the snapshot is not
        // taken while the keyboard shrinks the window; willDoBlur is read at that moment because a
        // later unblurView may have replaced the animator.
        ViewUtils.waitForMeasure(this, (view, width, height) -> layout.waitForKeyboardClosed(layout.getContext(), layout , new OnKeyboardClosedCallback() {
            @Override
            public void onKeyboardClosed() {
                if(layout.willDoBlur) {
                    layout.blurAnimator.start();
                }
            }
        }));
    }

    /**
     * Only a running animator is ended and cleared; end() jumps to the final alpha and fires the
     * end listeners synchronously.
     */
    private void stopBlurAnimation() {
        if (blurAnimator != null && blurAnimator.isRunning()) {
            blurAnimator.end();
            blurAnimator = null;
        }
    }

    private ObjectAnimator createBlurAnimator(boolean isDoingBlur) {
        willDoBlur = isDoingBlur;
        BlurableFrameLayout layout = this;
        // A blur fades 0 to 1 and an unblur fades 1 to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(blurredImage, View.ALPHA, isDoingBlur ? 0f : 1f, !isDoingBlur ? 0f : 1f);
        animator.setDuration(getContext().getResources().getInteger(R.integer.blur_transition));
        animator.addListener(AnimatorListeners.animationStart((animation) -> {
            if (isDoingBlur) {
                layout.blurredImage.setAlpha(0f);

                if (!layout.isBlured) {
                    // If capture fails, getViewBitmap returns null and the overlay keeps whatever
                    // drawable it had.
                    final Bitmap blurImage = layout.getViewBitmap();
                    if (blurImage != null) {
                        layout.blurredImage.setImageDrawable(new BitmapDrawable(layout.getResources(), blur(layout.renderScript.get(), blurImage)));
                    }
                }

                layout.blurredImage.setVisibility(View.VISIBLE);
            } else {
                for (View view : layout.views) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }));
        // End listeners give the final visibility: only the image after a blur that has a
        // snapshot, otherwise only the children. end() in stopBlurAnimation also triggers this.
        animator.addListener(AnimatorListeners.animationEnd(animation -> {
            if (isDoingBlur && layout.blurredImage.getDrawable() != null) {
                for (View view : layout.views) {
                    view.setVisibility(View.GONE);
                }
            } else {
                layout.blurredImage.setVisibility(View.GONE);
            }
        }));

        return animator;
    }

    /**
     * Chooses the source: the decor view at this view's offset, only the window background, or
     * just this view. Any Throwable, such as an OutOfMemoryError from createBitmap, yields null
     * after a GC request, so the blur step is skipped.
     */
    private Bitmap getViewBitmap() {
        try {
            if (blurWholeWindow) {
                return drawWindowToBitmap(blurredBitmap, this);
            } else if (blurWindowBackground) {
                return getWindowBackgroundDrawable(blurredBitmap, INSAMPLE_SIZE, this);
            } else {
                return drawViewToBitmap(blurredBitmap, this);
            }
        } catch (Throwable e) {
            System.gc();
            return null;
        }
    }

    /**
     * The body runs only once per layout, so later calls, including ones with a different
     * dimBackground, do nothing. Children are recorded before the overlay is added, so views never
     * contains it; the overlay, added last, draws above them all.
     */
    final void addBlurableImageView(boolean dimBackground) {
        if (blurredImage == null) {
            views.clear();
            for (int i = 0; i < getChildCount(); i++) {
                views.add(getChildAt(i));
            }

            final ImageView blurredImage = new ImageView(getContext());
            final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            blurredImage.setLayoutParams(new ViewGroup.LayoutParams(params));
            this.addView(blurredImage);

            this.blurredImage = blurredImage;

            if (dimBackground) {
                this.blurredImage.setColorFilter(getResources().getColor(R.color.blur_dim_overlay), PorterDuff.Mode.DARKEN);
            }
        }
    }

    /**
     * Blurs in place: the output allocation is copied back into the input bitmap, which is then
     * returned. U8_4 matches the ARGB_8888 bitmaps made by the capture helpers. A null input
     * returns null.
     */
    public static Bitmap blur(RenderScript rs, Bitmap bitmap) {
        if (bitmap == null) {
            return bitmap;
        }

        Allocation allocation = Allocation.createFromBitmap(rs, bitmap);
        Allocation allocationOut = Allocation.createTyped(rs, allocation.getType());

        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        scriptIntrinsicBlur.setRadius(BLUR_RADIUS);
        scriptIntrinsicBlur.setInput(allocation);
        scriptIntrinsicBlur.forEach(allocationOut);

        allocationOut.copyTo(bitmap);
        allocation.destroy();
        allocationOut.destroy();
        scriptIntrinsicBlur.destroy();
        return bitmap;
    }

    /**
     * Draws this view scaled by 1/INSAMPLE_SIZE so the blur works on fewer pixels; a 1080x1920
     * view gives a 135x240 bitmap. A side under 4 pixels rounds to 0 and returns null. A passed
     * bitmap is reused only when its size matches.
     */
    public static Bitmap drawViewToBitmap(Bitmap bitmap, View view) {
        float scale = 1f / INSAMPLE_SIZE;
        int width = view.getWidth();
        int height = view.getHeight();

        int scaledWidth = Math.round(width * scale);
        int scaledHeight = Math.round(height * scale);
        if (scaledWidth == 0 || scaledHeight == 0) {
            return null;
        }

        if (bitmap == null || bitmap.getWidth() != scaledWidth || bitmap.getHeight() != scaledHeight) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Draws the decor view into a bitmap sized to this view. The canvas is shifted up by this
     * view's top in the window, so the part of the window behind this view lands at the origin.
     * Only the vertical offset is applied, and the context must be an Activity.
     */
    public static Bitmap drawWindowToBitmap(Bitmap bitmap, View view) {
        final View decorView = ((Activity) view.getContext()).getWindow().getDecorView();
        float scale = 1f / INSAMPLE_SIZE;
        int width = view.getWidth();
        int height = view.getHeight();

        int scaledWidth = Math.round(width * scale);
        int scaledHeight = Math.round(height * scale);
        if (scaledWidth == 0 || scaledHeight == 0) {
            return null;
        }

        if (bitmap == null || bitmap.getWidth() != scaledWidth || bitmap.getHeight() != scaledHeight) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);

        final int[] location = new int[2];
        view.getLocationInWindow(location);
        canvas.translate(0, location[1] * -1);
        decorView.draw(canvas);
        canvas.translate(0, location[1]);

        return bitmap;
    }

    /**
     * If the keyboard is open, this waits KEYBOARD_HIDE_DELAY, then toggles the soft input and
     * waits that long again before calling back. If the keyboard closed meanwhile, it calls back
     * at once. With the keyboard already closed, the callback runs synchronously.
     */
    public void waitForKeyboardClosed(Context mContext, View view , final OnKeyboardClosedCallback onKeyboardClosedCallback) {
        final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (this.keyboardIsOpened) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (keyboardIsOpened) {
                        imm.toggleSoftInput(0, 0);
                        view.postDelayed(() -> onKeyboardClosedCallback.onKeyboardClosed(), KEYBOARD_HIDE_DELAY);
                    } else {
                        onKeyboardClosedCallback.onKeyboardClosed();
                    }
                }
            }, KEYBOARD_HIDE_DELAY);
        } else {
            onKeyboardClosedCallback.onKeyboardClosed();
        }
    }

    /**
     * Shows an unblurred copy of the window background aligned with this layout; the inner null
     * check keeps a second pending call from redoing the work once the first has added the
     * overlay.
     */
    public void duplicateWindowBackground() {
        if(blurredImage == null) {
            BlurableFrameLayout layout = this;
            ViewUtils.waitForMeasure(this, (view, width, height) -> layout.waitForKeyboardClosed(layout.getContext(), layout ,new OnKeyboardClosedCallback() {
                @Override
                public void onKeyboardClosed() {
                    if(blurredImage == null) {
                        addBlurableImageView(false);
                        duplicateWindowBackgroundSafely(view);
                        blurredImage.setVisibility(View.VISIBLE);
                    }
                }
            }));
        }
    }

    /**
     * The background's constant state gives a separate drawable instance, which recomputeImgMatrix
     * then aligns. Any failure, such as a missing background or a non-Activity context, leaves the
     * overlay without an image.
     */
    final void duplicateWindowBackgroundSafely(View view) {
        try {
            final View decorView = ((Activity) view.getContext()).getWindow().getDecorView();
            blurredImage.setImageDrawable(decorView.getBackground().getConstantState().newDrawable());
            recomputeImgMatrix(view);
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Stretches the drawable to the decor view's size, then shifts it up by this view's top in the
     * window. For example, a 540x960 background in a 1080x1920 decor scales by 2 on each axis, and
     * with the view at y=200 the image moves up 200 pixels.
     */
    private void recomputeImgMatrix(View view) {
        final View decorView = ((Activity) view.getContext()).getWindow().getDecorView();
        final Matrix matrix = blurredImage.getImageMatrix();
        final int[] location = new int[2];
        view.getLocationInWindow(location);

        blurredImage.setScaleType(ImageView.ScaleType.MATRIX);
        final float scaleX = (float) decorView.getWidth() / blurredImage.getDrawable().getIntrinsicWidth();
        final float scaleY = (float) decorView.getHeight() / blurredImage.getDrawable().getIntrinsicHeight();
        matrix.setScale(scaleX, scaleY);
        matrix.postTranslate(0, location[1] * -1);

        blurredImage.setImageMatrix(matrix);
    }

    /**
     * Draws only the decor background, scaled by 1/insampleSize and offset by this view's top,
     * into a bitmap sized from the whole decor view.
     */
    private static Bitmap getWindowBackgroundDrawable(Bitmap bitmap, int insampleSize, final View view) {
        try {
            final View decorView = ((Activity) view.getContext()).getWindow().getDecorView();

            float scale = 1f / insampleSize;
            int width = decorView.getWidth();
            int height = decorView.getHeight();

            int scaledWidth = Math.round(width * scale);
            int scaledHeight = Math.round(height * scale);
            if (scaledWidth == 0 || scaledHeight == 0) {
                return null;
            }

            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            // With insampleSize 1, no scaling is applied.
            if (insampleSize > 1) {
                canvas.scale(scale, scale);
            }
            final int[] location = new int[2];
            view.getLocationInWindow(location);
            canvas.translate(0, location[1] * -1);
            decorView.getBackground().draw(canvas);
            return bitmap;
        } catch (Throwable e) {
            System.gc();
            return null;
        }
    }



    /**
     * Recomputes keyboardIsOpened on each layout pass while attached. For example, a 2000 px root
     * with the visible frame ending at 1200 gives 800, above the 300 px threshold, so the keyboard
     * counts as open.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();

            BlurableFrameLayout.this.getWindowVisibleDisplayFrame(r);
            int screenHeight = BlurableFrameLayout.this.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;

            if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                // keyboard is opened
                BlurableFrameLayout.this.keyboardIsOpened = true;
            } else {
                // keyboard is closed
                BlurableFrameLayout.this.keyboardIsOpened = false;
            }
        }
    };

    /**
     * Called once per waitForKeyboardClosed call on the UI thread, either directly or from a
     * posted runnable.
     */
    public interface OnKeyboardClosedCallback {
        public void onKeyboardClosed();
    }
}
