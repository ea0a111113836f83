package aero.panasonic.inflight.services.exoplayer2.trackselection;

import aero.panasonic.inflight.services.exoplayer2.C;
import aero.panasonic.inflight.services.exoplayer2.Renderer;
import aero.panasonic.inflight.services.exoplayer2.source.TrackGroup;
import aero.panasonic.inflight.services.exoplayer2.source.TrackGroupArray;
import aero.panasonic.inflight.services.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for ExoPlayer 2.10's DefaultTrackSelector. Each renderer gets the groups of its track
 * type; unless disabled or overridden it plays the first video group, the audio group in the
 * preferred audio language (else the first) and the text group in the preferred text language
 * (else none). New parameters make the player select again.
 */
public class DefaultTrackSelector {

    /** Tracks of a group chosen for a renderer in place of its own choice. */
    public static final class SelectionOverride {

        final int groupIndex;
        final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }

    public static class Parameters {

        final Set<Integer> disabledRenderers = new HashSet<>();
        final Map<List<Object>, SelectionOverride> overrides = new HashMap<>();
        String preferredAudioLanguage;
        String preferredTextLanguage;

        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            return overrides.get(Arrays.asList(rendererIndex, groups));
        }
    }

    public static final class ParametersBuilder extends Parameters {

        ParametersBuilder(Parameters from) {
            disabledRenderers.addAll(from.disabledRenderers);
            overrides.putAll(from.overrides);
            preferredAudioLanguage = from.preferredAudioLanguage;
            preferredTextLanguage = from.preferredTextLanguage;
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            if (disabled) {
                disabledRenderers.add(rendererIndex);
            } else {
                disabledRenderers.remove(rendererIndex);
            }
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            overrides.put(Arrays.asList(rendererIndex, groups), override);
            return this;
        }

        public ParametersBuilder clearSelectionOverrides(int rendererIndex) {
            overrides.keySet().removeIf(key -> key.get(0).equals(rendererIndex));
            return this;
        }

        public ParametersBuilder setPreferredAudioLanguage(String language) {
            preferredAudioLanguage = Util.normalizeLanguageCode(language);
            return this;
        }

        public ParametersBuilder setPreferredTextLanguage(String language) {
            preferredTextLanguage = Util.normalizeLanguageCode(language);
            return this;
        }
    }

    /** The groups each renderer can play. */
    public static final class MappedTrackInfo {

        private final TrackGroupArray[] rendererGroups;

        MappedTrackInfo(TrackGroupArray[] rendererGroups) {
            this.rendererGroups = rendererGroups;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererIndex >= 0 && rendererIndex < rendererGroups.length ? rendererGroups[rendererIndex] : null;
        }
    }

    private volatile Parameters parameters = new Parameters();
    private volatile MappedTrackInfo mappedTrackInfo;
    private Runnable invalidationListener;
    private TrackGroupArray mappedGroups;

    public ParametersBuilder buildUponParameters() {
        return new ParametersBuilder(parameters);
    }

    public void setParameters(ParametersBuilder builder) {
        parameters = new ParametersBuilder(builder);
        // The listener runs on every call here, even for equal parameters; ExoPlayer invalidates
        // only when the new parameters differ from the old.
        if (invalidationListener != null) {
            invalidationListener.run();
        }
    }

    public Parameters getParameters() {
        return parameters;
    }

    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return mappedTrackInfo;
    }

    /** The player's side: told when the parameters change. */
    public void init(Runnable invalidationListener) {
        this.invalidationListener = invalidationListener;
    }

    /** The player's side: the selection of each renderer for the media's groups. */
    public TrackSelectionArray selectTracks(Renderer[] renderers, TrackGroupArray groups) {
        Parameters p = parameters;
        boolean sameMedia = groups == mappedGroups;
        TrackGroupArray[] rendererGroups = new TrackGroupArray[renderers.length];
        TrackSelection[] selections = new TrackSelection[renderers.length];
        for (int r = 0; r < renderers.length; r++) {
            List<TrackGroup> own = new ArrayList<>();
            for (int g = 0; g < groups.length; g++) {
                if (groups.get(g).getFormat(0).trackType() == renderers[r].getTrackType()) {
                    own.add(groups.get(g));
                }
            }
            // When groups is the same object as last time, the old arrays are reused, so overrides
            // stored against them still match: keys compare TrackGroupArray by identity here, not
            // by content as in ExoPlayer.
            rendererGroups[r] = sameMedia ? mappedTrackInfo.getTrackGroups(r) : new TrackGroupArray(own.toArray(new TrackGroup[0]));
            SelectionOverride override = p.getSelectionOverride(r, rendererGroups[r]);
            if (p.disabledRenderers.contains(r) || own.isEmpty()) {
                continue;
            } else if (override != null) {
                selections[r] = new TrackSelection(own.get(override.groupIndex), override.tracks);
                continue;
            }
            int type = renderers[r].getTrackType();
            String language = type == C.TRACK_TYPE_AUDIO ? p.preferredAudioLanguage : p.preferredTextLanguage;
            for (TrackGroup group : own) {
                // There is no break: when several groups match, the last one wins, where ExoPlayer
                // keeps the first of equal score.
                if (language != null && language.equals(Util.normalizeLanguageCode(group.getFormat(0).language))) {
                    selections[r] = new TrackSelection(group, 0);
                }
            }
            if (selections[r] == null && (type == C.TRACK_TYPE_AUDIO || type == C.TRACK_TYPE_VIDEO)) {
                // Only track 0 of the group is selected; for a video group of several variants
                // ExoPlayer makes an adaptive selection over its tracks.
                selections[r] = new TrackSelection(own.get(0), 0);
            }
        }
        mappedGroups = groups;
        mappedTrackInfo = new MappedTrackInfo(rendererGroups);
        return new TrackSelectionArray(selections);
    }
}
