/*
 * Sets out the abstract contract for a media player control overlay built on FrameLayout.
 * Subclasses must attach a MediaPlayerV1 and an anchor view. They must also provide timed and
 * untimed show, hide, enabling, touch, trackball and key handling, accessibility setup, and
 * previous and next click listeners.
 */
package aero.panasonic.inflight.services.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

abstract class BaseMediaPlayerControlWidgets extends FrameLayout {
    /* Getters and Setters */
    protected abstract void setMediaPlayer (MediaPlayerV1 mediaPlayer);
    protected abstract void setAnchorView (View view);

    /* Constructors */
    public BaseMediaPlayerControlWidgets (Context context, boolean useFastForward) { super (context); }
    public BaseMediaPlayerControlWidgets (Context context) { super (context); }
    /**
     * The AttributeSet form is the one a layout inflater calls when the view is declared in XML.
     */
    public BaseMediaPlayerControlWidgets (Context context, AttributeSet attrs) { super (context, attrs); }

    /* Overriding the following methods is required */
    @Override
    public abstract void onInitializeAccessibilityNodeInfo (AccessibilityNodeInfo accessibilityNodeInfo);

    @Override
    public abstract void onInitializeAccessibilityEvent (AccessibilityEvent accessibilityEvent);

    public abstract void show (int timeout);

    public abstract void show ();

    public abstract void hide ();

    public abstract boolean isShowing ();

    /**
     * Declaring these View methods abstract forces each subclass to write its own version instead
     * of inheriting FrameLayout's.
     */
    @Override
    public abstract void setEnabled (boolean enabled);

    @Override
    public abstract boolean onTouchEvent (MotionEvent event);

    @Override
    public abstract boolean onTrackballEvent (MotionEvent ev);

    @Override
    public abstract boolean dispatchKeyEvent (KeyEvent event);

    public abstract void setPrevNextListeners (View.OnClickListener next, View.OnClickListener prev);

    public abstract void removeMediaControlWidget ();

    /**
     * onFinishInflate runs after inflation from XML, so subclasses can look up their child views
     * here.
     */
    @Override
    public abstract void onFinishInflate ();
}
