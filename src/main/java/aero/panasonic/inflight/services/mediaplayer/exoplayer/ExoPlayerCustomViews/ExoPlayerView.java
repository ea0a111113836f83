/*
 * Hosts ExoPlayer video output in a full-size frame that stacks a secure SurfaceView, a subtitle
 * layer and a shutter inside an aspect-ratio layout. setPlayer attaches a player by registering a
 * SurfaceRendererToggle on the surface holder and a PlayerEventForwarder on the player. The toggle
 * turns the video and audio renderers on when a surface is created and off when it is destroyed.
 * The forwarder posts cue, video-size and first-frame events to the main thread, where they update
 * the views. Replacing the player wires up the new one before detaching the old one, and
 * releaseSurface undoes the registrations and drops the surface view.
 */
package aero.panasonic.inflight.services.mediaplayer.exoplayer.ExoPlayerCustomViews;

import aero.panasonic.inflight.services.exoplayer2.ExoPlaybackException;
import aero.panasonic.inflight.services.exoplayer2.PlaybackParameters;
import aero.panasonic.inflight.services.exoplayer2.Player;
import aero.panasonic.inflight.services.exoplayer2.SimpleExoPlayer;
import aero.panasonic.inflight.services.exoplayer2.Timeline;
import aero.panasonic.inflight.services.exoplayer2.source.TrackGroupArray;
import aero.panasonic.inflight.services.exoplayer2.text.Cue;
import aero.panasonic.inflight.services.exoplayer2.text.TextOutput;
import aero.panasonic.inflight.services.exoplayer2.trackselection.DefaultTrackSelector;
import aero.panasonic.inflight.services.exoplayer2.trackselection.TrackSelectionArray;
import aero.panasonic.inflight.services.exoplayer2.ui.AspectRatioFrameLayout;
import aero.panasonic.inflight.services.exoplayer2.ui.SubtitleView;
import aero.panasonic.inflight.services.exoplayer2.util.Assertions;
import aero.panasonic.inflight.services.exoplayer2.util.Util;
import aero.panasonic.inflight.services.exoplayer2.video.DummySurface;
import aero.panasonic.inflight.services.exoplayer2.video.VideoListener;
import aero.panasonic.inflight.services.mediaplayer.ExoPlayerInternalStateChangedListener;
import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class ExoPlayerView extends FrameLayout {

    private static final String TAG = "ExoPlayerView";

    /**
     * Ties renderer enablement to the surface lifecycle. Renderer indices are found once, at
     * construction. An index of -1 means the player has no renderer of that type, and the matching
     * enable or disable step is skipped.
     */
    static final class SurfaceRendererToggle implements SurfaceHolder.Callback {
        private int videoRendererIndex = -1;
        private int audioRendererIndex = -1;
        private SimpleExoPlayer player;
        private Context context;
        private Handler handler;
        private ExoPlayerInternalStateChangedListener listener;
        private DefaultTrackSelector trackSelector;

        SurfaceRendererToggle(@NonNull Context context,
                              @NonNull SimpleExoPlayer player,
                              @NonNull Handler handler,
                              @NonNull DefaultTrackSelector trackSelector,
                              @Nullable ExoPlayerInternalStateChangedListener listener) {
            this.context = context;
            this.player = player;
            this.trackSelector = trackSelector;
            this.listener = listener;
            this.handler = handler;
            this.videoRendererIndex = -1;
            this.audioRendererIndex = -1;
            // Scans every renderer. If more than one renderer has the same type, the highest index
            // is kept.
            for (int i = 0; i < player.getRendererCount(); i++) {
                if(player.getRendererType(i) == 2) { // video renderer
                    videoRendererIndex = i;
                } else if(player.getRendererType(i) == 1) { // audio renderer
                    audioRendererIndex = i;
                }
            }
        }

        @Override
        public final void surfaceCreated(SurfaceHolder holder) {
            Log.v(TAG,"Surface created: " + holder);
            Log.v(TAG,"Is surface secure: " + DummySurface.isSecureSupported(context));
            // Attaches the new surface first, then clears the disabled flag on both renderers. It
            // does this through a builder based on the selector's current parameters, so every
            // other selection setting is kept.
            player.setVideoSurface(holder.getSurface());
            DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
            if(videoRendererIndex >= 0) {
                builder.setRendererDisabled(videoRendererIndex, false);
            }
            if(audioRendererIndex >= 0) {
                builder.setRendererDisabled(audioRendererIndex, false);
            }
            trackSelector.setParameters(builder);
            // The listener is optional and is notified only after the surface and renderers are
            // set up.
            if(listener != null) {
                listener.onExoPlayerViewCreated();
            }
        }

        @Override
        public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.v(TAG,"surface changed: " + holder + ", " + format);
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder holder) {
            Log.v(TAG,"surface destroyed: " + holder);
            // Detaches both kinds of video output and disables video and audio, so while no
            // surface exists the player produces neither picture nor sound. surfaceCreated
            // reverses this.
            if(player != null) {
                player.setVideoSurface(null);
                player.setVideoTextureView(null);
                DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
                if(videoRendererIndex >= 0) {
                    builder.setRendererDisabled(videoRendererIndex, true);
                }
                if(audioRendererIndex >= 0) {
                    builder.setRendererDisabled(audioRendererIndex, true);
                }
                trackSelector.setParameters(builder);
            }
        }
    }

    /**
     * Receives player callbacks and re-posts the resulting view updates to the main-looper
     * handler, so views are changed on the UI thread whatever thread the callback arrives on. Most
     * player events are deliberately ignored.
     */
    private final class PlayerEventForwarder implements Player.EventListener, TextOutput,
            VideoListener {

        @Override
        public final void onCues(final List<Cue> cues) {
            if (subtitleView != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        getOuterView().subtitleView.onCues(cues);
                    }
                });
            }
        }

        @Override
        public final void onVideoSizeChanged(final int width, final int height,
                                             final int unappliedRotationDegrees,
                                             final float pixelWidthHeightRatio) {
            Log.v(TAG,"onVideoSizeChanged: " + width + ", " + height);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (contentFrame != null) {
                        // Display aspect is width scaled by the pixel aspect, divided by height.
                        // For example, 1440x1080 with a pixel ratio of 1.333 gives about 1.78, the
                        // same as 1920x1080 with a ratio of 1. A zero height falls back to 1
                        // instead of dividing by zero.
                        float aspectRatio =
                                height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
                        contentFrame.setAspectRatio(aspectRatio);
                    }
                }
            });
        }

        @Override
        public final void onRenderedFirstFrame() {
            // The shutter covers the video until the first frame is drawn. setPlayer shows it
            // again so that each new player's first frame is what reveals the video.
            if (shutterView != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        getOuterView().shutterView.setVisibility(INVISIBLE);
                    }
                });
            }
        }

        @Override
        public final void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray selections) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                }
            });
        }

        @Override
        public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public final void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) { }

        @Override
        public final void onRepeatModeChanged(int repeatMode) { }

        @Override
        public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }

        @Override
        public final void onPlayerError(ExoPlaybackException e) { }

        @Override
        public final void onPositionDiscontinuity(int reason) { }

        @Override
        public final void onTimelineChanged(Timeline timeline, @Nullable Object manifest,
                                            int reason) { }

        @Override
        public final void onSeekProcessed() { }
    }

    /**
     * Parent of the subtitle, shutter and surface views. It is null only in edit mode.
     */
    private AspectRatioFrameLayout contentFrame;
    /**
     * Declared as View. It is a SurfaceView normally, but null in edit mode and after
     * releaseSurface, which is why callers test it with instanceof.
     */
    private View surfaceView;
    private View shutterView;
    private SubtitleView subtitleView;
    private PlayerEventForwarder componentListener;
    private SimpleExoPlayer player;
    /**
     * Main-looper handler used by the forwarder. It is separate from the handler passed to
     * setPlayer, which goes only to the toggle.
     */
    private Handler handler;
    private Context context;
    /**
     * Toggle currently registered on the surface holder. It is replaced whenever the player
     * changes.
     */
    private SurfaceRendererToggle surfaceCallback;

    public ExoPlayerView(Context context) {
        this(context, null);
    }

    public ExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.v(TAG, "Creating ExoPlayerView.");
        // In a layout-editor preview, this adds only a placeholder image view and skips all player
        // wiring, leaving the view fields null.
        if (isInEditMode()) {
            contentFrame = null;
            shutterView = null;
            surfaceView = null;
            subtitleView = null;
            componentListener = null;
            handler = null;
            surfaceCallback = null;
            ImageView logo = new ImageView(context);
            if (Util.SDK_INT >= 23) {
                getResources();
            } else {
                getResources();
            }
            addView(logo);
            return;
        }
        this.context = context;
        // Uses the main looper so that posted updates run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        componentListener = new PlayerEventForwarder();

        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        contentFrame = new AspectRatioFrameLayout(context);
        LayoutParams aspectRatioParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        aspectRatioParams.gravity = Gravity.CENTER;

        contentFrame.setLayoutParams(aspectRatioParams);
        if(contentFrame != null) {
            Log.v(TAG, "setResizeMode: 0");
            // Applies a fixed initial resize mode, which setResizeMode can change later.
            contentFrame.setResizeMode(0);
        }

        // The child order in contentFrame ends up as surface (inserted at index 0 below),
        // subtitles, then shutter. FrameLayout draws later children on top, so the shutter hides
        // both video and subtitles until it is made invisible.
        subtitleView = new SubtitleView(context);
        contentFrame.addView(subtitleView);
        if(subtitleView != null) {
            subtitleView.setUserDefaultStyle();
            subtitleView.setUserDefaultTextSize();
        }

        shutterView = new LinearLayout(context);
        shutterView.setLayoutParams(params);
        contentFrame.addView(shutterView);

        Log.v(TAG, "Content frame: " + contentFrame + ", surface type: 1");
        if (contentFrame != null) {
            surfaceView = new SurfaceView(context);
            // setSecure needs API 17. It marks the surface content as secure so it is kept out of
            // screenshots and non-secure displays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ((SurfaceView) surfaceView).setSecure(true);
            }
            surfaceView.setLayoutParams(params);
            contentFrame.addView(surfaceView, 0);
        } else {
            surfaceView = null;
        }
        Log.v(TAG, "Adding Content frame: " + contentFrame.getChildCount());
        addView(contentFrame, 0);

        // Makes the whole view fill its parent.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean getUseArtwork() {
        return false;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(SimpleExoPlayer player, Handler handler, ExoPlayerInternalStateChangedListener listener,
                          DefaultTrackSelector trackSelector) {
        // Passing the same player again, including null twice, changes nothing and does not
        // re-show the shutter.
        if (this.player == player) {
            Log.v(TAG,"SetPlayer: this.player == player");
            return;
        }
        // First attachment. The toggle receives surfaceCreated from the holder once the surface
        // comes up.
        if (this.player == null) {
            this.player = player;
            Log.v(TAG,"SetPlayer: add new listeners");
            if (surfaceView instanceof SurfaceView) {
                    surfaceCallback = new SurfaceRendererToggle(context, player, handler, trackSelector, listener);
                    ((SurfaceView)surfaceView).getHolder().addCallback(surfaceCallback);
            }
            player.addVideoListener(componentListener);
            player.addTextOutput(componentListener);
            player.addListener(componentListener);
        } else {
            // Replacement path. The new player is wired up before the old one is detached;
            // oldPlayer is non-null here because the first branch handled null.
            SimpleExoPlayer oldPlayer = this.player;
            this.player = player;
            if (surfaceCallback != null && surfaceView instanceof SurfaceView) {
                ((SurfaceView)surfaceView).getHolder().removeCallback(surfaceCallback);
                surfaceCallback = null;
            }
            // A null new player leaves the old one detached with no toggle registered.
            if (player != null) {
                Log.v(TAG,"SetPlayer: add new listeners");
                if (surfaceView instanceof SurfaceView) {
                        surfaceCallback = new SurfaceRendererToggle(context, player, handler, trackSelector, listener);
                        SurfaceHolder holder = ((SurfaceView)surfaceView).getHolder();
                        holder.addCallback(surfaceCallback);
                        // A holder does not replay surfaceCreated for a surface that already
                        // exists. The toggle is therefore called directly, so the live surface is
                        // attached to the new player and its renderers are re-enabled.
                        if (holder.getSurface() != null && holder.getSurface().isValid()) {
                            surfaceCallback.surfaceCreated(holder);
                        }
                }
                player.addVideoListener(componentListener);
                player.addTextOutput(componentListener);
                player.addListener(componentListener);
            }
            Log.v(TAG,"SetPlayer: clear old listeners");
            oldPlayer.removeListener(componentListener);
            oldPlayer.removeTextOutput(componentListener);
            oldPlayer.removeVideoListener(componentListener);
            // Stops the old player from rendering into this view's surface.
            if (surfaceView instanceof SurfaceView) {
                oldPlayer.clearVideoSurfaceView((SurfaceView) surfaceView);
            }
        }
        // Shows the shutter so nothing stale is visible until the new player's first rendered
        // frame hides it.
        if (shutterView != null) {
            shutterView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        // Hiding a SurfaceView destroys its surface, which triggers surfaceDestroyed and disables
        // the renderers. Showing it again recreates the surface and re-enables them.
        if (surfaceView instanceof SurfaceView) {
            surfaceView.setVisibility(visibility);
        }
    }

    public void setResizeMode(int resizeMode) {
        // Throws IllegalStateException in edit mode, where contentFrame is null.
        Assertions.checkState(contentFrame != null);
        contentFrame.setResizeMode(resizeMode);
    }

    public boolean getUseController() {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Returns false without calling super, so touch events are not delivered to the children and
     * are reported as unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Returns null in edit mode and after releaseSurface.
     */
    public View getVideoSurfaceView() {
        return surfaceView;
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public Bitmap getDefaultArtwork() {
        return null;
    }

    public void setWakeMode(boolean keepScreenOn) {
        // Android keeps the screen on through this flag only while this view is attached and
        // visible.
        setKeepScreenOn(keepScreenOn);
    }

    /**
     * Detaches the listeners and the surface from the current player but keeps the player field.
     * Afterwards surfaceView is null, so a later setPlayer registers no toggle and setVisibility
     * no longer reaches a surface.
     */
    public void releaseSurface() {
        SimpleExoPlayer oldPlayer = this.player;
        if (oldPlayer != null) {
            oldPlayer.removeListener(componentListener);
            oldPlayer.removeTextOutput(componentListener);
            oldPlayer.removeVideoListener(componentListener);
            if (surfaceView instanceof SurfaceView) {
                oldPlayer.clearVideoSurfaceView((SurfaceView) surfaceView);
            }
        }
        if(surfaceCallback != null && surfaceView != null) {
            ((SurfaceView)surfaceView).getHolder().removeCallback(surfaceCallback);
        }
        surfaceCallback = null;
        surfaceView = null;
    }

    public static void switchTargetView(@NonNull SimpleExoPlayer player,
                                        @Nullable ExoPlayerView oldVideoView,
                                        @Nullable ExoPlayerView newVideoView) {
        // Returns immediately when both views are the same, including when both are null.
        if (oldVideoView == newVideoView) {
            return;
        }
    }

    /**
     * Returns the enclosing view. The forwarder's posted runnables use it to reach the view's
     * fields.
     */
    private ExoPlayerView getOuterView() {
        return this;
    }
}
