/*
 * Drives one playback engine obtained from MediaPlayerFactory, together with the Android views
 * that display it. Play, stop, seek, fullscreen and activation requests become engine calls, and
 * engine callbacks become numeric state updates for an IMediaPlayerEventListener. initialize must
 * run first, because it creates the main-looper Handler that the view methods use to decide
 * whether to act directly or post to the UI thread. Playback steps through the PlayerState values.
 * Flags such as startPlayPending, stopPending, activating and deactivating defer commands that
 * arrive while the engine is still preparing or stopping. Advertisement sub-items are reported
 * through AdvertisementLogger.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.advertisementlogger.v1.AdEventType;
import aero.panasonic.inflight.services.advertisementlogger.v1.AdvertisementItem;
import aero.panasonic.inflight.services.advertisementlogger.v1.AdvertisementLogger;
import aero.panasonic.inflight.services.utils.DeviceInfo;
import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Map;

/**
 * The engine calls back into onPrepared, onInfo, onError and the other listener methods below once
 * play has registered this instance as its playback listener during first initialization.
 */
class MediaPlayerController2 implements IMediaPlayBackEventListener {
   /**
    * Static, so every controller instance shares it. play, stop, deactivate, remove, the
    * pending-start reset in onPrepared and setViewPort synchronize on it, so these commands from
    * different threads do not interleave with each other.
    */
   private static volatile Object[] LOCK;
   static final String TAG;
   Context mContext;
   Handler mHandler;
   MediaPlayerBase mediaPlayer;
   /**
    * Handed to the engine only when the initialization branch of play creates it.
    */
   private OsPauseState osPauseState;
   private AudioFocusManager audioFocusManager;
   View controlWidgetsView;
   private View anchorView;
   private ViewGroup mediaPlayerViewGroup;
   private MediaPlayerCustomView customView;
   private BaseMediaPlayerControlWidgets controlWidgets;
   private View customControlView;
   private View fullScreenView;
   /**
    * Holds the item passed to play, which may contain sub-items reached through getCurrent and
    * next. playingItem is the sub-item actually handed to prepareMediaSource, and the ad checks go
    * through playingItem.
    */
   private MediaItem currentItem;
   private MediaItem playingItem;
   private IMediaPlayerEventListener eventListener;
   private String previousMediaUri;
   private String requestedMediaUri;
   private int mediaPlayerType;
   private String mediaLocation;
   private boolean released;
   protected boolean initialized;
   private boolean activating;
   /**
    * Starts true, so play and seek work before activate is ever called. Only deactivate clears it.
    */
   protected boolean activated = true;
   private boolean deactivating;
   private boolean displaySet;
   private boolean fullScreenRequested;
   private boolean exitingFullScreen;
   private boolean startPlayPending;
   /**
    * left and top are used as layout margins, and right and bottom as width and height, not as
    * corner coordinates. A 1x1 size is written in place of a zero size and is treated by
    * setDisplayView as "no display yet".
    */
   Rect viewPort;
   private boolean buffering;
   /**
    * canPlayPending, waitingPending, canPlaySent and waitingSent are used only by
    * onBufferingUpdate, so that WAITING and CAN_PLAY are each sent once per buffering cycle
    * instead of on every update.
    */
   private boolean canPlayPending;
   private boolean waitingPending;
   private boolean canPlaySent;
   private boolean waitingSent;
   /**
    * Set to true by each prepareMediaSource. onTimeUpdate clears it the first time canSeek passes,
    * so onCanSeek fires once per prepared sub-item.
    */
   private boolean seekCheckNeeded;
   private MediaItem pendingItem;
   /**
    * -1 means no resume position. The deactivation path of onInfo stores the engine's stop
    * position here, and onPrepared seeks back to it during activation.
    */
   private long playbackStartOffset;
   private boolean stopPending;
   private boolean hidden;
   private long startTime;
   private boolean stoppedByUser;
   private boolean viewsDetached;
   private boolean controlsShowing;
   /**
    * Always one of the PlayerState constants. It is moved forward by play, prepareMediaSource,
    * onPrepared, onInfo and onError, and is read by play and stop to decide whether to defer a
    * command.
    */
   private int playerState;
   private View.OnTouchListener touchListener;
   /**
    * Once play receives a non-negative validity result, this becomes false. From then on, later
    * play calls skip the engine creation and validity check; nothing else in this class sets it
    * back to true.
    */
   private boolean playerReady;
   /**
    * -1 means no saved index. The deactivation path saves currentItem's index here, and a final
    * stop resets it.
    */
   private int savedItemIndex;

   static {
      TAG = "\uff70";
      LOCK = new Object[0];
   }

