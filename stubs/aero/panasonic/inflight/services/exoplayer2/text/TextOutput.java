package aero.panasonic.inflight.services.exoplayer2.text;

import java.util.List;

/**
 * Stand-in for ExoPlayer 2.10's TextOutput: receives the subtitle cues shown now.
 */
public interface TextOutput {

    void onCues(List<Cue> cues);
}
