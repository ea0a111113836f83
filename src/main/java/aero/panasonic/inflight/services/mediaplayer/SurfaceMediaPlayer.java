/*
 * Plays a media URL through an Android MediaPlayer and shows its video in a SurfaceView placed
 * inside a caller-supplied container view, forwarding player events to one
 * IMediaPlayBackEventListener. An integer state machine tracks what the player is doing (state)
 * and what the caller asked for (targetState). The usual call order is setDataSource, setDisplay,
 * prepare and then onPrepared, which applies any pending seek, collects the tracks and starts
 * playback by itself. While playing, a one-shot TimerTask keeps rescheduling itself to post the
 * position to the main-thread Handler. A static lock orders state changes across caller threads,
 * the timer thread and player callbacks, and positions given to the listener are in seconds while
 * the player works in milliseconds.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.DeviceInfo;
import aero.panasonic.inflight.services.utils.Log;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements every MediaPlayer listener and SurfaceHolder.Callback itself, so initPlayer registers
 * this one object on each new MediaPlayer and the constructor registers it on the surface holder.
 */
class SurfaceMediaPlayer extends MediaPlayerBase implements
    MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
    MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

  static final String TAG = "ˮ";
  private String releaseVersion = Build.VERSION.RELEASE;
  
  /**
   * Does nothing when run and serves only as a token: stop posts it with a 5000 ms delay after an
   * error or stall, and prepare, stop, release and releasePlayer remove it.
   */
  private final Runnable noopTask = new Runnable() {
    @Override
    public final void run() {
    }
  };

  SurfaceView surfaceView; // < region for rendering video
  IMediaPlayBackEventListener playbackListener; // < Listener for rendering playback events
  /**
   * Last position in milliseconds. It is written on the main thread by runnables that the position
   * task and onCompletion post, divided by 1000 in getCurrentPosition, and reported and zeroed by
   * stop.
   */
  int currentPosition;


  /* States of the player state machine. */
  static final class PlayerState {
    /**
     * Plain int constants rather than an enum. The numbers do not follow the lifecycle order, so
     * the code compares states only with == and !=, never with < or >.
     */
    public static final int ERROR = 2;
    public static final int IDLE = 1;
    public static final int INITIALIZED = 12;
    public static final int PAUSED = 4;
    public static final int PLAYBACK_COMPLETED = 10;
    public static final int PLAYING = 6;
    public static final int PREPARED = 8;
    public static final int PREPARING = 7;
    public static final int RESUME = 5;
    public static final int STALLED = 3;
    public static final int STOPPED = 11;
    public static final int STOPPING = 9;
    private static final int[] ALL_STATES = { IDLE, ERROR, STALLED, PAUSED,
        RESUME, PLAYING, PREPARING, PREPARED, STOPPING, PLAYBACK_COMPLETED,
        STOPPED, INITIALIZED, };

    /**
     * Returns a copy, so callers cannot change the shared array.
     */
    public static int[] values() {
      return ALL_STATES.clone();
    }

    protected PlayerState() {
    }
  }

  private boolean buffered; // < Flag indicating media buffered
  private View containerView; // < Parent view of media player view
  private DisplayMetrics displayMetrics;
  /**
   * Delay for each one-shot schedule; because each run schedules the next one, updates arrive
   * about once per second while playing.
   */
  private final int positionIntervalMs = 1000; // Interval between position updates
  /**
   * Selects whether updateVideoLayout fits the video to the display metrics or to the container
   * size.
   */
  private Boolean fullScreen = Boolean.FALSE;
  private Handler mHandler;
  private MediaPlayer mediaPlayer;
  /**
   * Video size in pixels. It stays 0 until onPrepared or onVideoSizeChanged reads it from the
   * player, and windowed layout treats 0 as unknown.
   */
  private int mVideoHeight = 0;
  private int mVideoWidth = 0;
  private String mMediaUri; // < URI of media to be played
  private boolean needsReset = false;
  /**
   * Pending seek in milliseconds, applied by onPrepared; 0 means none, so a seek to 0 requested
   * before playback leaves nothing pending.
   */
  private long pendingSeekMs = 0;
  /**
   * Cleared by MEDIA_INFO_NOT_SEEKABLE and set back to true only by releasePlayer.
   */
  private boolean seekable = true; // < Whether the current media can be seeked
  private SurfaceHolder mSurfaceHolder; // < Surface hosting the video
  private int state = PlayerState.IDLE; // < State of the player state machine
  /**
   * Holds what the caller asked for when it cannot take effect yet: PREPARING while no surface
   * exists, and PLAYING after onPrepared so that the end of buffering resumes playback.
   */
  private int targetState = PlayerState.IDLE;
  /**
   * Toggled by surfaceCreated and surfaceDestroyed. prepare defers while a container is attached
   * and this is false.
   */
  private boolean surfaceReady = false;
  /**
   * start, stop, onError, onCompletion and release all cancel this timer, and start creates a new
   * one because a cancelled Timer can no longer schedule tasks.
   */
  private Timer positionTimer = null; // < Timer monitoring position
  private TimerTask positionTask = null;
  private String previousUri;
  private Context mContext; 
  /**
   * Container size in pixels, captured by fitToContainer and surfaceChanged for windowed layout.
   */
  private int viewHeight;
  private int viewWidth;
  /**
   * Replaced on each onPrepared with the player's track array in its original order, so a list
   * index can be passed straight to selectTrack.
   */
  private List<TrackInfo> tracks = new ArrayList<TrackInfo>();
  private String soundTrack;
  private String mSubtitleCode;

  /**
   * Static, so every instance in the process shares this one monitor.
   */
  private static volatile Object lock = new Object();


  /**
   * View objects are created on the main thread by a posted runnable, so surfaceView is still null
   * when the constructor returns. initPlayer runs right away on the caller's thread.
   */
  SurfaceMediaPlayer(Context context) {
    mContext = context;
    mHandler = new Handler(Looper.getMainLooper());
    displayMetrics = DeviceInfo.getDisplayMetrics(mContext);
    synchronized (lock) {
    Log.v(TAG, "XPlayer surface view instantiated");
    mHandler.post(new Runnable() {
      @Override
      public final void run() {
        surfaceView = new SurfaceView(mContext);
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(SurfaceMediaPlayer.this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Covers the case where setDisplay ran before this runnable and skipped the attach because
        // no surface view existed yet.
        if ((containerView != null) && (mediaPlayer != null)) {
          addSurfaceToContainer();
          fitToContainer();
        }
         
      }});
    }
    initPlayer();
  }

  /* 
   *  Method used to initialize Player.
   *  returns true when player initialized successfully.
   */
  private boolean initPlayer() {
    // Creates a fresh MediaPlayer, registers this object as its seven listeners and resets both
    // states to IDLE. It does not release the old player, so the callers that already hold one
    // call releasePlayer first.
    synchronized (lock) {
    Log.v(TAG, "XPlayer instantiated");
    mediaPlayer = new MediaPlayer();

    if (mediaPlayer == null)
      return false;

    if (mediaPlayer != null) {
      mediaPlayer.setOnCompletionListener(this);
      mediaPlayer.setOnBufferingUpdateListener(this);
      mediaPlayer.setOnErrorListener(this);
      mediaPlayer.setOnInfoListener(this);
      mediaPlayer.setOnPreparedListener(this);
      mediaPlayer.setOnSeekCompleteListener(this);
      mediaPlayer.setOnVideoSizeChangedListener(this);
      // Keeps the screen on through the display surface while playback runs.
      mediaPlayer.setScreenOnWhilePlaying(true);
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      state = PlayerState.IDLE;
      targetState = PlayerState.IDLE;
    }
    Log.v(TAG, "Initialize : MediaPlayer successfully initialized");
    return true;
    }
  }

  @Override
  protected final void prepare() {
    synchronized (lock) {
    // Any state other than INITIALIZED rebuilds the player from mMediaUri. mMediaUri is cleared
    // after prepareAsync and setDataSource ignores an empty value, so repeating prepare from
    // another state finds no URL with "://" and opens nothing.
    if (state != PlayerState.INITIALIZED) {
      releasePlayer(true);
      initPlayer();
      setDataSource(mMediaUri);
    }
    // Proceeds when no container is attached, which means no video surface is needed, or when the
    // surface already exists. Otherwise surfaceCreated calls prepare again once it sees
    // targetState PREPARING.
    if ((containerView == null) || surfaceReady) {

      if (state == PlayerState.STALLED) {
        mHandler.removeCallbacks(noopTask, null);
      }
      // Returning here stops a second prepareAsync on a player that is already opening.
      if (state == PlayerState.PREPARING) {
        Log.d(TAG, "Prepare : Open in progress ..");
        return;
      }
      if (mHandler != null) {
        mHandler.removeCallbacks(noopTask, null);
      }
      if (dataSourceChanged == true) {
        dataSourceChanged = false;

      }

      String url = mMediaUri;
      // Only a value containing a scheme separator is opened. A plain file path without "://" is
      // skipped and leaves state unchanged.
      int indexOf = url.indexOf("://");
      if (indexOf >= 0) {

        // Set before prepareAsync because onPrepared accepts a result only in PREPARING.
        state = PlayerState.PREPARING;

        if (mediaPlayer == null) {
          Log.v(TAG, "prepare : Initializing Player");
          if (!initPlayer()) {
            Log.v(TAG, "prepare : Releasing Player");
            releasePlayer(false);
            if (playbackListener != null) {
              // Reports code -1010 to the listener when a replacement player cannot be created.
              playbackListener.onInfo(this, -1010, 0);
            }
            return;
          }
        }

        try {

          Log.v(TAG, "XPlayer prepareAsync() " + url);
          // mSurfaceHolder is passed even when null, so with no surface the player has no display.
          mediaPlayer.setDisplay(mSurfaceHolder );
          mediaPlayer.prepareAsync();
          // Clearing the URI makes onPrepared's reopen branch fire only if setDataSource supplies
          // a new URI while the open is in progress.
          mMediaUri = "";
        } catch (IllegalArgumentException | IllegalStateException e) {
          // prepareAsync on a player in the wrong state lands here and moves both states to ERROR.
          enterError();
          return;
        }

      }
    } else {
      targetState = PlayerState.PREPARING;
      Log.v(TAG, "prepare called before surface creation");
    }
    }
  }

  @Override
  final void stop() {
    Log.v(TAG, "Stop : Media Play Back stopped");
    // With no player, stop does nothing and sends no listener event.
    if (mediaPlayer == null) {
      return;
    }
    // Cancel position monitoring.
    synchronized (lock) {
      if (positionTask != null) {
        Log.v(TAG, " Cancel TimerTask");
        positionTask.cancel();
        positionTask = null;
      }

      if (positionTimer != null) {
        positionTimer.cancel();
        positionTimer.purge();
      }
    }
    synchronized (lock) {

    // A player still opening is treated as prepared so that the next step marks it STOPPING. A
    // STALLED or ERROR state is kept so that the delayed token below can be posted.
    if (state == PlayerState.PREPARING) {
      state = PlayerState.PREPARED;
    }

    if ((state != PlayerState.STALLED) && (state != PlayerState.ERROR)) {
      state = PlayerState.STOPPING;
    }

    if (mediaPlayer != null) {
      Log.v(TAG, "XPlayer stopped");
      try {
        // MediaPlayer.stop throws IllegalStateException from states such as IDLE; it is logged and
        // stop continues.
        mediaPlayer.stop();
      } catch (IllegalStateException e) {
        Log.exception(e);
      }
    }
    mHandler.removeCallbacks(noopTask, null);

    if ((state == PlayerState.ERROR) || (state == PlayerState.STALLED)) {
      mHandler.postDelayed(noopTask, 5000);
    }

    state = PlayerState.STOPPED;
    if (playbackListener != null) {
      // The position is reported before it is zeroed. For example, currentPosition 65400 ms gives
      // onInfo code 20000 with 65.
      playbackListener.onInfo(this, 20000, currentPosition / 1000);
    }

    // The player object is kept but state returns to IDLE, so the next prepare finds state other
    // than INITIALIZED and rebuilds the player.
    currentPosition = 0;
    soundTrack = "";
    state = PlayerState.IDLE;
    targetState = PlayerState.IDLE;
    mHandler.post(new Runnable() {
      @Override
      public final void run() {
        if (surfaceView != null) {
        }
      }
    });
    }
  }

  @Override
  final int getDuration() {
    Log.v(TAG, "XPlayer getDuration()");
    if (isInPlaybackState()) {
      // Integer division truncates, so a duration of 125900 ms is reported as 125. Outside
      // playback states the result is -1.
      return mediaPlayer.getDuration() / 1000;
    } else {
      return -1;
    }
  }

  @Override
  final int getCurrentPosition() {
    if (isInPlaybackState()) {
      // Returns the last position posted by the timer chain, not a live query, so it can lag by up
      // to about one interval.
      return currentPosition / 1000;
    }

    return 0;
  }

  @Override
  final boolean isPlaying() {
    return (isInPlaybackState() ? mediaPlayer.isPlaying() : false);
  }

  @Override
  final void pause() {
    Log.v(TAG, "pause()");
    synchronized (lock) {
    // Only a player that is actually playing is paused. targetState and the listener are updated
    // either way. The timer is kept until start replaces it.
    if (isInPlaybackState()) {
      if (mediaPlayer.isPlaying()) {
        Log.v(TAG, "XPlayer paused");
        mediaPlayer.pause();
        state = PlayerState.PAUSED;
        if (positionTask != null) {
          Log.v(TAG, " Cancel TimerTask");
          positionTask.cancel();
          positionTask = null;
        }
      }
    }
    targetState = PlayerState.PAUSED;
    if (playbackListener != null) {
      playbackListener.onInfo(this, 20002, 0);
    }
    }
  }

  @Override
  final void start() {
    if (mediaPlayer == null) {
      return;
    }
    // Runs on every call, even before prepare. In that case the new timer stays idle, and
    // onPrepared's own call to start replaces it.
    if (positionTimer != null) {
      positionTimer.cancel();
    }
    positionTimer = new Timer();

    // Outside playback this only records targetState PLAYING, and onPrepared starts playback
    // later. The task is scheduled before the player starts, and its first run comes 1000 ms
    // later. Code 20001 is reported either way.
    if (isInPlaybackState()) {
      schedulePositionTask();
      mediaPlayer.start();
      state = PlayerState.PLAYING;
    }
    targetState = PlayerState.PLAYING;
    if (playbackListener != null) {
      playbackListener.onInfo(this, 20001, 0);
    }

  }

  @Override
  final void seekTo(int posMs) {
    // The argument is multiplied by 1000, so the caller's value is in seconds: 90 becomes 90000
    // ms.
    posMs = posMs * 1000;

    // In a playback state the seek happens now. Otherwise it is kept for onPrepared to apply after
    // opening.
    if (isInPlaybackState()) {
      mediaPlayer.seekTo(posMs);
      pendingSeekMs = 0;
    } else {
      pendingSeekMs = posMs;
    }
  }

  private boolean dataSourceChanged = false;

  @Override
  final void setDataSource(String url) {
    // A null or empty URL is ignored, with no change to state.
    if (url == null || url.isEmpty()) {
      return;
    }
    synchronized (lock) {
    // The first call only records the URL. Later calls keep the old URI in previousUri and rebuild
    // the player only when the URL differs. With the same URL, the existing player may reject
    // setDataSource with an illegal state, and the following prepare then rebuilds it.
    if (previousUri == null) {
      previousUri = url;
    } else {
      previousUri = mMediaUri;
      if ((mediaPlayer != null) && (TextUtils.equals(mMediaUri, url) == false)) {
        releasePlayer(true);
        initPlayer();
      }
    }
    mMediaUri = url;
    if (previousUri.equals(mMediaUri) == false) {
      Log.v(TAG, "SetDataSource : Current Uri " + mMediaUri + " differs from Previous Uri "+ previousUri );
      dataSourceChanged = true;
    }
    dataSourceChanged = true;
    if (mediaPlayer != null) {
      try {
        Log.v(TAG, "XPlayer setDataSource");
        mediaPlayer.setDataSource(mMediaUri);
        // INITIALIZED is set only when setDataSource succeeds. On an illegal state, state stays
        // as it was; other failures move it to ERROR.
        state = PlayerState.INITIALIZED;
        targetState = PlayerState.INITIALIZED;
      } catch (IllegalArgumentException e) {
        Log.e(TAG, "Error in setDataSource " + e.getMessage());
        enterError();
      } catch (SecurityException e) {
        Log.exception(e);
        enterError();
      } catch (IllegalStateException e) {
        Log.exception(e);
      } catch (IOException e) {
        Log.exception(e);
        enterError();
      }
    }
    }
  }

  /**
   * Moves both states to ERROR and reports code 1 to the listener. Unlike onError, it leaves the
   * position timer running.
   */
  private void enterError() {
    state = PlayerState.ERROR;
    targetState = PlayerState.ERROR;
    if (playbackListener != null) {
      playbackListener.onInfo(this, 1, 0);
    }
  }

  @Override
  final void setDisplay(View attachedView) {
    // A null view is ignored and the earlier container stays attached.
    if (attachedView == null) {
      return;
    }
    containerView = attachedView;
    // With no surface view yet, attaching is left to the constructor's posted runnable. Running
    // directly when already on the handler's thread applies the change before this method returns.
    if (mediaPlayer != null) {
      if (surfaceView != null) {
        if (Thread.currentThread() == mHandler.getLooper().getThread()) {
          addSurfaceToContainer();
        } else {
          mHandler.post(new Runnable() {
            @Override
            public final void run() {
              addSurfaceToContainer();
            }
          });
        }
      }
    }
    // fitToContainer reads the container size. A container that has not been laid out yet reports
    // 0, and surfaceChanged recomputes the size later.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      fitToContainer();
    } else if (mHandler != null) {
      mHandler.post(new Runnable() {
        @Override
        public final void run() {
          fitToContainer();
        }
      });
    }
  }

  /** Takes the container's size and lays the video out in it; runs on the main thread. */
  private void fitToContainer() {
    viewHeight = containerView.getHeight();
    viewWidth = containerView.getWidth();
    updateVideoLayout();
  }

  /**
   * Any state except ERROR, IDLE, INITIALIZED and PREPARING counts as playback, provided a player
   * exists.
   */
  private boolean isInPlaybackState() {
    return ((mediaPlayer != null) && (state != PlayerState.ERROR)
        && (state != PlayerState.INITIALIZED)
        && (state != PlayerState.IDLE) && (state != PlayerState.PREPARING));
  }

  final void addSurfaceToContainer() {
    // FrameLayout.LayoutParams extends MarginLayoutParams, which is the type updateVideoLayout
    // casts to when it sets the margins.
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);

    // A view can have only one parent, so any earlier parent releases the surface before it is
    // added to the container. The container must be a ViewGroup for the cast that follows.
    if (surfaceView.getParent() != null) {
      ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
    }
    Log.v(TAG, "XPlayer adding surfaceView to parentView");
    ((ViewGroup) containerView).addView(surfaceView, layoutParams);

    surfaceView.setVisibility(View.VISIBLE);
  }

  /**
   * Scales the video to fit while keeping its aspect ratio and centres it with margins. With a
   * 1280x720 container and 640x480 video, factor = min(2.0, 1.5) = 1.5, so the size is 960x720
   * with left 160 and top 0.
   */
  private void updateVideoLayout() {
    if ((containerView == null) || (surfaceView == null))
      return;

    float factor = 0;
    int dw = 0, dh = 0;
    int mw = 0, mh = 0;
    int screenWidth = 0, screenHeight = 0;


    if (fullScreen.booleanValue()) {
      // This local shadows the field and is fetched again on each call instead of using the value
      // from construction.
      DisplayMetrics displayMetrics = DeviceInfo.getDisplayMetrics(mContext);
      dw = displayMetrics.widthPixels;
      dh = displayMetrics.heightPixels;
      factor = Math.min((dw / (float) mVideoWidth),
          (dh / (float) mVideoHeight));
      mw = (int) (mVideoWidth * factor);
      mh = (int) (mVideoHeight * factor);
      int top = (dh - mh) / 2;
      int left = (dw - mw) / 2;
      screenWidth = dw;
      screenHeight = dh;

      Log.v(TAG, "CHANGE SCREEN MODE");
      Log.v(TAG, "mVideoWidth " + mVideoWidth);
      Log.v(TAG, "mVideoHeight " + mVideoHeight);
      Log.v(TAG, "screenWidth " + screenWidth);
      Log.v(TAG, "screenHeight " + screenHeight);
      Log.v(TAG, "Touch Event - Fit to Screen : " + left + " " + top + " " + mw
          + " " + mh + " ");
      Log.v(TAG, "screen Width : " + dw + "  screen Height : " + dh);


      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) surfaceView.getLayoutParams();
      layoutParams.height = mh;
      layoutParams.width  = mw;
      layoutParams.leftMargin = left;
      layoutParams.topMargin = top;
      surfaceView.setLayoutParams(layoutParams);

    } else {
      dw = viewWidth;
      dh = viewHeight;
      factor = Math.min(( dw / (float) mVideoWidth),
          (dh / (float) mVideoHeight));

      // Float division by zero gives Infinity, so min picks the other ratio. A dimension still
      // unknown at 0 fills the container, and with both at 0 the surface covers the whole
      // container at offset 0,0.
      if (mVideoWidth == 0) {
        Log.v(TAG, "setting width to screenWidth");
        mw = dw;
      } else {
        mw = (int) (mVideoWidth * factor);
      }
      if (mVideoHeight == 0) {
        Log.v(TAG, "setting height to screenHeight");
        mh = dh;
      } else {
        mh = (int) (mVideoHeight * factor);
      }

      int top = (dh - mh) / 2;
      int left = (dw - mw) / 2;

      Log.v(TAG, "TEST Scale factor " + factor);
      Log.v(TAG, "CHANGE SCREEN MODE");
      Log.v(TAG, "mVideoWidth " + mVideoWidth);
      Log.v(TAG, "mVideoHeight " + mVideoHeight);
      Log.v(TAG, "screenWidth " + dw);
      Log.v(TAG, "screenHeight " + dh);
      Log.v(TAG, "Touch Event - Fit to Screen : " + left + " " + top + " " + mw
          + " " + mh + " ");
      Log.v(TAG, "screen Width : " + dw + "  screen Height : " + dh);


      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) surfaceView.getLayoutParams();
      layoutParams.height = mh;
      layoutParams.width  = mw;
      layoutParams.leftMargin = left;
      layoutParams.topMargin = top;
      surfaceView.setLayoutParams(layoutParams);
    }
  }

  @Override
  final void setWakeMode() {
    // Has no effect before the surface exists or after releaseSurface.
    if (mSurfaceHolder != null) {
      mSurfaceHolder.setKeepScreenOn(true);
    }
  }

  @Override
  final void release() {
    synchronized (lock) {
    try{
    // Everything is done only when a player exists. Fields are reset, the timer and token are
    // cleared and the player is released, and then the surface is removed on the main thread.
    if( mediaPlayer != null ){
    currentPosition = 0;
    soundTrack = "";
    state = PlayerState.IDLE;
    targetState = PlayerState.IDLE;
    mHandler.post( new Runnable() {
        @Override
        public final void run() {
        if ( surfaceView != null) {
        }
        }});
    mHandler.removeCallbacks( noopTask, null );
    if (positionTimer != null) {
      positionTimer.cancel();
    }
    releasePlayer( true );

    if (Thread.currentThread() == mHandler.getLooper().getThread()) {
      releaseSurface();
    } else {
      mHandler.post( new Runnable() {
          @Override
          public final void run() {
          releaseSurface();
          }
          });
    }
    }
    // The handler is cleared even without a player, so the null checks in onCompletion and the
    // position task then skip posting.
    mHandler = null;
    }catch(Exception e){
      Log.e(TAG," " + e.getMessage());
    }
   }
  }

  private void releaseSurface() {
    Log.v(TAG, "release : MediaPlayer RendererView released");
    if (surfaceView != null) {
      if (surfaceView.getParent() != null) {
        ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
      }
      // Removing the callback stops further surface events from reaching this instance. The track
      // selections are cleared along with the view.
      mSurfaceHolder.removeCallback(this);

      mSurfaceHolder = null;
      surfaceView = null;
    }
    mSubtitleCode = null;
    soundTrack = null;
  }

  private void releasePlayer(boolean resetTargetState) {
    try {
    if (mediaPlayer != null) {

      mHandler.removeCallbacks(noopTask, null);

      // reset comes before release. When resetTargetState is false, targetState survives; only
      // prepare's failure path passes false. Any exception is only logged.
      mediaPlayer.reset();
      mediaPlayer.release();

      state = PlayerState.IDLE;
      mediaPlayer = null;
      seekable = true;

      if (resetTargetState == true) {
        targetState = PlayerState.IDLE;
      }
    }
    } catch (Exception e ) {
      Log.e(TAG,"Error in release");
    }
  }

  @Override
  final boolean requestFullScreen() {
    // Returns false and skips the relayout when full screen is already on; cancelFullScreen
    // mirrors this for leaving full screen.
    if (fullScreen.booleanValue() == false) {

      fullScreen = Boolean.TRUE;
      updateVideoLayout();
      return true;
    }
    return false;
  }

  @Override
  final boolean cancelFullScreen() {
    if (fullScreen.booleanValue() == true) {
      
      fullScreen = Boolean.FALSE;
      updateVideoLayout();
      
      return true;
    }
    return false;
  }

  @Override
  final boolean isFullScreen() {
    return fullScreen.booleanValue();
  }

  @Override
  final void setPlayBackEventListener(IMediaPlayBackEventListener mediaPlayBackEventListener) {
    playbackListener = mediaPlayBackEventListener;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  final void setSoundTrack(String code) {
    if (mediaPlayer == null) {
      return;
    }
    // Selects the first audio track whose language equals code. The index i matches the player's
    // track array. With no match, or a null code, nothing changes and no event is sent.
    for (int i = 0; i < tracks.size(); ++i) {

      TrackInfo track = tracks.get(i);
      if (track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
        if (track.getLanguage().equals(code)) {
          mediaPlayer.selectTrack(i);
          soundTrack = track.getLanguage();
          if (playbackListener != null) {
            playbackListener.onSoundTrackChange(this);
          }
          break;
        }
      }
    }
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  final void setSubtitle(String code) {
    if (mediaPlayer == null) {
      return;
    }
    // Same search as setSoundTrack, limited to subtitle tracks, and it records mSubtitleCode and
    // fires onSubtitleChange.
    for (int i = 0; i < tracks.size(); ++i) {

      TrackInfo track = tracks.get(i);
      if (track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
        if (track.getLanguage().equals(code)) {
          mediaPlayer.selectTrack(i);
          mSubtitleCode = track.getLanguage();
          if (playbackListener != null) {
            playbackListener.onSubtitleChange(this);
          }
          break;
        }
      }
    }
  }

  @Override
  final void enableClosedCaption(boolean enable) {
  }

  @Override
  final String getSoundTrack() {
    return soundTrack;
  }

  @Override
  final String getSubtitle() {
    return mSubtitleCode;
  }

  final int getSubtitleOffset() {
    return 0;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  final Map<String, String> getAdditionalInfo() {
    // Maps each subtitle language to itself in track order, and duplicate languages collapse into
    // one entry. LinkedHashMap allows a null key, so when at least one subtitle exists a
    // null-to-"OFF" entry is appended as the choice for no subtitle. For example, en and fr give
    // en=en, fr=fr, null=OFF; no subtitles give an empty map.
    Map<String, String> keyValMap = new LinkedHashMap<String, String>();
    for (TrackInfo track : tracks) {
      if (track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
        keyValMap.put(track.getLanguage(), track.getLanguage());
      }
    }
    
    if (!keyValMap.isEmpty() && keyValMap.get(null) == null) {
      keyValMap.put(null, "OFF");
    }
    
    return keyValMap;
  }

  @Override
  final long getPlayerPosition() {
    return 0;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  final Map<String, String> getMetadata() {
    // Maps each audio track language to itself in track order, with duplicates collapsed.
    Map<String, String> keyValMap = new LinkedHashMap<String, String>();
    for (TrackInfo track : tracks) {
      if (track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
        keyValMap.put(track.getLanguage(), track.getLanguage());
      }
    }
    
    if (keyValMap.get(null) != null) {
      keyValMap.put(null, "OFF");
    }
    
    return keyValMap;
  }

  @Override
  final boolean hasClosedCaption() {
    return false;
  }

  @Override
  final boolean isClosedCaptionEnabled() {
    return false;
  }

  @Override
  final boolean isSeekable() {
    return seekable;
  }

  final void setDisplayOption(String propertyName, String propertyValue) {
  }

  @Override
  public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    
    Log.d(TAG, "onVideoSizeChanged: width " + width + "height " + height);
    // Reads the size back from the player; the width and height arguments are only logged.
    mVideoHeight = mp.getVideoHeight();
    mVideoWidth = mp.getVideoWidth();

    updateVideoLayout();
  }

  @Override
  public final void onSeekComplete(MediaPlayer mp) {
    if (playbackListener != null) {
      playbackListener.onSeekComplete(this);
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  @Override
  public final void onPrepared(MediaPlayer mediaPlayer) {
    synchronized (lock) {
    Log.v(TAG, "onPrepared()");
    // A result is accepted only in PREPARING. Otherwise, if setDataSource has set a new URI since
    // prepareAsync cleared it, the player is rebuilt and that URI is opened, and any other late
    // result is ignored. Java monitors are reentrant, so the nested lock taken by prepare does not
    // block.
    if (state != PlayerState.PREPARING) {
      if(TextUtils.isEmpty(mMediaUri)==false){
      releasePlayer(true);
      initPlayer();
      setDataSource(mMediaUri);
      prepare();
      }
      
      return;
    }

    state = PlayerState.PREPARED;
    // PLAYING lets the end of buffering resume playback.
    targetState = PlayerState.PLAYING;

    // This parameter shadows the field, so these calls read the player that finished preparing.
    mVideoHeight = mediaPlayer.getVideoHeight();
    mVideoWidth = mediaPlayer.getVideoWidth();

    // Track info is fetched again for every new source, and the loop only logs each track's type,
    // format and language.
    tracks = new ArrayList<TrackInfo>();
    if ((mediaPlayer.getTrackInfo() != null)
        && (mediaPlayer.getTrackInfo().length > 0)) {
      TrackInfo[] ti = mediaPlayer.getTrackInfo();
      for (TrackInfo t : ti) {
        tracks.add(t);

        String TAG_TRACKS = TAG;
        StringBuilder out = new StringBuilder(128);
        out.append(t.getClass().getName());
        out.append('{');
        switch (t.getTrackType()) {
          case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO:
            out.append("VIDEO");
            break;
          case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
            out.append("AUDIO");
            break;
          case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
            out.append("TIMEDTEXT");
            break;
          case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE:
            out.append("SUBTITLE");
            break;
          default:
            out.append("UNKNOWN");
        }
        out.append(", " + t.getFormat());
        out.append(", " + t.getLanguage());
        out.append("}");
        Log.v(TAG_TRACKS, out.toString());
      }
    } else {
      Log.i(TAG, "no track info");
    }
    updateVideoLayout();

    // The pending seek is applied before start so that playback begins at the requested point. The
    // long is narrowed to int for MediaPlayer.seekTo.
    if (pendingSeekMs != 0) {
      mediaPlayer.seekTo((int) pendingSeekMs);
      pendingSeekMs = 0;
    }

    // State is now PREPARED, which counts as playback, so start really starts the player. The
    // listener's onPrepared comes after playback has begun.
    start();

    if (playbackListener != null) {
      playbackListener.onPrepared(this);
    }
  }
  }

  @Override
  public final boolean onInfo(MediaPlayer mp, int what, int extra) {
    Log.d(TAG, "onInfo: (what " + what + " extra " + extra + ")");
    if (playbackListener != null) {
      playbackListener.onInfo(this, what, extra);
    }

    if (mediaPlayer != null) {
      if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
        mediaPlayer.pause();

      } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
        // The position task cancels itself when it finds the player not playing, so resuming after
        // buffering also restarts the chain of updates.
        if (targetState == PlayerState.PLAYING) {
          mediaPlayer.start();
          schedulePositionTask();
        }
      } else if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
        seekable = false;
      }
    }
    // Returning true marks every info event as handled. Buffering start and end pause and resume
    // the underlying player directly, without changing state; resuming happens only while
    // targetState is PLAYING.
    return true;
  }

  @Override
  public final boolean onError(MediaPlayer mp, int what, int extra) {
    Log.d(TAG, "Error: what " + what + " extra " + extra);
    synchronized (lock) {
    // Sets both states to ERROR and stops the timer without calling the listener. Returning true
    // keeps MediaPlayer from also calling onCompletion.
    state = PlayerState.ERROR;
    targetState = PlayerState.ERROR;
    if (positionTask != null) {
      Log.v(TAG, " Cancel TimerTask");
      positionTask.cancel();
      positionTask = null;
    }
    if (positionTimer != null) {
      positionTimer.cancel();
      positionTimer.purge();
    }
    }
    return true;
  }

  @Override
  public final void onBufferingUpdate(MediaPlayer mp, int percent) {
    buffered = true;

    // Buffering percentages are not forwarded while STALLED.
    if (state == PlayerState.STALLED) {
      return;
    }
    if (playbackListener != null) {
      playbackListener.onBufferingUpdate(this, percent);
    }

  }

  @Override
  public final void onCompletion(MediaPlayer mp) {
    Log.v(TAG, "onEndOfContent");
    state = PlayerState.PLAYBACK_COMPLETED;
    targetState = PlayerState.PLAYBACK_COMPLETED;
    // PLAYBACK_COMPLETED counts as a playback state, so once the posted runnable sets
    // currentPosition to the duration, getCurrentPosition reports the full length: 5400000 ms
    // becomes 5400.
    final int duration = mp.getDuration();

    if (mHandler != null) {
      mHandler.post(new Runnable() {
        @Override
        public final void run() {
          if (playbackListener != null) {
            Log.v(TAG, "post time update: " + duration);
            currentPosition = duration;
            playbackListener.onTimeUpdate(SurfaceMediaPlayer.this, duration / 1000);
          }
        }
      });
    }

    if (playbackListener != null) {
      playbackListener.onCompletion(this);
    }
    if (positionTask != null) {
      Log.v(TAG, " Cancel TimerTask");
      positionTask.cancel();
      positionTask = null;
    }
    if (positionTimer != null) {
      positionTimer.cancel();
      positionTimer.purge();
    }
    if (playbackListener != null) {
      // Sends the same code 20000 that stop uses, here with the total duration in seconds.
      playbackListener.onInfo(this, 20000, mp.getDuration() / 1000);
    }

  }

  @Override
  public final void surfaceChanged(SurfaceHolder surfaceHolder, int format,
      int width, int height) {
    Log.v(TAG, "surface changed ");
    // The surface view enters the hierarchy only through addSurfaceToContainer, which needs a
    // container, so containerView is set when this runs.
    viewHeight = containerView.getHeight();
    viewWidth = containerView.getWidth();
    updateVideoLayout();
  }

  @Override
  public final void surfaceCreated(SurfaceHolder surfaceHolder) {
    this.surfaceReady = true;
    this.mSurfaceHolder = surfaceHolder;
    Log.v(TAG, "XPlayer surface created");
    // Picks one of three paths: resume a paused player when RESUME was requested, run the prepare
    // that was deferred for lack of a surface, or otherwise just attach the new surface and lay it
    // out.
    if ((mediaPlayer != null) && (state == PlayerState.PAUSED)
        && (targetState == PlayerState.RESUME)) {
      mediaPlayer.setDisplay(this.mSurfaceHolder);
      updateVideoLayout();
      start();

    } else if ((mediaPlayer != null)
        && (targetState == PlayerState.PREPARING)) {
      // prepare attaches mSurfaceHolder itself before prepareAsync.
      prepare();
    } else {

      mediaPlayer.setDisplay(this.mSurfaceHolder);
      updateVideoLayout();
    }
  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    Log.v(TAG, "Surface destroyed");
    this.surfaceReady = false;
    // With the holder cleared and surfaceReady false, a prepare called while a container is
    // attached defers until the next surfaceCreated.
    this.mSurfaceHolder = null;

  }

  private void schedulePositionTask() {
    Log.v(TAG, "scheduling task "+positionTask);
    // Only one chain may run, so an existing task is cancelled. A TimerTask can be scheduled only
    // once, so each call builds a new one.
    if (positionTask != null) {
      Log.v(TAG, " Cancel TimerTask");
      positionTask.cancel();
      positionTask = null;
    }
    if (positionTask == null) {
      positionTask = new TimerTask() {
        @Override
        public final void run() {
          synchronized (lock) {
          try {
          // Once the player is released, the chain ends.
          if (mediaPlayer == null) {
            if (positionTask != null) {
              Log.v(TAG, " Cancel TimerTask");
              positionTask.cancel();
              positionTask = null;
            }
            return;
          }
          if (mediaPlayer.isPlaying() == true) {
            // The position is read on the timer thread, and currentPosition and the listener are
            // updated on the main thread through the handler.
            final int position = mediaPlayer.getCurrentPosition();

            if (mHandler != null) {
              mHandler.post(new Runnable() {
                @Override
                public final void run() {
                  if (playbackListener != null) {
                    Log.v(TAG, "post time update: " + position);
                    currentPosition = position;
                    playbackListener.onTimeUpdate(
                        SurfaceMediaPlayer.this, position / 1000);
                  }
                }
              });
            }
            // Schedules the next run one interval later. Cancelling positionTask there only
            // affects this task, which is already running.
            schedulePositionTask();
          } else {
            // A player that is not playing (paused, buffering or finished) ends the chain; start
            // or the end of buffering starts it again.
            if (positionTask != null) {
              Log.v(TAG, " Cancel TimerTask");
              positionTask.cancel();
              positionTask = null;
            }
          }
          } catch (IllegalStateException e) {
            // The player threw because it was in an unusable state. No reschedule happens, so the
            // chain ends.
            Log.exception(e);
          }
          }
        }
      };
    }
    // Without a timer the task is built but never runs.
    if (positionTimer != null) {
      Log.v(TAG, "TEST schedule ");
      positionTimer.schedule(positionTask, positionIntervalMs);
    }
  }


}
