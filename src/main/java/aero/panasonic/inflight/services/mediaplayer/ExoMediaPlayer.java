/*
 * Wraps a SimpleExoPlayer behind a media-player style API: construct, initializePlayer,
 * setDataSource, prepare, then start, pause and seek, with release at the end. setDataSource
 * builds the media source and, when a licence URL is given, a DRM session manager that is pushed
 * into the renderers factory the player is built with. View work, attaching the renderer view and
 * applying wake mode, runs on the main looper and is posted there when called from another thread;
 * a wake mode asked for before the view exists is stored and applied on attach. Most calls do
 * nothing when no player has been created.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.exoplayer2.ExoPlayerFactory;
import aero.panasonic.inflight.services.exoplayer2.SimpleExoPlayer;
import aero.panasonic.inflight.services.exoplayer2.drm.DrmSessionManager;
import aero.panasonic.inflight.services.exoplayer2.drm.FrameworkMediaCrypto;
import aero.panasonic.inflight.services.exoplayer2.source.MediaSource;
import aero.panasonic.inflight.services.exoplayer2.source.TrackGroupArray;
import aero.panasonic.inflight.services.exoplayer2.trackselection.DefaultTrackSelector;
import aero.panasonic.inflight.services.mediaplayer.exoplayer.ExoPlayerCustomViews.ExoPlayerView;
import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Media player backed by ExoPlayer.
 */

class ExoMediaPlayer {
    private static final String TAG = "\u02c8";
    private Context mContext;
    private Handler mainHandler;
    private SimpleExoPlayer player;
    private CustomRenderersFactory rendererFactory;
    private CaptionTrackSelector trackSelector;
    private ExoPlayerView playerView;
    private MediaSource mediaSource;
    /**
     * Stays -1 until a wake mode is requested before the view exists; only the value 1 turns wake
     * mode on, any other value turns it off.
     */
    private int pendingWakeMode = -1;
    private boolean wakeModePending;
    private PlayerEventListener eventListener;
    private AnalyticsLogger analyticsListener;
    /**
     * Bound to the looper of the thread that constructs this object, so that thread needs a Looper
     * or construction throws; media source events and the renderer view use it.
     */
    private final Handler handler;
    private View anchorView;
    private MediaSourceBuilder sourceBuilder;

    ExoMediaPlayer(Context appContext, PlayerEventListener listener) {
        mContext = appContext;
        // Always the main looper, used for view work and for DRM session events.
        mainHandler = new Handler(Looper.getMainLooper());
        handler = new Handler();
        rendererFactory = new CustomRenderersFactory(mContext);
        trackSelector = new CaptionTrackSelector(rendererFactory);
        eventListener = listener;
        analyticsListener = new AnalyticsLogger();
    }

