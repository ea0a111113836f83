package aero.panasonic.inflight.services.exoplayer2.ui;

import aero.panasonic.inflight.services.exoplayer2.text.Cue;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Stand-in for ExoPlayer 2.10's SubtitleView. The stand-in player decodes no subtitles, so no
 * cue reaches it.
 */
public final class SubtitleView extends View {

    public SubtitleView(Context context) {
        super(context);
    }

    public void onCues(List<Cue> cues) {
    }

    public void setUserDefaultStyle() {
    }

    public void setUserDefaultTextSize() {
    }
}
