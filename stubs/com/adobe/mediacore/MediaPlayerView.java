package com.adobe.mediacore;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for Adobe's player API: the view the player draws its video into. The stand-in player
 * decodes nothing, so the view stays black.
 */
public class MediaPlayerView extends View {
    public MediaPlayerView(Context context, MediaPlayer player) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}