    final boolean initializePlayer() {
        Log.v(TAG, "initialize Player: ");
        // A second call keeps the existing player and still returns true.
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(mContext, rendererFactory,
                    trackSelector, new CustomLoadControl(eventListener));
            if (eventListener != null) player.addListener(eventListener);
        }
        return player != null;
    }

    final void setDataSource(String mediaUrl, String licenseServerUrl) {
        // A null or empty URL leaves any earlier media source and DRM setup in place.
        if (mediaUrl == null || mediaUrl.isEmpty()) {
            Log.d(TAG, "media item is empty");
            return;
        }
        Log.v(TAG, "Set DataSource: " + mediaUrl + " , " + licenseServerUrl);
        sourceBuilder = new MediaSourceBuilder(mContext, handler, eventListener);
        // An empty content type makes the builder infer the stream type from the URL itself.
        mediaSource = sourceBuilder.createMediaSource(mediaUrl, "");
        Log.v(TAG, "Set DataSource created Media source: " + mediaSource);

        if (licenseServerUrl != null && !licenseServerUrl.isEmpty()) {
            // The coordinator is not kept; the manager it builds still holds it as its listener,
            // so DRM events reach eventListener on the main handler.
            DrmSessionCoordinator manager = new DrmSessionCoordinator(mContext, mainHandler, licenseServerUrl, eventListener);
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = manager.getDrmSessionManager();
            // Pushes null when the manager could not be built.
            rendererFactory.propagateDrmSessionManager(drmSessionManager);
        }
    }

    final void prepare() {
        Log.v(TAG, "prepare: " + mediaSource + ", player: "+ player);
        if (player != null) {
            // Playback is held back after prepare until start sets play-when-ready.
            player.setPlayWhenReady(false);
            player.prepare(mediaSource);
        }
    }

    final void setDisplay(View view) {
        Log.v(TAG, "setDisplay: anchorView = " + view);
        // A null view is ignored and the previous anchor stays.
        if (view == null) return;
        anchorView = view;
        // View changes must happen on the main thread, so calls from elsewhere are posted there
        // and run later.
        boolean isInMain = Thread.currentThread() == mainHandler.getLooper().getThread();
        if (isInMain) {
            addRendererView();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    addRendererView();
                }
            });
        }
    }

    final void addRendererView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Log.v(TAG, "__addRendererView(): ExoPlayerView: " + playerView);
        // The view is created on first attach and bound to the player as it is at that moment, so
        // initializePlayer needs to run before the first setDisplay.
        if (playerView == null) createRendererView();
        // A view can have only one parent and addView throws otherwise, so it is detached from any
        // earlier anchor before being added.
        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
        ((ViewGroup) anchorView).addView(playerView, params);
        // Applies a wake mode that was requested before the view existed; the pending flag stays
        // set afterwards.
        if (wakeModePending) {
            playerView.setWakeMode(pendingWakeMode == 1);
        }
    }

    private void createRendererView() {
        playerView = new ExoPlayerView(mContext);
        playerView.setPlayer(player, handler, eventListener, trackSelector);
    }

    final void setWakeMode(final int wakeMode) {
        Log.v(TAG, "setWakeMode(): ");
        boolean isInMain = Thread.currentThread() == mainHandler.getLooper().getThread();
        if (isInMain) {
            applyWakeMode(wakeMode);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    applyWakeMode(wakeMode);
                }
            });
        }
    }

    private void applyWakeMode(int wakeMode) {
        Log.v(TAG, "setWakeMode(): mExoPlayerView = " + playerView + ", mode= " + wakeMode);
        if (playerView != null) {
            playerView.setWakeMode(wakeMode == 1);
        } else {
            // view not created yet; applied once it is added
            pendingWakeMode = wakeMode;
            wakeModePending = true;
        }
    }

    final void start() {
        Log.v(TAG, "start(): ");
        if (player != null) player.setPlayWhenReady(true);
    }

    final void stop() {
        Log.v(TAG, "stop(): ");
        if (player != null) {
            // Stops and rewinds to 0; the player object stays usable, and reset does the same.
            player.stop();
            player.seekTo(0);
        }
    }



    final int getDuration() {
        // Millisecond values are narrowed to int; with no player the answer is 0.
        return (player != null) ? (int) player.getDuration() : 0;
    }

    final int getCurrentPosition() {
        return (player != null) ? (int) player.getCurrentPosition() : 0;
    }

    final void pause() {
        if (player != null) player.setPlayWhenReady(false);
    }

    final void seekTo(int msec) {
        if (player != null) player.seekTo(msec);
    }

    final void setVolume(float vol) {
        if (player != null) player.setVolume(vol);
    }

    final void release() {
        // Releases the view's surface and clears the player's video surface before the player
        // itself; needs initializePlayer to have run, since player is used directly.
        if (playerView != null) playerView.releaseSurface();
        player.clearVideoSurface();
        player.release();
    }

    final void setAudioLanguage(String languageCode) {
        // Codes ExoUtil rejects leave the current preference as it is.
        if (!ExoUtil.isValidSubtitleSoundtrackCode(languageCode)) return;
        if (trackSelector != null) {
            DefaultTrackSelector selector = trackSelector;
            // Builds on the current parameters, so only the preferred audio language changes.
            DefaultTrackSelector.ParametersBuilder builder = selector.buildUponParameters();
            builder.setPreferredAudioLanguage(languageCode);
            selector.setParameters(builder);
        }
    }

    final void setTextStream(String subtitleCode) {
        Log.v(TAG, "setTextStream subtitlecode=" + subtitleCode);
        if (!ExoUtil.isValidSubtitleSoundtrackCode(subtitleCode)) return;

        if (trackSelector != null) {
            // With a caption track present, a null code turns captions off; otherwise the code,
            // null included, becomes the preferred text language.
            if (trackSelector.findCaptionTrack() != null && subtitleCode == null) {
                trackSelector.enableClosedCaption(false);
            } else {
                trackSelector.setTextLanguage(subtitleCode);
            }
        }
    }

    public final boolean hasClosedCaption() {
        // This and the two caption methods below use trackSelector directly, which the constructor
        // always sets.
        return trackSelector.findCaptionTrack() != null;
    }

    public final void enableClosedCaption(boolean enabled) {
        trackSelector.enableClosedCaption(enabled);
    }

    public final boolean isClosedCaptionEnabled() {
        return trackSelector.isClosedCaptionEnabled();
    }

    final long getBufferedPosition() {
        return player.getBufferedPosition();
    }

    final boolean isSeekable() {
        return player != null && player.isCurrentWindowSeekable();
    }

    /**
     * source is a renderer index such as those from the getters below; returns null until tracks
     * have been mapped for the current media.
     */
    final TrackGroupArray getTrackGroups(int source) {
        if (trackSelector == null || trackSelector.getCurrentMappedTrackInfo() == null) {
            Log.v(TAG, "mTrackSelector: " + trackSelector);
            Log.v(TAG, "mTrackSelector.getCurrentMappedTrackInfo(): " + trackSelector.getCurrentMappedTrackInfo());
            return null;
        }
        return trackSelector.getCurrentMappedTrackInfo().getTrackGroups(source);
    }

    final int getAudioRendererIndex() {
        // Each renderer index getter falls back to -1 when the factory is gone.
        return rendererFactory != null ? rendererFactory.getAudioRendererIndex() : -1;
    }

    final int getVideoRendererIndex() {
        return rendererFactory != null ? rendererFactory.getVideoRendererIndex() : -1;
    }

    final int getTextRendererIndex() {
        return rendererFactory != null ? rendererFactory.getTextRendererIndex() : -1;
    }

    final int getMediaSourceType() {
        // Gives -1 before setDataSource and, after it, the C.TYPE value the builder inferred.
        return sourceBuilder != null ? sourceBuilder.getType() : -1;
    }

    @Override
    protected void finalize() throws Throwable {
        // Drops references and resets the static bandwidth meter holder that DRM setup also reads.
        trackSelector = null;
        rendererFactory = null;
        playerView = null;
        mediaSource = null;
        BandwidthMeterHolder.cleanup();
        player = null;
        super.finalize();
    }

    final void reset() {
        // Same steps as stop: halt playback and rewind to 0.
        Log.v(TAG, "stop(): ");
        if (player != null) {
            player.stop();
            player.seekTo(0);
        }
    }
}
