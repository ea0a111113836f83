/*
 * Receives the player library's callbacks (player state, audio and video renderer, DRM,
 * media-source and internal load-control events), logs them, and forwards a chosen few to one
 * IExoPlayerClientEventListener set through setClientListener. Most callbacks only log. The main
 * work is in onTracksChanged. It asks the client's player for the audio, text and video renderer
 * indices and their track groups, builds ordered maps of audio and subtitle languages, and finds
 * the selected group for each renderer. It delivers all of this as one TrackSelection2 through
 * onTracksReceived. The client listener is the only shared state, and the methods that check it
 * for null drop events that arrive before it is set.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.exoplayer2.ExoPlaybackException;
import aero.panasonic.inflight.services.exoplayer2.Format;
import aero.panasonic.inflight.services.exoplayer2.PlaybackParameters;
import aero.panasonic.inflight.services.exoplayer2.Player;
import aero.panasonic.inflight.services.exoplayer2.Renderer;
import aero.panasonic.inflight.services.exoplayer2.Timeline;
import aero.panasonic.inflight.services.exoplayer2.audio.AudioRendererEventListener;
import aero.panasonic.inflight.services.exoplayer2.decoder.DecoderCounters;
import aero.panasonic.inflight.services.exoplayer2.drm.DefaultDrmSessionEventListener;
import aero.panasonic.inflight.services.exoplayer2.source.MediaSource;
import aero.panasonic.inflight.services.exoplayer2.source.MediaSourceEventListener;
import aero.panasonic.inflight.services.exoplayer2.source.TrackGroup;
import aero.panasonic.inflight.services.exoplayer2.source.TrackGroupArray;
import aero.panasonic.inflight.services.exoplayer2.trackselection.TrackSelection;
import aero.panasonic.inflight.services.exoplayer2.trackselection.TrackSelectionArray;
import aero.panasonic.inflight.services.exoplayer2.util.Util;
import aero.panasonic.inflight.services.exoplayer2.video.VideoRendererEventListener;
import aero.panasonic.inflight.services.utils.Log;

import android.view.Surface;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

class PlayerEventListener implements
        Player.EventListener, AudioRendererEventListener, DefaultDrmSessionEventListener, MediaSourceEventListener, VideoRendererEventListener, ExoPlayerInternalStateChangedListener {

    private static final String TAG = "\u02d1";
    /**
     * The single receiver of forwarded events; it stays null until setClientListener runs, and
     * replacing it redirects all later events.
     */
    private IExoPlayerClientEventListener clientListener;

    final void setClientListener(final IExoPlayerClientEventListener l) {
        clientListener = l;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Log.v(TAG, "onTimelineChanged.Received manifest: " + timeline);
        // Timelines with no windows are not forwarded, so the client only sees a timeline that has
        // content.
        if (timeline.getWindowCount() > 0 && clientListener != null) {
            Log.v(TAG, "onTimelineChanged.Received manifest: " + timeline.getPeriodCount());
            Log.v(TAG, "onTimelineChanged.Received manifest: " + timeline.getWindowCount());
            clientListener.onTimelineChanged(timeline, manifest);
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelectionArray) {
        Log.v(TAG, "onTracksChanged: " + trackGroups);
        if (clientListener != null) {
            // LinkedHashMap keeps the order in which tracks are met, so the client gets languages
            // in track-group order. A repeated language code overwrites the earlier value but
            // keeps its first position.
            Map<String, String> textLanguages = new LinkedHashMap<>();
            Map<String, String> AudioLanguages = new LinkedHashMap<>();
            // Selection fields keep their initial values unless a selected group is found in the
            // loops below.
            TrackSelection2 selection = new TrackSelection2();

            // Renderer indices come from the client's player, not from this callback. Each index
            // is used twice: to fetch that renderer's track groups and to look up its entry in
            // trackSelectionArray.
            int AudioRendererIndex = clientListener.getPlayer().getAudioRendererIndex();
            int textRendererIndex = clientListener.getPlayer().getTextRendererIndex();
            int videoRendererIndex = clientListener.getPlayer().getVideoRendererIndex();

            int MediaSourceType = clientListener.getPlayer().getMediaSourceType();
            Log.v(TAG, "AudioRendererIndex: " + String.valueOf(AudioRendererIndex));
            Log.v(TAG, "textRendererIndex: " + String.valueOf(textRendererIndex));
            Log.v(TAG, "videoRendererIndex: " + String.valueOf(videoRendererIndex));
            Log.v(TAG, "MediaSourceType: " + String.valueOf(MediaSourceType));

            TrackGroupArray audioTrackGroups = clientListener.getPlayer().getTrackGroups(AudioRendererIndex);
            Log.v(TAG, "Audio track group array: " + String.valueOf(audioTrackGroups));
            TrackGroupArray textTrackGroups = clientListener.getPlayer().getTrackGroups(textRendererIndex);
            Log.v(TAG, "Text track group array: " + String.valueOf(textTrackGroups));
            TrackGroupArray videoTrackGroups = clientListener.getPlayer().getTrackGroups(videoRendererIndex);
            Log.v(TAG, "Video track group array: " + String.valueOf(videoTrackGroups));

            // A video group counts as selected when the renderer's selection uses this very group
            // and includes track j. If several groups match, the last group index wins. Only the
            // group index is recorded, not the track index.
            if (null != videoTrackGroups) {
                for (int i = 0; i < videoTrackGroups.length; i++) {
                    TrackGroup trackGroup = videoTrackGroups.get(i);
                    for (int j = 0; j < trackGroup.length; j++) {
                        trackGroup.getFormat(j);
                        TrackSelection trackSelection = trackSelectionArray.get(videoRendererIndex);
                        if (trackSelection != null) {
                            if (trackSelection.getTrackGroup().equals(trackGroup) && trackSelection.indexOf(j) != -1) {
                                android.util.Log.v(TAG, "Selected video index: " + String.valueOf(i));
                                selection.videoIndex = i;
                            }
                        }
                    }
                }
            }

            if (null != audioTrackGroups) {
                for (int i = 0; i < audioTrackGroups.length; i++) {
                    TrackGroup trackGroup = audioTrackGroups.get(i);
                    for (int j = 0; j < trackGroup.length; j++) {
                        Log.v(TAG, "Audio track index: " + String.valueOf(j) + ", track length: " + trackGroup.length);
                        Format format = trackGroup.getFormat(j);
                        if (format != null) {
                            Log.v(TAG, "Audio id: " + String.valueOf(format.id));
                            Log.v(TAG, "Audio codes: " + String.valueOf(format.codecs));
                            Log.v(TAG, "Audio containerMimeType: " + String.valueOf(format.containerMimeType));
                            Log.v(TAG, "Audio sampleMimeType: " + String.valueOf(format.sampleMimeType));
                        }

                        // Audio tracks without a language are skipped entirely: they are neither
                        // listed nor considered for selection.
                        if (format != null && format.language != null) {
                            String languageCode = Util.normalizeLanguageCode(format.language);
                            // For media source type 2 the value is the format id with everything
                            // up to and including the first colon removed, so id "1:main" gives
                            // "main". Type 0 maps the code to itself. A type-2 track with a null
                            // id, or any other type, adds nothing to the map.
                            if (format.id != null && MediaSourceType == 2) {
                                String id = format.id;
                                if (format.id.contains(":")) {
                                    id = format.id.substring(format.id.indexOf(":") + 1);
                                }
                                AudioLanguages.put(languageCode, id);
                            } else if (MediaSourceType == 0) {
                                AudioLanguages.put(languageCode, languageCode);
                            }
                            TrackSelection trackSelection = trackSelectionArray.get(AudioRendererIndex);
                            if (trackSelection != null) {
                                // Unlike video and text, audio selection is matched by comparing
                                // the selected Format with this track's format rather than by
                                // group identity, together with the same index check.
                                if (trackSelection.getSelectedFormat().equals(format) && trackSelection.indexOf(j) != -1) {
                                    Log.v(TAG, "Selected audio index at " + String.valueOf(i) + " is " + languageCode);
                                    selection.audioIndex = i;
                                    selection.audioCode = languageCode;
                                }
                            }
                        }
                    }
                }
            }

            if (null != textTrackGroups) {
                for (int i = 0; i < textTrackGroups.length; i++) {
                    TrackGroup trackGroup = textTrackGroups.get(i);
                    for (int j = 0; j < trackGroup.length; j++) {
                        Format format = trackGroup.getFormat(j);
                        if (format != null) {
                            Log.v(TAG, "Text language: " + String.valueOf(format.language));
                            Log.v(TAG, "Text id: " + String.valueOf(format.id));
                            Log.v(TAG, "Text codes: " + String.valueOf(format.codecs));
                            Log.v(TAG, "Text containerMimeType: " + String.valueOf(format.containerMimeType));
                            Log.v(TAG, "Text sampleMimeType: " + String.valueOf(format.sampleMimeType));
                        }

                        // A track enters the subtitle map when it has a language or when
                        // ExoUtil.isCCFormat reports it as closed captions.
                        if ((format != null && format.language != null) || (ExoUtil.isCCFormat(format))) {
                            String languageCode = Util.normalizeLanguageCode(format.language);
                            // The null key mapped to "Off" is added as soon as any text track
                            // qualifies. It therefore sits first in the ordered map and appears
                            // only when there is at least one subtitle option.
                            textLanguages.put(null, "Off");

                            // All closed-caption tracks share the single "closedcaption" key. Type
                            // 2 lists the raw format id, without the colon stripping used for
                            // audio. Type 0 lists the code only when it is non-null.
                            if (ExoUtil.isCCFormat(format)) {
                                textLanguages.put("closedcaption", "Closed Caption");
                            } else if (format.id != null && MediaSourceType == 2) {
                                textLanguages.put(languageCode, format.id);
                            } else if (MediaSourceType == 0 && languageCode != null) {
                                textLanguages.put(languageCode, languageCode);
                            }

                            TrackSelection trackSelection = trackSelectionArray.get(textRendererIndex);
                            if (trackSelection != null) {
                                if (trackSelection.getTrackGroup().equals(trackGroup) && trackSelection.indexOf(j) != -1) {
                                    android.util.Log.v(TAG, "Selected text index: " + String.valueOf(i) + " is " + languageCode);
                                    selection.subtitleIndex = i;
                                    selection.subtitleCode = languageCode;
                                    // Only a selected closed-caption track marks the selection
                                    // ready; a selected ordinary subtitle leaves that flag
                                    // unchanged.
                                    if (ExoUtil.isCCFormat(format)) {
                                        selection.setReady(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Log.v(TAG, "Subtitle Map: " + textLanguages);
            Log.v(TAG, "SoundtrackMap Map: " + AudioLanguages);
            Log.v(TAG, "Selected subtitle: " + selection.subtitleIndex);
            Log.v(TAG, "Selected soundtrack: " + selection.audioIndex);

            // Audio languages travel as mediaOptions and subtitle languages as mediaAttributes.
            // The client receives the selection even when both maps are empty and no selected
            // group was found.
            selection.mediaOptions = AudioLanguages;
            selection.mediaAttributes = textLanguages;
            clientListener.onTracksReceived(selection);
        }

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.v(TAG, "onLoadingChanged");
        if (clientListener != null) {
            Log.v(TAG, "Call client onLoadingChanged");
            clientListener.onLoadingChanged(isLoading);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.v(TAG, "onPlayerStateChanged: playWhenReady= " + playWhenReady + ", playbackState= " + playbackState);
        if (clientListener != null) {
            Log.v(TAG, "call client onPlayerStateChanged");
            clientListener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.v(TAG, "onRepeatModeChanged.Received repeatMode: " + repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.v(TAG, "onShuffleModeEnabledChanged.Received shuffleModeEnabled: " + shuffleModeEnabled);
    }

    /**
     * Passes the error's type and message straight through to the client.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.v(TAG, "onPlayerError.Received error: " + error.getMessage());
        clientListener.onPlayerError(error.type, error.getMessage());
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.v(TAG, "On Position discontinued");
        // Discontinuities caused by a seek or a seek adjustment are not forwarded, because the
        // client hears of seeks through onSeekProcessed. Any other reason calls
        // onPositionDiscontinued.
        if (!(reason == Player.DISCONTINUITY_REASON_SEEK || reason == Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT)) {
            clientListener.onPositionDiscontinued();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.v(TAG, "onPlaybackParametersChanged");
    }

    @Override
    public void onSeekProcessed() {
        Log.v(TAG, "onSeekProcessed");
        if (clientListener != null) {
            clientListener.onSeekProcessed();
        }
    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {
        Log.v(TAG, "onAudioEnabled.Received counters: " + counters);
    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
        Log.v(TAG, "onAudioSessionId.Received audioSessionId: " + audioSessionId);
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        Log.v(TAG, "onAudioDecoderInitialized.Received decoderName: " + decoderName);
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        Log.v(TAG, "onAudioInputFormatChanged.Received format: " + format.codecs);
    }

    @Override
    public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        Log.v(TAG, "onAudioSinkUnderrun.Received bufferSize: " + bufferSize);
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
        Log.v(TAG, "onAudioDisabled.Received counters.droppedBufferCount: " + counters.droppedBufferCount);
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        Log.v(TAG, "onVideoEnabled.Received counters.droppedBufferCount: " + counters.droppedBufferCount);
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        Log.v(TAG, "onVideoDecoderInitialized.Received decoderName: " + decoderName);
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        Log.v(TAG, "onVideoInputFormatChanged.Received format: " + format.codecs);
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        Log.v(TAG, "onDroppedFrames.Received count: " + count);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.v(TAG, "onVideoSizeChanged.Received width: " + width + ", height: " + height);
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        Log.v(TAG, "onRenderedFirstFrame.Received");
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
        Log.v(TAG, "onVideoDisabled.Received");
    }

    @Override
    public void onDrmKeysLoaded() {
        Log.v(TAG, "onDrmKeysLoaded.Received");
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        Log.v(TAG, "onDrmSessionManagerError.Received");
    }

    @Override
    public void onDrmKeysRestored() {
        Log.v(TAG, "onDrmKeysRestored.Received");
    }

    @Override
    public void onDrmKeysRemoved() {
        Log.v(TAG, "onDrmKeysRemoved.Received");
    }

    /**
     * The load control becoming prepared is the event that tells the client the player is
     * prepared.
     */
    @Override
    public void onLoadControlPrepared() {
        clientListener.onPrepared();
    }

    @Override
    public void onLoadControlReleased() {
    }

    @Override
    public void onLoadControlStopped() {
    }

    @Override
    public void onLoadControlTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    /**
     * Creation of the player view is forwarded to the client as a view change, while destruction
     * below is only logged.
     */
    @Override
    public void onExoPlayerViewCreated() {
        Log.v(TAG, "ExoPlayerView changed");
        if (clientListener != null) {
            clientListener.onExoPlayerViewChanged();
        }
    }

    @Override
    public void onExoPlayerViewDestroyed() {
        Log.v(TAG, "onExoPlayerViewDestroyed.Received");
    }

    @Override
    public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Log.v(TAG, "onMediaPeriodCreated.Received");
    }

    @Override
    public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Log.v(TAG, "onMediaPeriodReleased.Received");
    }

    @Override
    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Log.v(TAG, "onLoadStarted.Received");
    }

    @Override
    public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Log.v(TAG, "onLoadCompleted.Received");
    }

    @Override
    public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Log.v(TAG, "onLoadCanceled.Received");
    }

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        Log.e(TAG, "loadError" + error + ", wasCanceled: " + wasCanceled);
        // Only cancelled loads reach the client, as a source-type error with a fixed message plus
        // the logged exception. Other load errors are logged here and nothing more.
        if (wasCanceled) {
            clientListener.onPlayerError(ExoPlaybackException.TYPE_SOURCE, "Load error");
            Log.exception(error);
        }
    }

    @Override
    public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
    }
}
