/*
 * Full-screen layout that hosts the portal in a BridgeWebView, with a transparent media group
 * placed inside the web view and a popup group stacked above it. While attached to a window it
 * listens for local shell-app broadcasts. A portal loading error schedules a reload five seconds
 * later through PortalHandler, and a loading-complete event cancels any pending reload. Back and
 * forward presses close popups first and then move through web history, but history moves only
 * when the matching flags are set. Most methods forward to the web view and do nothing if
 * initialise() never created it or clear() has destroyed it.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.InFlightIntentActions;
import aero.panasonic.inflight.services.InFlightIntentExtras;
import aero.panasonic.inflight.services.utils.Log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * This will be used to control the PortalView
 *
 *
 */
class PortalView extends RelativeLayout {

    private static String TAG = "\u1427";
    /**
     * BridgeWebView object
     */
    private BridgeWebView webView;
    /**
     * Transparent container added as a child of the web view itself and handed to it through
     * setMediaViewGroup.
     */
    private RelativeLayout mediaViewGroup;
    /**
	 * The popup view group shown above the web view
	 */
	private RelativeLayout popupViewGroup;

    /**
     * Kept so reset() can load it again; set through setPortalUrl.
     */
    private String portalUrl;
    /**
     * Created in initialise(), registered on attach and unregistered on detach.
     */
    private BroadcastReceiver eventReceiver;

    /**
     * Both flags start false, so back and forward reach web history only after the owner enables
     * them. Popups are closed on back whatever the flags say.
     */
    private boolean webViewShouldHandleBack = false;
    private boolean webViewShouldHandleForward = false;
    
    /**
     * Null before initialise() and after clear(); the receiver checks it before posting.
     */
    private PortalHandler handler;
    /**
     * Handles the delayed portal reload messages
     *
     *
     */
    private final class PortalHandler extends Handler {
        private PortalView portalView;

        private PortalHandler() {
            this.portalView = PortalView.this;
        }

        @Override
        public final void handleMessage(Message m) {
            super.handleMessage(m);
            // Only what == 1, the reload posted by the event receiver, is handled.
            switch (m.what) {
                case 1:
                    Log.i(PortalView.TAG, "Attempting to reload the portal...");

                    // Skips the reload if the view was cleared or is not on screen; isShown also
                    // requires every ancestor to be visible.
                    if (this.portalView.webView == null || !this.portalView.webView.isShown()) {
                        return;
                    }

                    // Clears the cache including disk files, resets the web view's own state, then
                    // reloads the current page, not portalUrl.
                    this.portalView.webView.clearCache(true);
                    this.portalView.webView.reset();
                    this.portalView.webView.reload();
                    return;
                default:
                    Log.w(PortalView.TAG, new StringBuilder("Warning received unrecognised message, ").append(m.what)
                            .toString());
                    return;
            }
        }
    }

    /**
     * All three constructors run the same initialise().
     */
    public PortalView(final Context context) {
        super(context);
        initialise();
    }