   /**
    * Only stores the pause-state callback and field defaults. No Handler, context or views exist
    * until initialize runs, so view methods called before it dereference a null mHandler.
    */
   public MediaPlayerController2(OsPauseState callback) {
      this.viewPort = new Rect(0, 0, 0, 0);
      this.buffering = false;
      this.canPlayPending = false;
      this.waitingPending = false;
      this.canPlaySent = false;
      this.waitingSent = false;
      this.seekCheckNeeded = true;
      this.playbackStartOffset = -1;
      this.hidden = false;
      this.stoppedByUser = false;
      this.viewsDetached = false;
      this.controlsShowing = false;
      this.playerState = PlayerState.unknown;
      // On ACTION_DOWN it toggles the standard control widgets. The return value consumes the
      // touch when there is no engine or the engine is fullscreen; in windowed mode it returns
      // false, so the touch also reaches the views below. Custom control views are never toggled
      // here.
      this.touchListener = new View.OnTouchListener() {
         @Override
         public final boolean onTouch(View v, MotionEvent event) {
            Log.v("TEMP", "Came to touchlistener");
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
               Log.v("TEMP", "Came to ACTION_DOWN");
               if(MediaPlayerController2.this.controlWidgets == null) {
                  return false;
               }

               Log.v(MediaPlayerController2.TAG, "onTouch: setControlWidgetsView called");
               // Re-anchors the widgets first, so the toggle acts on widgets attached to the
               // current host: the fullscreen root or the windowed container.
               MediaPlayerController2.this.setControlWidgetsView();
               Log.v(MediaPlayerController2.TAG, "1. touchListener with media type: " + MediaPlayerController2.this.mediaPlayerType);
               Log.v(MediaPlayerController2.TAG, "1. showMediaControlWidget called with -1");
               // Both the local flag and the widget's own isShowing must agree before hiding. If
               // the widgets are no longer showing while the flag is still true, a tap shows them
               // again instead of calling hide.
               if(MediaPlayerController2.this.controlsShowing && MediaPlayerController2.this.controlWidgets.isShowing()) {
                  MediaPlayerController2.this.controlsShowing = false;
                  MediaPlayerController2.this.controlWidgets.hide();
               } else {
                  MediaPlayerController2.this.controlsShowing = true;
                  MediaPlayerController2.this.controlWidgets.show(0);
               }
            }

            return MediaPlayerController2.this.mediaPlayer == null?true:MediaPlayerController2.this.mediaPlayer.isFullScreen();
         }
      };
      this.playerReady = true;
      this.savedItemIndex = -1;
      this.osPauseState = callback;
   }

   /**
    * Keeps at most one kind of control. A BaseMediaPlayerControlWidgets goes into controlWidgets
    * and clears customControlView; any other View goes into customControlView and clears
    * controlWidgets. The outgoing control is detached from its parent. A null argument is ignored
    * and leaves the current controls in place. Adding the new control to the hierarchy is left to
    * setControlWidgetsView.
    */
   final void attachControlWidgets(View controlWidgetsView) {
      if(controlWidgetsView != null) {
         Log.v(TAG, "initialize called");
         if(controlWidgetsView instanceof BaseMediaPlayerControlWidgets) {
            Log.v(TAG, "instanceof BaseMediaPlayerControlWidgets");
            if(this.controlWidgets != null) {
               this.controlWidgets.removeMediaControlWidget();
               this.removeViewFromParent(this.controlWidgets);
            }

            this.controlWidgets = (BaseMediaPlayerControlWidgets)controlWidgetsView;
            if(this.customControlView != null) {
               this.removeViewFromParent(this.customControlView);
               this.customControlView = null;
            }
         } else if(controlWidgetsView instanceof View) {
            Log.v(TAG, "instanceof View");
            if(this.customControlView != null) {
               Log.v(TAG, "Removing mControlViewWidgets");
               this.removeViewFromParent(this.customControlView);
            }

            this.customControlView = controlWidgetsView;
            Log.v(TAG, "New mControlViewWidgets" + this.customControlView);
            if(this.controlWidgets != null) {
               Log.v(TAG, "Removing mControlWidgets");
               this.controlWidgets.removeMediaControlWidget();
               this.removeViewFromParent(this.controlWidgets);
               this.controlWidgets = null;
            }
         }

      }
   }

   /**
    * Only VOD and TV players get a display surface, and only while a fullscreen request is in
    * progress or the viewport has a non-zero width and height. Example: a viewport of right=1,
    * bottom=1 passes the first test, so setDisplay is called, but displaySet is then cleared, so
    * the next play still runs the fullscreen rebinding.
    */
   private void setDisplayView(View dispView) {
      if(dispView != null) {
         if(this.mediaPlayerType == MediaPlayerType.VOD.getMediaPlayerType() || this.mediaPlayerType == MediaPlayerType.TV.getMediaPlayerType()) {
            if(this.fullScreenRequested || this.viewPort.right != 0 && this.viewPort.bottom != 0) {
               Log.v(TAG, "Set display set to true");
               this.displaySet = true;
               if(this.mediaPlayer != null) {
                  Log.v(TAG, "setDisplay() calling setDisplay");
                  this.mediaPlayer.setDisplay(dispView);
               }
            }

            if(this.viewPort.right == 1 && this.viewPort.bottom == 1) {
               Log.v(TAG, "Set display set to false");
               this.displaySet = false;
            }

         }
      }
   }

   /**
    * Records the context and player type and creates the main-looper Handler used by every thread
    * check below. It then registers this controller with the AudioFocusManager singleton and
    * builds the views. A null viewport or anchor keeps the values already held.
    */
   final void initialize(Context context, Rect initialViewPort, int playerType, View anchorView) {
      this.mContext = context;
      this.mediaPlayerType = playerType;
      this.mHandler = new Handler(Looper.getMainLooper());
      this.audioFocusManager = AudioFocusManager.getInstance(this.mContext);
      this.audioFocusManager.setPlaybackController(this);
      if(this.mHandler != null) {
         if(initialViewPort != null) {
            // Copies field by field into the controller's own Rect instead of keeping the caller's
            // reference, so later changes to the caller's Rect do not move the player.
            this.viewPort.bottom = initialViewPort.bottom;
            this.viewPort.right = initialViewPort.right;
            this.viewPort.left = initialViewPort.left;
            this.viewPort.top = initialViewPort.top;
         }

         if(anchorView != null) {
            this.anchorView = anchorView;
         }

         this.initializePlayerViews();
      }
   }

   /**
    * Runs addPlayerViews immediately when already on the main thread, otherwise posts it. Both
    * paths pass true, so an existing engine always gets its display rebound.
    */
   private void initializePlayerViews() {
      Log.v(TAG, "initializePlayerViews() called");
      if(Thread.currentThread() == this.mHandler.getLooper().getThread()) {
         Log.d(TAG, "initializePlayerViews : Received command in main UI thread");
         this.addPlayerViews(true);
      } else {
         this.mHandler.post(new Runnable() {
            private boolean checkFullScreen = true;

            @Override
            public final void run() {
               MediaPlayerController2.this.addPlayerViews(this.checkFullScreen);
            }
         });
      }
   }

   /**
    * Builds the hierarchy anchorView, then mediaPlayerViewGroup, then customView, then
    * controlWidgetsView. Each view is detached from any old parent first, so repeated calls
    * through setAnchorView move the views instead of adding duplicates. anchorView must be a
    * non-null ViewGroup because of the cast below. This runs on the UI thread, so each
    * removeViewFromParent completes before the following addView.
    */
   private void addPlayerViews(boolean checkFullScreen) {
      if(this.mediaPlayerViewGroup == null) {
         this.mediaPlayerViewGroup = new LinearLayout(this.mContext);
      }

      this.removeViewFromParent(this.mediaPlayerViewGroup);
      Log.v(TAG, "Adding MediaPlayerViewGroup to Parent View");
      ((ViewGroup)anchorView).addView(this.mediaPlayerViewGroup);
      int left;
      int top;
      int right;
      int bottom;
      if(this.customView == null) {
         this.customView = new MediaPlayerCustomView(this.mContext);
         if(this.customView == null) {
            Log.e(TAG, "Memory Alloc failure");
         }
      }

      this.removeViewFromParent(this.customView);
      if(this.viewPort == null) {
         Log.e(TAG, "MediaPlayer ViewPort not initialised yet");
      } else {
         left = this.viewPort.left;
         top = this.viewPort.top;
         right = this.viewPort.right;
         bottom = this.viewPort.bottom;
         // A zero width or height is replaced by 1x1 and written back into viewPort. Example: a
         // viewport of (10, 20, 0, 0) gives a 1x1 view at margins 10 and 20, which setDisplayView
         // later treats as "no display yet".
         if(right == 0 || bottom == 0) {
            this.viewPort.right = 1;
            right = 1;
            this.viewPort.bottom = 1;
            bottom = 1;
         }

         // The constructor takes width and height, so right and bottom act as sizes. Example:
         // Rect(100, 50, 640, 360) gives a 640x360 view offset 100 pixels right and 50 down.
         LinearLayout.LayoutParams playerView = new LinearLayout.LayoutParams(right, bottom);
         if(this.mediaPlayerType == MediaPlayerType.VOD.getMediaPlayerType() || this.mediaPlayerType == MediaPlayerType.TV.getMediaPlayerType()) {
            // For VOD and TV, a negative value in either margin resets both margins to 0; for
            // example, margins (-5, 30) become (0, 0). Other player types keep negative margins.
            if(left < 0 || top < 0) {
               left = 0;
               top = 0;
            }
         }

         playerView.leftMargin = left;
         playerView.topMargin = top;
         Log.v(TAG, "leftMargin: " + left + " topMargin: " + top + " rightMargin: " + right + " bottomMargin: " + bottom);
         this.customView.setLayoutParams(playerView);
         Log.v(TAG, "Adding MediaPlayerCustomView to MediaPlayerViewGroup");
         this.mediaPlayerViewGroup.addView(this.customView);
         // hidden is set by hide and cleared by show, by play's initialization, and by setViewPort
         // for every type other than AOD.
         if(!this.hidden) {
            if(this.mediaPlayerType == MediaPlayerType.VOD.getMediaPlayerType() || this.mediaPlayerType == MediaPlayerType.TV.getMediaPlayerType()) {
               Log.d(TAG, "Painting Custom View BLACK");
               // -16777216 is the ARGB int 0xFF000000, opaque black, as the log line says.
               this.customView.setBackgroundColor(-16777216);
            }

            Log.v(TAG, "Making Custom View visible");
            this.customView.setVisibility(View.VISIBLE);
            this.mediaPlayerViewGroup.setVisibility(View.VISIBLE);
         } else {
            Log.d(TAG, "Making Custom View invisible");
            this.customView.setVisibility(View.GONE);
            this.mediaPlayerViewGroup.setVisibility(View.GONE);
         }

         this.customView.requestFocus();
         // controlWidgetsView is created once and reused. Later rebuilds only detach it so it can
         // go under the newly attached customView.
         if(this.controlWidgetsView == null) {
            this.controlWidgetsView = this.createAnchorView();
         } else {
            this.removeViewFromParent(this.controlWidgetsView);
         }

         this.customView.addView(this.controlWidgetsView);
         this.controlWidgetsView.setFocusable(true);
         this.controlWidgetsView.setFocusableInTouchMode(true);
         this.controlWidgetsView.requestFocus();
         // When the engine is windowed, enterFullScreen runs exitFullScreen, which rebinds the
         // display to controlWidgetsView and calls the engine's cancelFullScreen. When the engine
         // is fullscreen, requestFullScreen rebuilds the fullscreen container.
         if(checkFullScreen && this.mediaPlayer != null) {
            if(!this.mediaPlayer.isFullScreen()) {
               this.enterFullScreen();
            } else {
               this.requestFullScreen();
            }
         }

         Log.v(TAG, "__initializePlayerViews: setControlWidgetsView called");
         this.setControlWidgetsView();
         // AOD players get no tap handling and their widgets are shown directly. VOD and TV
         // players get the toggling touchListener. Any other player type gets neither.
         if(this.controlWidgets != null) {
            if(this.mediaPlayerType == MediaPlayerType.AOD.getMediaPlayerType()) {
               Log.v(TAG, "1. setTouch listener with null");
               this.controlWidgetsView.setOnTouchListener(null);
               Log.v(TAG, "2. showMediaControlWidget called  for AOD");
               this.controlWidgets.show();
            } else if(this.mediaPlayerType == MediaPlayerType.VOD.getMediaPlayerType() || this.mediaPlayerType == MediaPlayerType.TV.getMediaPlayerType()) {
               Log.v(TAG, "2. setTouch listener");
               this.controlWidgetsView.setOnTouchListener(this.touchListener);
               Log.v(TAG, "2. showMediaControlWidget called with 0 for VOD");
               this.controlWidgets.show(0);
            }
         }

         // resetViews sets this flag. requestFullScreen checks it so that it can rebuild even
         // while the engine reports fullscreen.
         this.viewsDetached = false;
      }
   }

   /**
    * Replaces the anchor and rebuilds the views under it. A null argument leaves everything as it
    * is.
    */
   protected final void setAnchorView(View anchorView) {
      if(anchorView != null) {
         this.anchorView = anchorView;
         Log.v(TAG, "addToParentView() called");
         this.initializePlayerViews();
      }
   }

   /**
    * Builds the FrameLayout that fills customView and hosts the display and windowed controls. It
    * is painted black for VOD and TV only if an engine already exists when it is created.
    */
   private View createAnchorView() {
      FrameLayout view = new FrameLayout(this.mContext);
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      view.setLayoutParams(params);
      if(this.mediaPlayer != null) {
         Log.v(TAG, "createPlayerAnchorView: " + this.mediaPlayer);
         if(this.mediaPlayerType == MediaPlayerType.VOD.getMediaPlayerType() || this.mediaPlayerType == MediaPlayerType.TV.getMediaPlayerType()) {
            view.setBackgroundColor(-16777216);
         }
      }

      return view;
   }

   /**
    * Does nothing until addPlayerViews has created controlWidgetsView. Otherwise it runs the
    * update on the UI thread, either directly or by posting it.
    */
   protected final void setControlWidgetsView() {
      Log.v(TAG, "SetControlWidgets View called: " + this.controlWidgetsView);
      if(this.controlWidgetsView != null) {
         if(Thread.currentThread() == this.mHandler.getLooper().getThread()) {
            this.updateControlWidgetsView();
         } else {
            this.mHandler.post(new Runnable() {
               @Override
               public final void run() {
                  MediaPlayerController2.this.updateControlWidgetsView();
               }
            });
         }

      }
   }

   /**
    * Chooses the host for the controls. A fullscreen engine uses the root view of fullScreenView;
    * a windowed engine uses controlWidgetsView. Standard widgets are only re-anchored and made
    * visible, while a custom control view is detached and added directly to the host. When the
    * engine is fullscreen but fullScreenView is null, nothing changes.
    */
   private void updateControlWidgetsView() {
      boolean bFullScreenFlag = this.mediaPlayer == null?false:this.mediaPlayer.isFullScreen();
      if(bFullScreenFlag) {
         if(this.fullScreenView != null) {
            Log.d(TAG, "PlayerAnchor View in setControlWidgetsView() going to fullscreen. Fullscreen view width: " + this.fullScreenView.getRootView().getWidth() + " Fullscreen view height: " + this.fullScreenView.getRootView().getHeight());
            if(this.controlWidgets != null) {
               this.controlWidgets.setAnchorView(this.fullScreenView.getRootView());
               this.controlWidgets.setVisibility(View.VISIBLE);
            } else if(this.customControlView != null) {
               // Runs on the UI thread, so the removal finishes before addView and the view never
               // has two parents.
               this.removeViewFromParent(this.customControlView);
               ((ViewGroup)this.fullScreenView.getRootView()).addView(this.customControlView);
               Log.v(TAG, "Adding custom View Widget");
               this.customControlView.setVisibility(View.VISIBLE);
            }
         }
      } else if(this.controlWidgetsView != null) {
         if(this.controlWidgets != null) {
            Log.v(TAG, "SetControlWidgets View called: " + this.controlWidgets);
            this.controlWidgets.setAnchorView(this.controlWidgetsView);
            this.controlWidgets.setVisibility(View.VISIBLE);
         } else if(this.customControlView != null) {
            Log.v(TAG, "SetControlWidgets View called for custom skin: " + this.customControlView);
            this.removeViewFromParent(this.customControlView);
            ((ViewGroup)this.controlWidgetsView).addView(this.customControlView);
            Log.v(TAG, "Adding view" + this.customControlView);
            Log.v(TAG, "mControlWidgets " + this.controlWidgets);
            this.customControlView.setVisibility(View.VISIBLE);
         }
      }

   }

   protected final String getSoundTrack() {
      return this.mediaPlayer == null?null:this.mediaPlayer.getSoundTrack();
   }

   /**
    * Ignored while deactivating or inactive, and also for a null or empty track id.
    */
   protected final void setSoundTrack(String trackId) {
      if(this.mediaPlayer != null) {
         if(!this.deactivating && this.activated) {
            if(trackId != null && !trackId.isEmpty()) {
               Log.v(TAG, "SoundTrack code " + trackId);
               this.mediaPlayer.setSoundTrack(trackId);
            }

         }
      }
   }

   protected final Map<String, String> getMetadata() {
      return this.mediaPlayer == null?null:this.mediaPlayer.getMetadata();
   }

   protected final String getSubtitle() {
      return this.mediaPlayer == null?null:this.mediaPlayer.getSubtitle();
   }

   /**
    * Unlike setSoundTrack, this forwards any id, including null or empty, once the activation
    * checks pass.
    */
   protected final void setSubtitle(String trackId) {
      if(this.mediaPlayer != null) {
         if(!this.deactivating && this.activated) {
            Log.v(TAG, "Subtitle code " + trackId);
            this.mediaPlayer.setSubtitle(trackId);
         }
      }
   }

   final void enableClosedCaption(boolean enable) {
      if(this.mediaPlayer != null) {
         this.mediaPlayer.enableClosedCaption(enable);
      }
   }

   public final boolean hasClosedCaption() {
      return this.mediaPlayer != null?this.mediaPlayer.hasClosedCaption():false;
   }

   public final boolean isClosedCaptionEnabled() {
      return this.mediaPlayer != null?this.mediaPlayer.isClosedCaptionEnabled():false;
   }

   protected final Map<String, String> getAdditionalInfo() {
      return this.mediaPlayer == null?null:this.mediaPlayer.getAdditionalInfo();
   }

   /**
    * Returns the current sub-item of currentItem, or null when no item has been played or the last
    * stop cleared it.
    */
   private MediaItem getCurrentItem() {
      Object mediaItem = null;
      if(this.currentItem == null) {
         mediaItem = null;
      } else {
         Log.v(TAG, "CurrentItemIndex in MPC is: " + this.currentItem.getCurrentIndex());
         mediaItem = this.currentItem.getCurrent();
      }

      return (MediaItem)mediaItem;
   }

   /**
    * Requests audio focus first; if focus is refused, nothing happens and 0 is returned. Under
    * LOCK, the first successful call creates the engine and checks it, and a negative result is
    * returned to the caller so that the next call retries. A one-time initialization then
    * registers this listener. Finally the call decides whether the item starts now, waits for the
    * running prepare, or is dropped. Only the validity check returns a non-zero value.
    */
   final int play(MediaItem mediaItem) {
      if(this.audioFocusManager.requestAudioFocus()) {
         synchronized(LOCK) {
            if(this.playerReady) {
               if(this.mediaPlayer == null) {
                  this.mediaPlayer = MediaPlayerFactory.createPlayer(this.mContext, mediaItem.getCapability());
               }

               int ret;
               if(this.mediaPlayer == null) {
                  Log.e(TAG, "MediaPlayer initialization failed");
                  ret = -1;
               } else {
                  ret = this.mediaPlayer.checkPlayerIsValid();
               }

               Log.v(TAG, "play() checkPlayerIsValid : ret " + ret);
               if(ret < 0) {
                  this.playerReady = true;
                  return ret;
               }

               this.playerReady = false;
            }

            if(!this.initialized) {
               Log.d(TAG, "play() Initializing MediaPlayer");
               // While the state is initCmdStart or initCmdEnd, stop only records stopPending
               // instead of acting right away.
               this.playerState = PlayerState.initCmdStart;
               Log.v(TAG, "initializePlayer()");
               if(this.mContext == null) {
                  Log.v(TAG, "mContext is null");
               } else {
                  if(this.mediaPlayer == null) {
                     Log.v(TAG, "initialize media player");
                     this.mediaPlayer = MediaPlayerFactory.createPlayer(this.mContext, mediaItem.getCapability());
                     this.mediaPlayer.setOsPauseState(this.osPauseState);
                  }

                  if(this.mediaPlayer == null) {
                     Log.e(TAG, "MediaPlayer initialization failed");
                  } else {
                     this.mediaPlayer.setPlayBackEventListener(this);
                     this.hidden = false;
                     // initializePlayer runs later on the UI thread. It is skipped if the views
                     // have not yet built controlWidgetsView, or if the engine has been released
                     // by then.
                     this.mHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                           if(MediaPlayerController2.this.mediaPlayer != null && MediaPlayerController2.this.controlWidgetsView != null) {
                              Log.v(MediaPlayerController2.TAG, "initializePlayer(): " + MediaPlayerController2.this.mediaPlayer);
                              MediaPlayerController2.this.mediaPlayer.initializePlayer();
                           }

                        }
                     });
                  }
               }

               // Set whether or not an engine was created. Only the deactivation path in onInfo
               // clears it, and after that the next play initializes again.
               this.initialized = true;
               this.playerState = PlayerState.initCmdEnd;
            }

            this.startTime = DeviceInfo.getDeviceTime();
            // While deactivating or inactive, the call returns without touching the items. resume
            // can replay currentItem after activation.
            if(!this.deactivating && this.activated) {
               if(mediaItem == null) {
                  Log.d(TAG, "play() MediaItem is null");
                  return 0;
               }

               // previousMediaUri keeps the previous item's URI, requestedMediaUri the requested one
               if(this.previousMediaUri == null) {
                  this.requestedMediaUri = this.previousMediaUri = mediaItem.getMediaUri();
               } else {
                  // Example: after play(A) both fields hold A. play(B) gives previous A and
                  // requested B, so the check below sees a changed URI. A second play(B) then
                  // gives B and B.
                  this.previousMediaUri = this.requestedMediaUri;
                  this.requestedMediaUri = mediaItem.getMediaUri();
               }

               String mediaUri;
               // Reached on the first request or after a final stop has cleared currentItem. If
               // activation is in progress, the saved offset is dropped, because there is no
               // earlier item to resume.
               if(this.currentItem == null) {
                  Log.d(TAG, "play() Either Media Playback is stopped or a fresh play request");
                  this.currentItem = mediaItem;
                  if(this.activating) {
                     this.playbackStartOffset = -1L;
                     this.activating = false;
                  }

                  this.stopPending = false;
                  this.startPlayPending = false;
               } else {
                  mediaUri = this.previousMediaUri;
                  // A different URI cancels any resume: the saved offset belongs to the old item.
                  if(!mediaUri.equals(this.requestedMediaUri)) {
                     Log.d(TAG, "MID CHANGED  " + this.requestedMediaUri + " " + mediaUri);
                     this.playbackStartOffset = -1L;
                     this.activating = false;
                  }

                  // In the activation sequence, earlier pending flags are cleared and the item
                  // restarts. onPrepared then seeks to playbackStartOffset.
                  if(this.activating) {
                     Log.d(TAG, "play() in activation sequence");
                     this.stopPending = false;
                     this.startPlayPending = false;
                  } else {
                     Log.d(TAG, "play() not in activation sequence");
                     // Deferral happens only while a prepare is running. prepareMediaSource enters
                     // prepareCmdStart, and onPrepared, onInfo code 100 and onError leave it. A
                     // repeat of the same URI is dropped if the device time minus startTime is
                     // negative or under 50. Any other request is stored in pendingItem and
                     // replayed by onPrepared or onError.
                     if(this.playerState == PlayerState.prepareCmdStart) {
                        boolean ignoreRequest = false;
                        if(mediaUri.equals(this.requestedMediaUri)) {
                           int deltaTimeFromLastPlay = (int)(DeviceInfo.getDeviceTime() - this.startTime);
                           ignoreRequest = deltaTimeFromLastPlay < 0 || deltaTimeFromLastPlay < 50;
                        }

                        if(ignoreRequest) {
                           Log.d(TAG, "Skip play. Too soon for a play with the same MID");
                           return 0;
                        }

                        Log.d(TAG, "MediaItem not yet prepared");
                        this.startPlayPending = true;
                        this.stopPending = false;
                        this.pendingItem = mediaItem;
                        return 0;
                     }
                  }

                  this.currentItem = mediaItem;
               }

               // show runs first so the views are visible. Then, if no display surface is bound
               // yet, the fullscreen calls rebind it before preparing.
               this.show();
               if(!this.displaySet && this.mediaPlayer != null) {
                  if(!this.mediaPlayer.isFullScreen()) {
                     this.enterFullScreen();
                  } else {
                     this.requestFullScreen();
                  }
               }

               // initialized can be true here while the engine is still null, so the engine is
               // checked as well before preparing the current sub-item.
               if(this.mediaPlayer != null && this.initialized) {
                  this.playingItem = this.getCurrentItem();
                  this.prepareMediaSource();
               }

            } else {
               return 0;
            }
         }
      }
      return 0;
   }

   /**
    * Advances currentItem's cursor with next when another sub-item exists; otherwise it prepares
    * the current sub-item again. skipAdvertisement and the stopped branch of onInfo use it.
    */
   private void playNextSubItem() {
      if(this.mediaPlayer != null && this.initialized) {
         this.playingItem = this.currentItem == null?null:(this.currentItem.hasNext()?this.currentItem.next():this.currentItem.getCurrent());
         this.prepareMediaSource();
      }
   }

   /**
    * Logs the ad START event before audio focus is requested. If focus is refused, nothing else
    * changes. A null or empty location returns early and leaves playerState as it was.
    */
   private void prepareMediaSource() {
      if(this.playingItem != null) {
         boolean isAd = this.playingItem != null && this.playingItem.isAdvertisement();
         if(isAd) {
            this.logAdEvent(AdEventType.START);
         }

         if(this.audioFocusManager.requestAudioFocus()) {
            this.seekCheckNeeded = true;
            this.mediaLocation = this.playingItem.getMediaLocation();
            if(this.mediaLocation == null || this.mediaLocation.isEmpty()) {
               Log.d(TAG, "mUri is null");
               return;
            }

            // Only these four states move to prepareCmdStart. From unknown, from initCmdStart, or
            // while already preparing, the state is left as it is.
            if(this.playerState == PlayerState.initCmdEnd || this.playerState == PlayerState.prepareCmdEnd || this.playerState == PlayerState.started || this.playerState == PlayerState.stopped) {
               this.playerState = PlayerState.prepareCmdStart;
            }

            // Engines that reject setDataSource with UnsupportedOperationException get the
            // location together with the item title. Any other exception propagates to the caller.
            try {
               this.mediaPlayer.setDataSource(this.mediaLocation);
            } catch (UnsupportedOperationException e) {
               this.mediaPlayer.setDataSourceWithTitle(this.mediaLocation, this.playingItem.getTitle());
            }

            this.mediaPlayer.prepare();
         }
      }
   }

   /**
    * During initialization or prepare, stopPending makes onPrepared stop the engine once it is
    * ready. Without an engine, the listener gets 4011 at once, the same code the final-stop branch
    * of onInfo sends. stoppedByUser keeps that branch from advancing to the next sub-item.
    */
   final void stop() {
      synchronized(LOCK) {
         if(this.playerState == PlayerState.initCmdStart || this.playerState == PlayerState.initCmdEnd || this.playerState == PlayerState.prepareCmdStart) {
            this.stopPending = true;
         }

         if(this.mediaPlayer == null) {
            if(this.eventListener != null) {
               this.eventListener.onMPStateUpdate(4011);
            }

            return;
         }

         this.mediaPlayer.stop();
         this.stoppedByUser = true;
      }
   }

   final void pause() {
      if(this.mediaPlayer != null) {
         this.mediaPlayer.pause();
      }

   }

   /**
    * The ad RESUME event is logged before audio focus is checked. If deactivation has already
    * released the engine while the controller is active again and an item is remembered, the item
    * is replayed through play so that onPrepared can seek to the saved offset. Otherwise the
    * existing engine is simply started.
    */
   final void resume() {
      Log.v(TAG, "resume():  called." + this.mediaPlayer + ", " + this.activated + ", " + this.currentItem);
      boolean isAd = this.playingItem != null && this.playingItem.isAdvertisement();
      if(isAd) {
         this.logAdEvent(AdEventType.RESUME);
      }

      if(this.audioFocusManager.requestAudioFocus()) {
         if(this.mediaPlayer == null && this.activated && this.currentItem != null) {
            Log.v(TAG, "Resume invoked after deactivation.");
            this.play(this.currentItem);
         } else if(this.mediaPlayer != null) {
            this.mediaPlayer.start();
         }

      }
   }

   final long getCurrentTime() {
      return this.mediaPlayer == null?0L:this.mediaPlayer.getCurrentPosition();
   }

   final long getPlayerPosition() {
      return this.mediaPlayer == null?0L:this.mediaPlayer.getPlayerPosition();
   }

   final long getDuration() {
      return this.mediaPlayer == null?0L:this.mediaPlayer.getDuration();
   }

   /**
    * Ignored while deactivating or inactive, without an engine, or before canSeek passes.
    * onSeekStart is sent before seekTo, and onSeekComplete arrives later through the engine
    * callback.
    */
   final void seek(int u_second) {
      if(!this.deactivating && this.activated) {
         if(this.mediaPlayer != null) {
            if(!this.canSeek()) {
               return;
            }

            if(this.eventListener != null) {
               this.eventListener.onSeekStart();
            }

            Log.d(TAG, "seek() called inside MediaPlayerController:" + u_second);
            this.mediaPlayer.seekTo(u_second);
         }

      }
   }

   /**
    * Releases the engine under LOCK and gives up audio focus, unless deactivation has already
    * released it. It then detaches and drops every view reference, including the anchor. A new
    * anchor from setAnchorView or initialize is needed before any views exist again.
    */
   final void remove() {
      Log.v(TAG, "In REMOVE " + this.released + " bActivated " + this.activated);
      if(!this.released) {
         synchronized(LOCK) {
            if(this.mediaPlayer != null) {
               this.mediaPlayer.release();
               this.mediaPlayer = null;
               this.audioFocusManager.abandonAudioFocus();
            }
         }
      }

      if(Thread.currentThread() == this.mHandler.getLooper().getThread()) {
         Log.v(TAG, "remove : Received command in main UI thread");
         this.removeControlWidgets();
      } else {
         this.mHandler.post(new Runnable() {
            @Override
            public final void run() {
               MediaPlayerController2.this.removeControlWidgets();
            }
         });
      }

      // When called off the UI thread these removals are posted. Each runnable captures its view
      // before the fields below are set to null, so the detaching still happens.
      this.removeViewFromParent(this.controlWidgetsView);
      this.removeViewFromParent(this.customView);
      this.removeViewFromParent(this.mediaPlayerViewGroup);
      this.removeViewFromParent(this.fullScreenView);
      if(this.mediaPlayer != null) {
         this.mediaPlayer.setPlayBackEventListener(null);
      }

      this.mediaPlayerViewGroup = null;
      this.customView = null;
      this.controlWidgetsView = null;
      this.mediaPlayer = null;
      this.fullScreenView = null;
      this.customControlView = null;
      this.controlWidgets = null;
      this.anchorView = null;
   }

   /**
    * Removes whichever kind of control is attached and clears the touch listener from the windowed
    * container. It is called from remove on the UI thread.
    */
   private void removeControlWidgets() {
      Log.v(TAG, "mControlWidgets " + this.controlWidgets);
      if(this.controlWidgets != null) {
         this.controlWidgets.removeMediaControlWidget();
         this.controlWidgets = null;
      } else if(this.customControlView != null) {
         this.removeViewFromParent(this.customControlView);
         this.customControlView = null;
      }

      if(this.controlWidgetsView != null) {
         this.touchListener = null;
         Log.v(TAG, "3. setTouch listener with null");
         this.controlWidgetsView.setOnTouchListener(null);
      }

   }

   /**
    * Reports paused whenever there is no engine.
    */
   final boolean paused() {
      return this.mediaPlayer != null?!this.mediaPlayer.isPlaying():true;
   }

   /**
    * hidden is cleared at once, even when the view changes are posted, so a rebuild that runs in
    * between already sees the visible state.
    */
   final void show() {
      this.hidden = false;
      if(Thread.currentThread() == this.mHandler.getLooper().getThread()) {
         Log.v(TAG, "show : Received command in main UI thread");
         this.showViews();
      } else {
         this.mHandler.post(new Runnable() {
            @Override
            public final void run() {
               MediaPlayerController2.this.showViews();
            }
         });
      }

   }

   private void showViews() {
      Log.v(TAG, "show called");
      if(this.customView != null) {
         this.customView.setVisibility(View.VISIBLE);
      }

      if(this.mediaPlayerViewGroup != null) {
         this.mediaPlayerViewGroup.setVisibility(View.VISIBLE);
      }

      if(this.controlWidgetsView != null) {
         this.controlWidgetsView.setVisibility(View.VISIBLE);
      }

   }

   /**
    * A fullscreen engine is first returned to the windowed container through enterFullScreen, and
    * only then do the windowed views become GONE.
    */
   final void hide() {
      this.hidden = true;
      if(this.mediaPlayer != null && this.mediaPlayer.isFullScreen()) {
         this.enterFullScreen();
      }

      if(Thread.currentThread() == this.mHandler.getLooper().getThread()) {
         Log.v(TAG, "hide : Received command in main UI thread");
         this.hideViews();
      } else {
         this.mHandler.post(new Runnable() {
            @Override
            public final void run() {
               MediaPlayerController2.this.hideViews();
            }
         });
      }

   }

   private void hideViews() {
      if(this.customView != null) {
         this.customView.setVisibility(View.GONE);
      }

      if(this.mediaPlayerViewGroup != null) {
         this.mediaPlayerViewGroup.setVisibility(View.GONE);
      }

      if(this.controlWidgetsView != null) {
         this.controlWidgetsView.setVisibility(View.GONE);
      }

   }

   /**
    * Needs both an engine and controlWidgetsView; otherwise it only logs. The windowed restore
    * runs on the UI thread and is followed by onDisplayStateChange, so the listener hears about
    * the change only after the views are rearranged.
    */
   protected final void enterFullScreen() {
      this.exitingFullScreen = true;
      if(this.mediaPlayer != null && this.controlWidgetsView != null) {
         boolean action = Thread.currentThread() == this.mHandler.getLooper().getThread();
         if(action) {
            Log.v(TAG, "Received command in UI thread");
            this.exitFullScreen();
            if(this.eventListener != null) {
               this.eventListener.onDisplayStateChange();
            }

         } else {
            this.mHandler.post(new Runnable() {
               @Override
               public final void run() {
                  MediaPlayerController2.this.exitFullScreen();
                  if(MediaPlayerController2.this.eventListener != null) {
                     MediaPlayerController2.this.eventListener.onDisplayStateChange();
                  }

               }
            });
         }
      } else {
         Log.d(TAG, "Media Player is not in full screen");
      }
   }

   /**
    * The order matters. First the fullscreen container is torn down: its system UI flags are
    * cleared, its children removed, it is detached and its touch listener dropped. Next the
    * controls are pulled off the root. Then the display is rebound to controlWidgetsView before
    * the engine is told cancelFullScreen. Finally setControlWidgetsView re-anchors the controls in
    * the windowed container.
    */
   private void exitFullScreen() {
      if(this.fullScreenView != null) {
         this.fullScreenView.setSystemUiVisibility(0);
         ((ViewGroup)this.fullScreenView).removeAllViews();
         this.removeViewFromParent(this.fullScreenView);
         this.fullScreenView.setOnTouchListener(null);
         if(Build.VERSION.SDK_INT >= 14) {
            this.fullScreenView.setSystemUiVisibility(0);
         }

         if(this.controlWidgets != null) {
            // A visibility of 0 is View.VISIBLE, so only shown controls are made invisible before
            // removal.
            if(this.controlWidgets.getVisibility() == 0) {
               this.controlWidgets.setVisibility(View.INVISIBLE);
            }

            Log.v(TAG, "TEST Removing MCW");
            ((ViewGroup)this.fullScreenView.getRootView()).removeView(this.controlWidgets);
         } else if(this.customControlView != null) {
            if(this.customControlView.getVisibility() == 0) {
               this.customControlView.setVisibility(View.INVISIBLE);
            }

            Log.v(TAG, "Removing Custom MCW ");
            ((ViewGroup)this.fullScreenView.getRootView()).removeView(this.customControlView);
         }

         this.fullScreenView.getRootView().invalidate();
         this.fullScreenView.getRootView().requestLayout();
      }

      if(this.mediaPlayer != null && this.controlWidgetsView != null) {
         ((ViewGroup)this.controlWidgetsView).removeAllViews();
         Log.d(TAG, "Canceling full screen mode");
         this.setDisplayView(this.controlWidgetsView);
      }

      if(this.mediaPlayer != null) {
         this.mediaPlayer.cancelFullScreen();
      }

      Log.v(TAG, "__cancelFullScreen: setControlWidgetsView called");
      this.setControlWidgetsView();
      this.exitingFullScreen = false;
   }

   protected final boolean isFullScreen() {
      return this.mediaPlayer == null?false:this.mediaPlayer.isFullScreen();
   }

   /**
    * Skipped when the engine is already fullscreen, unless resetViews has detached the views
    * since. fullScreenRequested lets setDisplayView bind even with a 1x1 viewport, and onPrepared
    * retries while the flag is still set.
    */
   protected final void requestFullScreen() {
      Log.v(TAG, " TEST RequestFull screen");
      if(!this.viewsDetached && this.mediaPlayer != null && this.mediaPlayer.isFullScreen()) {
         Log.v(TAG, "Player is already in fullscreen, ignore this request");
      } else {
         this.fullScreenRequested = true;
         if(Thread.currentThread() == this.mHandler.getLooper().getThread()) {
            Log.v(TAG, "Received command in UI thread");
            this.showFullScreenView();
            if(this.eventListener != null) {
               this.eventListener.onDisplayStateChange();
            }

         } else {
            Log.v(TAG, "Post message in UI thread");
            this.mHandler.post(new Runnable() {
               @Override
               public final void run() {
                  MediaPlayerController2.this.showFullScreenView();
                  if(MediaPlayerController2.this.eventListener != null) {
                     MediaPlayerController2.this.eventListener.onDisplayStateChange();
                  }

               }
            });
         }
      }
   }

   /**
    * Creates or reuses a match-parent LinearLayout and adds it to the window root of
    * controlWidgetsView. It hides the system bars, paints the container black, binds the display
    * and attaches the tap toggle. Only then is the engine switched to fullscreen and the controls
    * re-anchored to the root. If controlWidgetsView is null, the container is not attached, but
    * the display is still set.
    */
   private void showFullScreenView() {
      if(this.mediaPlayer != null) {
         if(this.fullScreenView == null) {
            this.fullScreenView = new LinearLayout(this.mContext);
            ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.fullScreenView.setLayoutParams(rootParams);
         } else {
            this.removeViewFromParent(this.fullScreenView);
            ((ViewGroup)this.fullScreenView).removeAllViews();
         }

         if(this.controlWidgetsView != null) {
            ((ViewGroup)this.controlWidgetsView.getRootView()).addView(this.fullScreenView);
         }

         // From API 16, immersive flags are applied. Whenever the system bars reappear (visibility
         // 0), the listener reapplies them together with the layout-stable flags. API 14 and 15
         // only get the low-profile flag.
         if(Build.VERSION.SDK_INT >= 16) {
            this.fullScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            this.fullScreenView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
               @Override
               public final void onSystemUiVisibilityChange(int visibility) {
                  if(visibility == 0) {
                     MediaPlayerController2.this.fullScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                           | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                  }

               }
            });
         } else if(Build.VERSION.SDK_INT >= 14) {
            this.fullScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
         }

         this.fullScreenView.setBackgroundColor(-16777216);
         this.fullScreenView.setFocusable(true);
         this.fullScreenView.setFocusableInTouchMode(true);
         this.fullScreenView.requestFocus();
         this.fullScreenView.setVisibility(View.VISIBLE);
         this.setDisplayView(this.fullScreenView);
         Log.v(TAG, "5. setTouch listener");
         this.fullScreenView.setOnTouchListener(this.touchListener);
         if(this.mediaPlayer != null) {
            this.mediaPlayer.requestFullScreen();
         }

         Log.v(TAG, "__requestFullScreen: setControlWidgetsView called");
         this.setControlWidgetsView();
         this.fullScreenRequested = false;
      }

   }

   /**
    * Clears the deactivation flags and sends 4016. activating makes the next play of the same URI
    * resume from playbackStartOffset after prepare. The result is always 0.
    */
   protected final int activate() {
      int ret = 0;
      this.activating = true;
      this.activated = true;
      this.deactivating = false;
      this.released = false;
      Log.d(TAG, "__activateMediaPlayer(): sending ACTIVATED");
      if(this.eventListener != null) {
         this.eventListener.onMPStateUpdate(4016);
      }

      if(this.currentItem == null) {
         ret = 0;
      }

      return ret;
   }

   /**
    * Marks the controller as deactivating and stops the engine, all under LOCK. The work finishes
    * in the stopped branch of onInfo, which releases the engine and saves the position. Without an
    * engine, 4017 is sent at once, the same code that completion sends.
    */
   protected final void deactivate() {
      synchronized(LOCK) {
         this.deactivating = true;
         this.released = false;
         this.activated = false;
         this.activating = false;
         this.displaySet = false;
         Log.d(TAG, "Requesting for deactivate");
         if(this.mediaPlayer != null) {
            this.mediaPlayer.stop();
         } else if(this.eventListener != null) {
            this.eventListener.onMPStateUpdate(4017);
         }
      }
   }

   final void setEventListener(IMediaPlayerEventListener eventListener) {
      this.eventListener = eventListener;
   }

   /**
    * Example trace with no events sent yet: 40 sets buffering and sends WAITING once; 60 sends
    * nothing because waitingSent is set; 100 resets both sent flags and sends CAN_PLAY; an
    * immediate second 100 finds canPlaySent true, clears buffering and sends nothing. Negative
    * percents send nothing.
    */
   @Override
   public void onBufferingUpdate(MediaPlayerBase player, int percent) {
      Log.v(TAG, "Buffering update " + percent);
      if(percent == 100) {
         if(!this.canPlaySent) {
            this.buffering = true;
         } else {
            this.buffering = false;
         }

         this.canPlaySent = false;
         this.waitingSent = false;
      } else if(percent >= 0 && !this.waitingSent) {
         this.buffering = true;
      }

      if(this.buffering) {
         if(percent >= 100) {
            Log.d(TAG, "Max Buffer rate reached");
            if(this.canPlaySent) {
               this.canPlayPending = false;
            } else {
               this.canPlayPending = true;
            }
         }

         if(percent >= 0 && percent < 100) {
            if(this.waitingSent) {
               this.waitingPending = false;
            } else {
               this.waitingPending = true;
            }

            Log.d(TAG, "Min Buffer Rate reached");
         }

         if(this.eventListener != null) {
            if(this.waitingPending) {
               this.eventListener.onBufferingUpdate(MediaPlayerV1Events.WAITING);
               this.waitingSent = true;
               this.waitingPending = false;
            }

            if(this.canPlayPending) {
               this.eventListener.onBufferingUpdate(MediaPlayerV1Events.CAN_PLAY);
               this.canPlaySent = true;
               this.canPlayPending = false;
            }
         }
      }

   }

   /**
    * Marks the prepare as finished and then takes the first matching case. During activation with
    * a saved offset, it posts a seek to that offset and ends activation, with no start posted on
    * this branch. Otherwise it replays a pending item, posts a pending stop, or posts start. 4006
    * is sent in every case, and a fullscreen request that failed earlier is retried.
    */
   @Override
   public void onPrepared(MediaPlayerBase player) {
      Log.v(TAG, "onPrepared() " + this.currentItem);
      Log.v(TAG, "onPrepared() " + this.fullScreenRequested + "bActivate " + this.activating + "mPlayBackStartOffset " + this.playbackStartOffset);
      this.playerState = PlayerState.prepareCmdEnd;
      if(this.activating && this.playbackStartOffset >= 0L) {
         if(this.playbackStartOffset >= 0L) {
            Log.d(TAG, "Resume from " + this.playbackStartOffset);
            this.mHandler.post(new Runnable() {
               @Override
               public final void run() {
                  if(MediaPlayerController2.this.mediaPlayer != null) {
                     MediaPlayerController2.this.mediaPlayer.seekTo((int)MediaPlayerController2.this.playbackStartOffset);
                  }

                  MediaPlayerController2.this.activating = false;
                  MediaPlayerController2.this.activated = true;
               }
            });
         }
      } else if(this.startPlayPending) {
         synchronized(LOCK) {
            this.startPlayPending = false;
         }

         if(this.pendingItem != null) {
            // The state is now prepareCmdEnd, so this play call does not defer the item again.
            this.play(this.pendingItem);
            Log.d(TAG, "stop() bStartPlay true");
         }
      } else if(this.stopPending) {
         this.mHandler.post(new Runnable() {
            @Override
            public final void run() {
               Log.d(MediaPlayerController2.TAG, "Stopping MediaPlayBack");
               if(MediaPlayerController2.this.mediaPlayer != null) {
                  MediaPlayerController2.this.mediaPlayer.stop();
               }

               MediaPlayerController2.this.stopPending = false;
            }
         });
      } else {
         this.mHandler.post(new Runnable() {
            @Override
            public final void run() {
               Log.d(MediaPlayerController2.TAG, "Starting MediaPlayBack");
               if(MediaPlayerController2.this.mediaPlayer != null) {
                  MediaPlayerController2.this.mediaPlayer.start();
               }

            }
         });
      }

      if(this.eventListener != null) {
         this.eventListener.onMPStateUpdate(4006);
      }

      if(this.fullScreenRequested && !this.mediaPlayer.isFullScreen()) {
         Log.v(TAG, "Regular -> Fullscreen");
         this.requestFullScreen();
      }

   }

   /**
    * Forwards the metadata change as state code 4025.
    */
   @Override
   public void onMetadataUpdate(MediaPlayerBase player) {
      Log.v(TAG, "onMetadataUpdate() ");
      if(this.eventListener != null) {
         this.eventListener.onMPStateUpdate(4025);
      }

   }

   /**
    * Returns the current sub-item's getPosition, the same value canSeek uses as the earliest
    * seekable time, or -1 when there is no item.
    */
   protected final long getItemDuration() {
      MediaItem aMediaItem = this.getCurrentItem();
      return aMediaItem != null?aMediaItem.getPosition():-1L;
   }

   protected final boolean isMediaSeekable() {
      return this.mediaPlayer != null && this.mediaPlayer.isSeekable();
   }

   final boolean isAdvertisement() {
      return this.playingItem != null && this.playingItem.isAdvertisement();
   }

   /**
    * Acts only while the playing item is an ad: it moves to the next sub-item if one exists,
    * otherwise it seeks to the duration. That seek still depends on canSeek. Returns true for any
    * ad, even when neither action took effect.
    */
   final boolean skipAdvertisement() {
      if(this.playingItem != null && this.playingItem.isAdvertisement()) {
         boolean isAd = this.playingItem != null && this.playingItem.isAdvertisement();
         if(isAd) {
            this.logAdEvent(AdEventType.SKIPPED);
         }

         if(this.currentItem != null && this.currentItem.hasNext()) {
            this.playNextSubItem();
         } else if(this.mediaPlayer != null) {
            int duration = this.mediaPlayer.getDuration();
            this.seek(duration);
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Fills the AdvertisementItem of currentItem's current sub-item with the position, event type
    * and sound track, then posts the impression to the UI thread. currentItem must therefore be
    * set whenever an ad event is logged.
    */
   private void logAdEvent(AdEventType adEventType) {
      final AdvertisementItem advertisementItem = this.currentItem.getCurrent().getAdvertisementItem();
      int currentPosition = this.mediaPlayer == null?0:this.mediaPlayer.getCurrentPosition();
      advertisementItem.setElapsedDuration(currentPosition);
      advertisementItem.setEventType(adEventType);
      String trackId = this.mediaPlayer == null?null:this.mediaPlayer.getSoundTrack();
      advertisementItem.setLanguage(trackId);
      this.mHandler.post(new Runnable() {
         @Override
         public final void run() {
            Log.v(MediaPlayerController2.TAG, "log ad impression: " + advertisementItem);
            AdvertisementLogger.getInstance(MediaPlayerController2.this.mContext).logImpression(advertisementItem);
         }
      });
   }

   /**
    * Logs END_OF_CONTENT for ads. After the last sub-item, the media location is released and 4009
    * is sent. Otherwise only the resume offset is cleared; this method does not call
    * playNextSubItem.
    */
   @Override
   public void onCompletion(MediaPlayerBase mediaplayer) {
      if(this.currentItem != null && this.currentItem.getCurrent() != null) {
         boolean isAdItem = this.currentItem.getCurrent().isAdvertisement();
         int currentPosition = this.mediaPlayer == null?0:this.mediaPlayer.getCurrentPosition();
         String sMessage = "isAdvertisement(): " + isAdItem + ", is finished playing: " + (currentPosition == (this.mediaPlayer == null?0:this.mediaPlayer.getDuration()));
         Log.v(TAG, sMessage);
         boolean isAd = this.playingItem != null && this.playingItem.isAdvertisement();
         if(isAd) {
            this.logAdEvent(AdEventType.END_OF_CONTENT);
         }
      }

      if(this.currentItem != null && !this.currentItem.hasNext()) {
         this.currentItem.releaseMediaLocation();
         if(this.eventListener != null) {
            this.eventListener.onMPStateUpdate(4009);
         }
      } else {
         this.playbackStartOffset = -1L;
      }
   }

   @Override
   public void onSeekComplete(MediaPlayerBase player) {
      if(this.eventListener != null) {
         this.eventListener.onSeekComplete();
      }

   }

   /**
    * Handles info codes 100, 20000 (logged as MEDIA_INFO_STOPPED), 20001 and 20002. Any other code
    * only produces the log line. The result is always true.
    */
   @Override
   public boolean onInfo(MediaPlayerBase player, int what, final int extra) {
      boolean isAdItem = this.playingItem != null && this.playingItem.isAdvertisement();
      int currentPosition = this.mediaPlayer == null?0:this.mediaPlayer.getCurrentPosition();
      String sMessage = "isAdvertisement(): " + isAdItem + ", is finished playing: " + (currentPosition == (this.mediaPlayer == null?0:this.mediaPlayer.getDuration()));
      Log.v(TAG, sMessage);
      boolean isAd;
      switch(what) {
      case 100:
         if(this.eventListener != null) {
            this.eventListener.onMPStateUpdate(4015);
         }

         // Ends a running prepare the same way onPrepared does, so play stops deferring new
         // requests.
         if(this.playerState == PlayerState.prepareCmdStart) {
            this.playerState = PlayerState.prepareCmdEnd;
         }
         break;
      case 20000:
         if(this.currentItem != null && this.currentItem.getCurrent() != null) {
            Log.d(TAG, "MEDIA_INFO_STOPPED : Removing MediaUrl");
         }

         // Finishes deactivation on the UI thread. The engine is released and the stop position in
         // extra is kept for resuming. Example: extra 125000 becomes playbackStartOffset 125000,
         // and after activate and play of the same URI, onPrepared seeks to 125000. released keeps
         // remove from releasing a second time.
         if(this.deactivating) {
            this.mHandler.post(new Runnable() {
               @Override
               public final void run() {
                  Log.d(MediaPlayerController2.TAG, "MEDIA_INFO_STOPPED : Finishing Deactivation " + extra);
                  if(MediaPlayerController2.this.mediaPlayer != null) {
                     MediaPlayerController2.this.mediaPlayer.release();
                  }

                  MediaPlayerController2.this.audioFocusManager.abandonAudioFocus();

                  MediaPlayerController2.this.playbackStartOffset = (long)extra;
                  if(MediaPlayerController2.this.currentItem != null) {
                     MediaPlayerController2.this.savedItemIndex = MediaPlayerController2.this.currentItem.getCurrentIndex();
                  }

                  MediaPlayerController2.this.mediaPlayer = null;
                  MediaPlayerController2.this.initialized = false;
                  MediaPlayerController2.this.displaySet = false;
                  MediaPlayerController2.this.deactivating = false;
                  MediaPlayerController2.this.released = true;
                  Log.d(MediaPlayerController2.TAG, "onInfo(): STOPPED Sending deactivated");
                  if(MediaPlayerController2.this.eventListener != null) {
                     MediaPlayerController2.this.eventListener.onMPStateUpdate(4017);
                  }

               }
            });
         } else if(this.currentItem != null && this.currentItem.hasNext() && !this.stoppedByUser) {
            Log.v(TAG, "MEDIA_INFO_STOPPED :  playing Next SubItem");
            this.playNextSubItem();
         } else {
            // Final stop: logs the ad STOP event, gives up focus, forgets the items and the saved
            // index, and sends 4011.
            isAd = this.playingItem != null && this.playingItem.isAdvertisement();
            if(isAd) {
               this.logAdEvent(AdEventType.STOP);
            }

            Log.v(TAG, "MEDIA_INFO_STOPPED : Sending STOPPED ");
            this.audioFocusManager.abandonAudioFocus();
            this.currentItem = null;
            this.playingItem = null;
            this.savedItemIndex = -1;
            this.stoppedByUser = false;
            if(this.eventListener != null) {
               this.eventListener.onMPStateUpdate(4011);
            }
         }
         break;
      case 20001:
         // Code 20001 sends 4007 and moves a finished prepare to started. Code 20002 logs the ad
         // PAUSE event and sends 4010.
         if(this.eventListener != null) {
            this.eventListener.onMPStateUpdate(4007);
         }

         if(this.playerState == PlayerState.prepareCmdEnd) {
            this.playerState = PlayerState.started;
         }
         break;
      case 20002:
         isAd = this.playingItem != null && this.playingItem.isAdvertisement();
         if(isAd) {
            this.logAdEvent(AdEventType.PAUSE);
         }

         if(this.eventListener != null) {
            this.eventListener.onMPStateUpdate(4010);
         }
      }

      return true;
   }

   /**
    * Drops any fullscreen request and ends a running prepare so new plays are not deferred. It
    * then maps -110 to 3002, -1010 to 1005, and anything else to 3001, each with its description.
    * A deferred item is replayed afterwards. The result is always false.
    */
   @Override
   public boolean onError(MediaPlayerBase player, int what, String sMessage) {
      Log.d(TAG, "Error in MediaPlayback");
      this.fullScreenRequested = false;
      if(this.playerState == PlayerState.prepareCmdStart) {
         this.playerState = PlayerState.prepareCmdEnd;
      }

      if(this.eventListener != null) {
         if(what == -110) {
            this.eventListener.onMPError(3002, MediaPlayerV1ErrorCodes.getDescription(3002));
         } else if(what == -1010) {
            this.eventListener.onMPError(1005, MediaPlayerV1ErrorCodes.getDescription(1005));
         } else {
            this.eventListener.onMPError(3001, MediaPlayerV1ErrorCodes.getDescription(3001));
         }
      }

      if(this.pendingItem != null && this.startPlayPending) {
         this.startPlayPending = false;
         this.stopPending = false;
         this.play(this.pendingItem);
         Log.d(TAG, "onError() bStartPlay true");
      }

      return false;
   }

   /**
    * Forwards every time tick. Once per prepared sub-item, the first tick at which canSeek passes
    * sends onCanSeek, after logging SKIP_POINT_REACHED for ads.
    */
   @Override
   public boolean onTimeUpdate(MediaPlayerBase player, int currentUSeconds) {
      if(this.eventListener != null) {
         this.eventListener.onTimeUpdate(currentUSeconds);
      }

      if(this.seekCheckNeeded) {
         Log.v(TAG, "Current time is: " + currentUSeconds);
         if(this.canSeek()) {
            boolean isAd = this.playingItem != null && this.playingItem.isAdvertisement();
            if(isAd) {
               this.logAdEvent(AdEventType.SKIP_POINT_REACHED);
            }

            if(this.eventListener != null) {
               this.eventListener.onCanSeek();
            }

            this.seekCheckNeeded = false;
         }
      }

      return true;
   }

   /**
    * Requires a seekable engine and a current sub-item whose getPosition is not -1. Example: with
    * position 5000, a current time of 3000 gives false and 5000 gives true; a position of -1 never
    * allows seeking.
    */
   private boolean canSeek() {
      long currentTime = this.mediaPlayer == null?0:this.mediaPlayer.getCurrentPosition();
      boolean bRet = false;
      MediaItem currentItem = this.getCurrentItem();
      if(currentItem != null) {
         Log.v(TAG, "Seek delay is: " + currentItem.getPosition() + ", current time is: " + currentTime);
         bRet = this.mediaPlayer != null && this.mediaPlayer.isSeekable() && currentItem.getPosition() != -1 && currentTime >= currentItem.getPosition();
      }

      return bRet;
   }

   @Override
   public boolean onSoundTrackChange(MediaPlayerBase player) {
      if(this.eventListener != null) {
         this.eventListener.onSoundTrackChange();
      }

      return true;
   }

   @Override
   public boolean onSubtitleChange(MediaPlayerBase player) {
      if(this.eventListener != null) {
         this.eventListener.onSubtitleChange();
      }

      return true;
   }

   /**
    * Detaches the built views and drops them, but keeps the engine and the control objects.
    * viewsDetached lets the next requestFullScreen rebuild, and setAnchorView or initialize
    * rebuilds the windowed views.
    */
   final void resetViews() {
      if(this.controlWidgetsView != null) {
         Log.v(TAG, "7. setTouch listener with null");
         this.controlWidgetsView.setOnTouchListener(null);
      }

      this.removeViewFromParent(this.controlWidgetsView);
      this.removeViewFromParent(this.customView);
      this.removeViewFromParent(this.mediaPlayerViewGroup);
      if(this.controlWidgets != null) {
         this.removeViewFromParent(this.controlWidgets);
      } else if(this.customControlView != null) {
         this.removeViewFromParent(this.customControlView);
      }

      this.mediaPlayerViewGroup = null;
      this.customView = null;
      this.controlWidgetsView = null;
      this.viewsDetached = true;
   }

   /**
    * Removes the view at once on the UI thread; otherwise the removal is posted. Callers off the
    * UI thread therefore cannot assume the view is detached when this returns. The parent is
    * looked up again when the runnable runs.
    */
   private void removeViewFromParent(final View view) {
      if(view != null) {
         if(Thread.currentThread() == this.mHandler.getLooper().getThread()) {
            if(view.getParent() != null) {
               ((ViewGroup)view.getParent()).removeView(view);
            }
         } else {
            this.mHandler.post(new Runnable() {
               @Override
               public final void run() {
                  if(view.getParent() != null) {
                     ((ViewGroup)view.getParent()).removeView(view);
                  }

               }
            });
         }

      }
   }

   /**
    * Applies the same size and margin rules as addPlayerViews, then re-parents customView under
    * mediaPlayerViewGroup. For VOD and TV the clamp below makes both margins non-negative, so hide
    * is reached only for other player types that are not hidden.
    */
   private void applyViewPort(Rect viewPort) {
      int leftMargin = viewPort.left;
      int topMargin = viewPort.top;
      int rightMargin = viewPort.right;
      int bottomMargin = viewPort.bottom;
      if(rightMargin == 0 || bottomMargin == 0) {
         viewPort.right = 1;
         rightMargin = 1;
         viewPort.bottom = 1;
         bottomMargin = 1;
      }

      LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(rightMargin, bottomMargin);
      if(this.mediaPlayerType == MediaPlayerType.VOD.getMediaPlayerType() || this.mediaPlayerType == MediaPlayerType.TV.getMediaPlayerType()) {
         if(leftMargin < 0 || topMargin < 0) {
            leftMargin = 0;
            topMargin = 0;
         }
      }

      viewParams.leftMargin = leftMargin;
      viewParams.topMargin = topMargin;
      Log.v(TAG, "leftMargin: " + leftMargin + " topMargin: " + topMargin + " rightMargin: " + rightMargin + " bottomMargin: " + bottomMargin);
      if(this.customView == null) {
         this.customView = new MediaPlayerCustomView(this.mContext);
         if(this.customView == null) {
            Log.e(TAG, "Memory Alloc failure");
         }
      }

      this.customView.setLayoutParams(viewParams);
      if(!this.hidden) {
         if(topMargin >= 0 && leftMargin >= 0) {
            Log.v(TAG, "CustomView Visible ");
            this.customView.setVisibility(View.VISIBLE);
         } else {
            this.hide();
         }
      }

      // This runs on the UI thread from setViewPort's runnable, so the removal finishes before
      // addView. If mediaPlayerViewGroup is null, the view is only detached.
      this.removeViewFromParent(this.customView);
      if(this.mediaPlayerViewGroup != null) {
         this.mediaPlayerViewGroup.addView(this.customView);
      }

   }

   /**
    * AOD players are marked hidden and every other type visible. The caller's Rect is read when
    * the posted runnable runs, not at call time. Width and height are clipped to the display; for
    * example, a 2000x1200 request on a 1920x1080 display becomes 1920x1080.
    */
   protected final void setViewPort(Rect viewPort) {
      if(this.mediaPlayerType != MediaPlayerType.AOD.getMediaPlayerType()) {
         this.hidden = false;
      } else {
         this.hidden = true;
      }

      synchronized(LOCK) {
         this.mHandler.post(new Runnable() {
            @Override
            public final void run() {
               DisplayMetrics displayMetrics = DeviceInfo.getDisplayMetrics(MediaPlayerController2.this.mContext);
               MediaPlayerController2.this.viewPort.top = viewPort.top;
               MediaPlayerController2.this.viewPort.left = viewPort.left;
               // clip the requested size to the screen
               if(displayMetrics != null) {
                  MediaPlayerController2.this.viewPort.right = Math.min(viewPort.right, displayMetrics.widthPixels);
                  MediaPlayerController2.this.viewPort.bottom = Math.min(viewPort.bottom, displayMetrics.heightPixels);
               } else {
                  MediaPlayerController2.this.viewPort.right = viewPort.right;
                  MediaPlayerController2.this.viewPort.bottom = viewPort.bottom;
               }

               if(MediaPlayerController2.this.mediaPlayer != null) {
                  MediaPlayerController2.this.mediaPlayer.isFullScreen();
               }

               Log.v(MediaPlayerController2.TAG, "updateMediaPlayerViewGroup() called");
               // This code runs inside a Handler runnable on the main looper, so the check is true
               // and applyViewPort runs directly.
               boolean actioninChild = Thread.currentThread() == MediaPlayerController2.this.mHandler.getLooper().getThread();
               if(actioninChild) {
                  Log.d(MediaPlayerController2.TAG, "updateMediaPlayerViewGroup : Received command in main UI thread");
                  MediaPlayerController2.this.applyViewPort(MediaPlayerController2.this.viewPort);
               } else {
                  MediaPlayerController2.this.mHandler.post(new Runnable() {
                     @Override
                     public final void run() {
                        MediaPlayerController2.this.applyViewPort(MediaPlayerController2.this.viewPort);
                     }
                  });
               }

            }
         });
      }
   }

   /**
    * Integer states from 1 to 7, held in playerState to record how far initialization, prepare and
    * start have gone.
    */
   static final class PlayerState {
      public static final int unknown = 1;
      public static final int initCmdStart = 2;
      public static final int initCmdEnd = 3;
      public static final int prepareCmdStart = 4;
      public static final int prepareCmdEnd = 5;
      public static final int started = 6;
      public static final int stopped = 7;
      private static final int[] stateValues = new int[]{unknown, initCmdStart, initCmdEnd, prepareCmdStart, prepareCmdEnd, started, stopped};

      public static int[] values() {
         // Returns a copy so callers cannot change the shared array.
         return stateValues.clone();
      }

      protected PlayerState() {
      }
   }
}
