/*
 * A toolbar that uses its own inflated child views for the title, a home icon, a more button and a
 * separator. onFinishInflate looks these views up once and wires up the click forwarding, so the
 * title, visibility and padding methods have no effect until then and skip any view the layout
 * lacks. The title padding captured during inflation lets setIsBackButtonVisible remove the left
 * gap and restore it later.
 */
package com.brasalix.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brasalix.R;

public class ACToolbar extends Toolbar {

    private TextView titleView;
    private View separator;
    private View acIconButton;
    private View infoButton;
    private OnClickListener homeClickListener;
    private OnClickListener learnMoreClickListener;
    private boolean homeButtonVisible;
    private int titlePaddingLeft;
    private int titlePaddingRight;

    public ACToolbar(final Context context) {
        this(context, null);
    }

    public ACToolbar(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ACToolbar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.toolbar_title);
        if (titleView != null) {
            // The original paddings are saved so the left one can be restored after a back button
            // has removed it.
            titlePaddingLeft = titleView.getPaddingLeft();
            titlePaddingRight = titleView.getPaddingRight();
        }
        acIconButton = findViewById(R.id.toolbar_ac_icon);
        if (acIconButton != null) {
            // The listener is read at click time, so it may be set or replaced after inflation;
            // when none is set, the click does nothing.
            acIconButton.setOnClickListener(v -> {
                if (homeClickListener != null) {
                    homeClickListener.onClick(v);
                }
            });
        }
        infoButton = findViewById(R.id.toolbar_more);
        if (infoButton != null) {
            infoButton.setOnClickListener(v -> {
                if (learnMoreClickListener != null) {
                    learnMoreClickListener.onClick(v);
                }
            });
        }
        separator = findViewById(R.id.toolbar_title_separator);
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the resource and goes through the CharSequence overload, so the text lands in
        // the custom title view rather than in Toolbar's built-in title.
        setTitle(getContext().getResources().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before inflation, or when the layout has no title view, the call is ignored.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void inflateMenu(int resId) {
        super.inflateMenu(resId);
    }

    public void setOnHomeClickListener(OnClickListener l) {
        homeClickListener = l;
    }

    public void setHomeButtonVisible(boolean show) {
        if (acIconButton != null) {
            // The flag is recorded only when the icon exists.
            acIconButton.setVisibility(show ? VISIBLE : GONE);
            this.homeButtonVisible = show;
        }
    }

    /**
     * Shows or hides the "more" button of the toolbar.
     *
     * @param show True to display the "more" button, false to hide it.
     */
    public void setShowMoreVisible(boolean show) {
        // There is no null check here, so this must only be called after inflation has found the
        // more button.
        infoButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Adjusts the title's left padding and the separator for a back button shown before the title.
     *
     * @param isBackButtonVisible - true if a back button is visible before title, false otherwise.
     */
    public void setIsBackButtonVisible(boolean isBackButtonVisible) {
        if (titleView != null) {
            if (isBackButtonVisible) {
                // Example: with saved paddings of 16 left and 8 right, a visible back button gives
                // 0, 0, 8, 0 and a hidden one gives 16, 0, 8, 0; top and bottom are set to zero in
                // both cases.
                titleView.setPadding(0, 0, titlePaddingRight, 0);
            } else {
                titleView.setPadding(titlePaddingLeft, 0, titlePaddingRight, 0);
            }
        }
        if (separator != null) {
            if (isBackButtonVisible) {
                separator.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.GONE);
            }
        }
    }

    public void setLearnMoreOnclickListener(final OnClickListener listener) {
        learnMoreClickListener = listener;
    }

    public void hideButtons() {
        // Only direct children that are ImageButtons are affected; alpha 0 hides them at once but
        // leaves them laid out and clickable.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageButton) {
                child.setAlpha(0);
            }
        }
    }

    public void showButtons() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageButton) {
                // Fades each one back to full opacity over 300 ms.
                child.animate().alpha(1).setDuration(300).start();
            }
        }
    }
}
