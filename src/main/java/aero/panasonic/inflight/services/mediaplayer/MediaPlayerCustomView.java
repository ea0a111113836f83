package aero.panasonic.inflight.services.mediaplayer;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view a player draws into at its viewport, under its controls.
 */
class MediaPlayerCustomView extends FrameLayout {

    MediaPlayerCustomView(Context context) {
        super(context);
    }
}