    public PortalView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    public PortalView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialise();
    }

    /**
     * Initialises the PortalView instance
     */
    private void initialise() {
        // Any exception is logged and swallowed, so the view may be left partly built.
        try {
            // Without a parent activity nothing is created: webView, handler and the receiver stay
            // null, and the public methods do nothing.
            if (ShellAppV1.getParentActivity() != null) {
                LayoutParams layoutParameters = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                Log.i(TAG, "Initializing PortalView ");

                this.setLayoutParams(layoutParameters);

                if (this.webView == null) {
                	Log.v(TAG, "Creating ShellAppWebView ");
                    this.webView = new BridgeWebView(ShellAppV1.getParentActivity());
                }

                // The same MATCH_PARENT params object is applied to this view and to the web view
                // before the variable is reassigned below.
                this.webView.setLayoutParams(layoutParameters);
                
                mediaViewGroup = new RelativeLayout(ShellAppV1.getParentActivity());
                // The media group gets a fixed 20000 by 20000 pixel size instead of matching its
                // parent.
                layoutParameters = new LayoutParams(20000, 20000);
                mediaViewGroup.setLayoutParams(layoutParameters);
                mediaViewGroup.setId(99996);
                mediaViewGroup.setBackgroundColor(0);							/* Transparent background. */
                
                popupViewGroup = new RelativeLayout(ShellAppV1.getParentActivity());
                popupViewGroup.setId(99995);
                popupViewGroup.setBackgroundColor(0); 							// Set background to transparent colour.

                // A view can have only one parent, and addView throws IllegalStateException
                // otherwise, so each child is first removed from any old parent.
                if ((this.webView.getParent() != null)) {
                    ((ViewGroup) webView.getParent()).removeView(this.webView);
                }
                // Child order sets drawing order: the web view is added first and the popup group
                // last, so popups draw over the portal.
                this.addView(this.webView);
            
                if ((mediaViewGroup.getParent() != null)) {
                    ((ViewGroup) mediaViewGroup.getParent()).removeView(mediaViewGroup);
                }
                Log.v(TAG, "Creating MediaView ");
                // The media group is placed inside the web view, not beside it.
                this.webView.addView(mediaViewGroup);
                
                if ((popupViewGroup.getParent() != null)) {
                    ((ViewGroup) popupViewGroup.getParent()).removeView(popupViewGroup);
                }
                Log.v(TAG, "Creating PopupView ");
                this.addView(popupViewGroup);
                
                // Passes this view along with the media group, and the popup group separately.
                this.webView.setMediaViewGroup(this, mediaViewGroup);
                this.webView.setPopupViewGroup(popupViewGroup);
                
                if (portalUrl != null) {
                    this.webView.loadUrl(portalUrl);
                }
                
                // Created on the constructing thread and uses that thread's Looper for its delayed
                // messages.
                handler = new PortalHandler();
                eventReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context context, final Intent intent) {
                        String eventName = intent
                                .getStringExtra(InFlightIntentExtras.EVENT_NAME.getKeyName());

                        if (handler != null) {
                            if (eventName.equals(ShellAppV1Events.PORTAL_LOADING_ERROR.toString())) {
                                Log.i(TAG, "Received Portal Error, will reload in 5 seconds");
                                // Each error posts its own delayed reload, so two errors within
                                // five seconds queue two reloads. For example, an error at 0 s
                                // followed by a complete event at 3 s gives no reload; a complete
                                // event at 6 s arrives after the reload has already run.
                                handler.sendEmptyMessageDelayed(1, 5000L);
                            }
                            if (eventName.equals(ShellAppV1Events.PORTAL_LOADING_COMPLETE.name())) {
                                Log.i(TAG, "Received Portal loading complete");
                                // removeMessages(1) cancels every queued reload, not just the
                                // latest one.
                                handler.removeMessages(1);
                            }
                        }
                    }
                };
            }
        } catch (Exception e) {
            Log.e(TAG, new StringBuilder("Error while initializing PortalView. ").append(e.getMessage()).toString());
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();

    	// Registered with the local broadcast manager, so only broadcasts sent within this process
    	// reach the receiver.
    	if (eventReceiver != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(InFlightIntentActions.ACTION_SHELLAPP_EVENT.getIntentAction());
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(eventReceiver, filter);
		}
    }

    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// Unregistering on detach stops events from scheduling reloads for a view that is no
    	// longer in a window.
    	LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(eventReceiver);
    }
    
    /**
     * @return the portal URL
     */
    public final String getPortalUrl() {
        return portalUrl;
    }

    public void setPortalUrl(String portalUrl) {
        // Stored even when there is no web view yet, so reset() can use it later.
        this.portalUrl = portalUrl;
        if (webView != null) {
            webView.loadUrl(portalUrl);
        }
    }

    /**
	 * Called when the user presses the back button.
	 *
	 * @return true if the button press was handled, false if it was not.
	 */
	public final boolean onBackPressed() {
		if (null == webView) {
			return false;
		}

		// Popups close one per press, newest (last child) first. Every child of the popup group is
		// cast to BridgeWebView. The main web view is told through onCallback with the popup's
		// view id and an empty string, then the popup is removed. Example: with two popups open,
		// the first press closes the second, the second press closes the first, and only the third
		// press reaches history.
		if (null != popupViewGroup &&
				popupViewGroup.getChildCount() > 0) {
			BridgeWebView popupWebView =
					(BridgeWebView) popupViewGroup.getChildAt(popupViewGroup.getChildCount() - 1);
			webView.onCallback(popupWebView.getViewUId(), "");
			popupViewGroup.removeViewAt(popupViewGroup.getChildCount() - 1);
			return true;
		}

		// Returns false when history is not handled here or there is nothing to go back to,
		// leaving the press to the caller.
		if (webViewShouldHandleBack) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Called when the user presses the forward button.
	 *
	 * @return true if the button press was handled, false if it was not.
	 */
	public final boolean onForwardPressed() {
		boolean retval = false;
		if (null == webView) {
			return false;
		}
		// Forward is taken only when enabled and a forward entry exists. Open popups are all
		// removed, but only after a successful move.
		if (webViewShouldHandleForward) {
			if (webView.canGoForward()) {
				webView.goForward();
				retval = true;
			} 
			if (retval && null != popupViewGroup && popupViewGroup.getChildCount() > 0) {
				Log.v(TAG, "mPopupViewGroup remove all children");
				popupViewGroup.removeAllViews();
			}
			return retval;
		} else {
			return false;
		}
	}
	
    /**
     * Reloads the current webpage
     */
    public final void reloadPage() {
        if (webView != null) {
            this.webView.reload();
        }
    }
    
    /**
     * The flag is kept here for onBackPressed and also forwarded to the web view when one exists.
     */
    public void setWebViewShouldHandleBack(boolean webViewShouldHandleBack) {
		this.webViewShouldHandleBack = webViewShouldHandleBack;
		if (null != webView) {
			webView.setWebViewShouldHandleBack(this.webViewShouldHandleBack);
		}
	}
    
    public void setWebViewShouldHandleForward(boolean webViewShouldHandleForward) {
		this.webViewShouldHandleForward = webViewShouldHandleForward;
		if (null != webView) {
			webView.setWebViewShouldHandleForward(this.webViewShouldHandleForward);
		}
	}

    /**
     * Resets the WebView
     */
    protected final void reset() {
        // Resets the web view's state and then loads portalUrl again if one was set; with no URL
        // the web view is only reset.
        if (webView != null) {
            webView.reset();

            if (portalUrl != null) {
                webView.loadUrl(portalUrl);
            }
        }
    }
    
    /**
     * Clears the WebView
     */
    protected final void clear() {
        // Teardown order: pending reload messages are removed and the handler is nulled, so no
        // delayed reload or new event touches the web view. Next the child groups are detached,
        // then the web view is detached and destroyed. Nothing in this class recreates these
        // views, so later calls do nothing.
        try {
            if (this.webView != null) {
                 /* Clears the resource cache. */
                this.webView.clearCache(true);
                this.webView.clearHistory();

                this.webView.clearBridge();

                if (handler != null) {
                    // A null token removes every pending callback and message.
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
                
                if (mediaViewGroup != null) {
                    if (mediaViewGroup.getParent() != null) {
                        ((ViewGroup) mediaViewGroup.getParent()).removeView(mediaViewGroup);
                    }
                    mediaViewGroup = null;
                }
                
                if (popupViewGroup != null) {
                    if (popupViewGroup.getParent() != null) {
                        ((ViewGroup) popupViewGroup.getParent()).removeView(popupViewGroup);
                    }
                    popupViewGroup = null;
                }

                if (webView != null) {
                    if ((this.webView.getParent() != null)) {
                            ((ViewGroup) webView.getParent()).removeView(this.webView);
                    }
                    // destroy() runs only after the web view has been removed from its parent.
                    webView.destroy();
                }
                webView = null;
            }
        } catch (Exception e) {
            Log.e(TAG, new StringBuilder("Error While clearing webview.").append(e.getMessage()).toString());
        }
    }
    
    /**
     * Notify the WebView that the App is back in the foreground
     */
    public final void onResume() {
        if (this.webView != null) {
            // Forwards to the web view's onAppWakeUp; does nothing after clear().
            this.webView.onAppWakeUp();
        }
    }

    public final void pauseWebView() {
        if (this.webView != null) {
            // Only asks the web view to notify an orientation change; nothing else is paused here.
            this.webView.notifyOrientationChange();
        }
    }

    protected final void setWaitForPortalACK(boolean enable) {
        if (webView != null) {
            // Forwarded only when a web view exists; otherwise the value is dropped and never
            // applied later.
            webView.setWaitForPortalACK(enable);
        }
    }

    /**
     * Set the video playback orientation mode
     *
     * @param videoFullScreenMode
     */
    public void setVideoFullScreenMode(VideoFullScreenOrientationMode videoFullScreenMode) {
        if (webView != null) {
            Log.v(TAG, "setVideoPlaybackOrientationMode..." + videoFullScreenMode);
            // Ignored when there is no web view; the mode is not stored in this class.
            webView.setVideoFullScreenMode(videoFullScreenMode);
        }
    }
}
