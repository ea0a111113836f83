/*
 * Extends the platform media controller with a closed-caption button and with hooks that report
 * when the controls appear and disappear. Both show calls do nothing until a
 * MediaOptionsControllerListener is set. show(int) and hide also notify that listener.
 * setAnchorView adds the button, and its clicks go to the MediaOptionsButtonListener. That
 * listener is looked up at click time, so either listener can be set before or after anchoring.
 */
package com.brasalix.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.brasalix.R;

public class MediaOptionsController extends MediaController
{
    public interface MediaOptionsButtonListener
    {
        void onMediaOptionsButtonPressed();
    }
    public interface MediaOptionsControllerListener
    {
        void onShowMediaOptionsView();
        void onHideMediaOptionsView();
    }
    private final Context mContext;
    private MediaOptionsButtonListener mMediaOptionsButtonListener;
    private MediaOptionsControllerListener mMediaOptionsControllerListener;

    public MediaOptionsController(Context context)
    {
        super(context);
        this.mContext = context;
    }

    @Override
    public void show()
    {
        if (mMediaOptionsControllerListener != null)
        {
            super.show();
        }
    }

    @Override
    public void show(int timeout)
    {
        if (mMediaOptionsControllerListener != null)
        {
            super.show(timeout);
            mMediaOptionsControllerListener.onShowMediaOptionsView();
        }
    }

    @Override
    public void hide()
    {
        // The controls are hidden whether or not a listener is set; only the notification depends
        // on it.
        super.hide();
        if (mMediaOptionsControllerListener != null)
        {
            mMediaOptionsControllerListener.onHideMediaOptionsView();
        }
    }

    @Override
    public void setAnchorView(View view)
    {
        super.setAnchorView(view);

        // Each call builds and adds another button, after the superclass has set up the anchor.
        Button closedCaptionButton = new Button(mContext);
        // The typeface is loaded from the app's assets on every call, and the icon string resource
        // is rendered as HTML in that font.
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "FontAwesome.otf");
        closedCaptionButton.setTypeface(font);
        closedCaptionButton.setText(Html.fromHtml(mContext.getString(R.string.closed_caption_icon)));
        closedCaptionButton.setTextColor(Color.WHITE);
        // The size is 20 in density-independent units, so it scales with screen density.
        closedCaptionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        closedCaptionButton.setBackgroundColor(Color.TRANSPARENT);
        closedCaptionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The field is read when the button is clicked, so a listener set after anchoring
                // still receives presses.
                if (mMediaOptionsButtonListener != null)
                {
                    mMediaOptionsButtonListener.onMediaOptionsButtonPressed();
                }
            }
        });

        // MediaController is a FrameLayout, so frame layout parameters, including their gravity,
        // apply to the added button.
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // END places the button on the trailing edge of the controller: the right in left-to-right
        // layouts and the left in right-to-left ones.
        frameParams.gravity = Gravity.END;
        addView(closedCaptionButton, frameParams);
    }

    public void setMediaOptionsButtonListener(MediaOptionsButtonListener mediaOptionsButtonListener)
    {
        mMediaOptionsButtonListener = mediaOptionsButtonListener;
    }

    public void setmMediaOptionsControllerListener(MediaOptionsControllerListener mediaOptionsControllerListener)
    {
        mMediaOptionsControllerListener = mediaOptionsControllerListener;
    }
}
