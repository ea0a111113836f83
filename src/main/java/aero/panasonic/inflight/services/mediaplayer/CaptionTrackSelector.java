/*
 * Extends the default track selector to switch closed captions on the text renderer whose index
 * the renderers factory reports. findCaptionTrack scans that renderer's track groups in the
 * current mapped track info and returns the first track that ExoUtil.isCCFormat accepts.
 * enableClosedCaption turns that position into a selection override, or clears it, and records the
 * result in a flag. isClosedCaptionEnabled reads that flag together with a fresh search. Until the
 * selector has mapped tracks there is no mapped info, so the search finds nothing and the flag is
 * forced off.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.exoplayer2.source.TrackGroup;
import aero.panasonic.inflight.services.exoplayer2.source.TrackGroupArray;
import aero.panasonic.inflight.services.exoplayer2.trackselection.DefaultTrackSelector;

final class CaptionTrackSelector extends DefaultTrackSelector {
    private CustomRenderersFactory renderersFactory;
    /**
     * Set only by enableClosedCaption, and cleared whenever no caption track is found there.
     */
    private boolean closedCaptionOn;

    /**
     * Group and track indices of a caption track inside the text renderer's TrackGroupArray, in
     * the form a SelectionOverride takes.
     */
    final class TrackPosition {
        private CaptionTrackSelector owner = CaptionTrackSelector.this;
        int groupIndex;
        int trackIndex;

        TrackPosition(int groupIndex, int trackIndex) {
            this.groupIndex = groupIndex;
            this.trackIndex = trackIndex;
        }
    }

    public CaptionTrackSelector(CustomRenderersFactory renderersFactory) {
        this.closedCaptionOn = false;
        this.renderersFactory = renderersFactory;
    }

    /**
     * Re-enables the text renderer and sets the preferred text language, leaving any selection
     * override and the caption flag untouched.
     */
    final void setTextLanguage(String language) {
        int textRendererIndex = this.renderersFactory.getTextRendererIndex();
        ParametersBuilder buildUponParameters = buildUponParameters();
        buildUponParameters.setRendererDisabled(textRendererIndex, false);
        buildUponParameters.setPreferredTextLanguage(language);
        setParameters(buildUponParameters);
    }

    public final boolean isClosedCaptionEnabled() {
        // Both parts are needed: the flag alone can stay true after the tracks change and the
        // caption track is gone.
        return findCaptionTrack() != null && this.closedCaptionOn;
    }

    final TrackPosition findCaptionTrack() {
        TrackGroupArray trackGroupArray = null;
        int textRendererIndex = this.renderersFactory != null ? this.renderersFactory.getTextRendererIndex() : -1;
        if (getCurrentMappedTrackInfo() != null) {
            trackGroupArray = getCurrentMappedTrackInfo().getTrackGroups(textRendererIndex);
        }
        if (trackGroupArray == null) {
            return null;
        }
        int groupIndex = -1;
        int trackIndex = -1;
        // First match wins: the inner break stops at the first caption format in a group, and the
        // check below returns as soon as any group has one, so later groups are not scanned.
        for (int group = 0; group < trackGroupArray.length; group++) {
            TrackGroup trackGroup = trackGroupArray.get(group);
            for (int i = 0; i < trackGroup.length; i++) {
                if (ExoUtil.isCCFormat(trackGroup.getFormat(i))) {
                    groupIndex = group;
                    trackIndex = i;
                    break;
                }
            }
            if (groupIndex != -1 && trackIndex != -1) {
                return new TrackPosition(groupIndex, trackIndex);
            }
        }
        return null;
    }

    final void enableClosedCaption(boolean enable) {
        int textRendererIndex;
        TrackPosition captionTrack = findCaptionTrack();
        if (captionTrack != null) {
            TrackGroupArray trackGroupArray = null;
            if (this.renderersFactory != null) {
                textRendererIndex = this.renderersFactory.getTextRendererIndex();
            } else {
                textRendererIndex = -1;
            }
            if (getCurrentMappedTrackInfo() != null) {
                trackGroupArray = getCurrentMappedTrackInfo().getTrackGroups(textRendererIndex);
            }
            ParametersBuilder buildUponParameters = buildUponParameters();
            if (enable) {
                SelectionOverride selectionOverride = getParameters().getSelectionOverride(textRendererIndex, trackGroupArray);
                // An override already set for this renderer and these groups is kept, so a caption
                // track chosen earlier is not replaced by the first one found.
                SelectionOverride selectionOverride2 = selectionOverride == null ? new SelectionOverride(captionTrack.groupIndex, captionTrack.trackIndex) : selectionOverride;
                buildUponParameters.setRendererDisabled(textRendererIndex, false);
                buildUponParameters.setSelectionOverride(textRendererIndex, trackGroupArray, selectionOverride2);
                this.closedCaptionOn = true;
            } else {
                // Disabling the renderer and clearing its overrides means a later enable builds a
                // fresh override from the found position.
                buildUponParameters.setRendererDisabled(textRendererIndex, true);
                buildUponParameters.clearSelectionOverrides(textRendererIndex);
                this.closedCaptionOn = false;
            }
            setParameters(buildUponParameters);
            return;
        }
        this.closedCaptionOn = false;
    }
}
