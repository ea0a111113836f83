package aero.panasonic.inflight.services.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for ExoPlayer 2.10's AspectRatioFrameLayout, the frame of the video surface. The
 * stand-in renders no video, so the frame keeps the size its parent gives it.
 */
public final class AspectRatioFrameLayout extends FrameLayout {

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public void setAspectRatio(float widthHeightRatio) {
    }

    public void setResizeMode(int resizeMode) {
    }
}
