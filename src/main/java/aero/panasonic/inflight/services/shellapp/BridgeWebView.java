package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.InFlight;
import aero.panasonic.inflight.services.InFlightIntentExtras;
import aero.panasonic.inflight.services.utils.Log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * WebView that hosts the portal and exposes the JavaScript bridge to it.
 */
class BridgeWebView extends WebView implements IJsCallbacks, GestureDetector.OnDoubleTapListener {

    private static final String TAG = "\ufe73";

    /**
     * Sent with an empty data object when the view is created, and again from onAppWakeUp.
     */
    private static String WAKE_UP_EVENT = "inflight.app.wakeup";

    private String initialUrl = "";

    private Activity activity;

    private JsConsoleChromeClient chromeClient;

    private PortalWebViewClient webClient;

    /* Media and popup related references */
    private JavascriptBridge jsBridge;

    private IfApiBridge2 popupManager;

    private AvodBridge mediaViewManager;

    private PortalBridgeImplementor mediaHandler;

    private IfeServiceManager lifecycleManager;

    private boolean pendingFlag = false;

    private boolean waitForPortalAck;

    private boolean webViewShouldHandleBack;

    private boolean webViewShouldHandleForward;

    /**
     * Package-private because ParentCallbackRunnable reads parentView and viewUId directly.
     */
    BridgeWebView parentView;

    String viewUId = null;

    public BridgeWebView(Context context) {
        super(context);
        // The context must be an Activity. Any other context fails this cast with a
        // ClassCastException, and every constructor makes the same cast.
        activity = (Activity) context;
        initialise();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        initialise();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (Activity) context;
        initialise();
    }

    /**
     * All three tap callbacks return false, which reports the event as not handled.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initialise() {
        final BridgeWebView webView = this;
        // allowing javascript for WebView
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings();
        // appending app user agent
        try {
            // Appends " InFlight/<sdk> ShellApp/<app versionName>". The SDK part drops everything
            // up to and including the first dot, then removes all letters, so "3.12.4b" becomes
            // "12.4". If there is no dot, indexOf gives -1 and the whole version is kept. On any
            // exception the default agent string stays unchanged.
            this.getSettings().setUserAgentString(this.getSettings().getUserAgentString() +
                    " InFlight/" + InFlight.getSDKVersion().substring(InFlight.getSDKVersion().indexOf(".", 0) + 1).replaceAll("[a-zA-Z]*", "").trim() + " ShellApp/" +
                    activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setting WebViewClient and WebChromeClient
        chromeClient = new JsConsoleChromeClient();
        webClient = new PortalWebViewClient(getContext());
        this.setWebChromeClient(chromeClient);
        this.setWebViewClient(webClient);

        // enabling WideView (for responsive layouts)
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setDomStorageEnabled(true);

        // clearing forward, back history and cache
        this.clearHistory();
        this.clearCache(true);
        // Scale 0 leaves the initial zoom to the WebView default, which follows the wide-viewport
        // and overview settings above.
        this.setInitialScale(0);

        // load the portal
        if (initialUrl != null && initialUrl.length() > 0) {
            loadUrl(initialUrl);
        }

        // downloads are handed to an external viewer
        this.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The download is not fetched here; its URL goes to whatever activity handles
                // ACTION_VIEW.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    webView.activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "No activity to view download: " + url);
                }

            }
        });

        // All three implementors are registered before the bridge is exposed to page script as
        // "BridgeInterface". popupManager and mediaViewManager come from getInstance, while
        // mediaHandler is created per view.
        this.jsBridge = new JavascriptBridge(this);

        this.popupManager = IfApiBridge2.getInstance(this.activity);
        this.jsBridge.registerImplementor(this.popupManager);

        this.mediaHandler = new PortalBridgeImplementor(this, getContext());
        this.jsBridge.registerImplementor(this.mediaHandler);

        this.mediaViewManager = AvodBridge.getInstance(this, this.activity);
        this.jsBridge.registerImplementor(this.mediaViewManager);

        addJavascriptInterface(jsBridge, "BridgeInterface");

        // obtain the service lifecycle manager
        lifecycleManager = IfeServiceManager.getInstance(activity);

        // wake up event to portal
        this.onDispatchEvent(WAKE_UP_EVENT, new JSONObject());
    }

    /**
     * Clears history, cached files, media view and popup state, but keeps the bridge and its
     * implementors, unlike clearBridge.
     */
    public final void reset() {
        this.clearHistory();
        this.clearCache(true);

        // clear the mediaview on reset
        if (this.mediaViewManager != null)
            this.mediaViewManager.reset();

        // clear the popup on reset
        if (this.popupManager != null)
            this.popupManager.reset();
    }


    /**
     * Forwards the callback id and data to the portal's AppBridge callback.
     *
     * @param callbackid Id of the callback
     * @param data       Data of the callback
     */
    @Override
    public void onCallback(String callbackid, String data) {
        Log.i(TAG, "onCallback received : " + callbackid + " : " + data);
        // Both arguments go through toJsString, so quotes, backslashes or percent signs in them
        // cannot end the string literal or be altered by URL decoding.
        loadUrl("javascript:InFlight.SDK.V1.AppBridge.callback(" + toJsString(callbackid) + ", " + toJsString(data) + ");");
    }

    /**
     * Renders a value as a JavaScript string literal for use in a javascript: URL.
     *
     * @param value The value to render
     * @return The quoted and escaped string literal
     */
    private static String toJsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    /**
     * Forwards the event id, the mapped event name and the event data to the
     * portal's AVOD event dispatcher.
     *
     * @param eventid   Id of the event
     * @param eventName Name of the event
     * @param data      event data
     */
    @Override
    public void onDispatchEvent(String eventid, String eventName,
                                JSONObject data) {
        Log.i(TAG, "onDispatchEvent received : " + eventid + " : " + eventName + " : " + data);
        // Null data is sent as an empty object so that the JSON built below stays well formed.
        String dataString = "{}";

        if (data != null) {
            dataString = data.toString();
        } else {
            Log.w(TAG, "warning extra data was null on dispatch event");
        }

        // From here on, eventName holds the mapped name; the caller's name appears only in the log
        // above.
        eventName = EventNameMapper.toPlayerEventName(eventName);
        Log.v(TAG, "Event getting dispatched after mapping is :" + eventName);

        // The second argument is JSON text passed as a string, not an object. For mapped name x
        // and data {"t":5}, script receives the string {"type":"x","data":{"t":5}} and must parse
        // it. The name is quoted once inside the JSON, then the whole text is quoted again by
        // toJsString.
        String loadingUrl = "javascript:"
                + "window.InFlight.AVOD.dispatchEvent("
                + toJsString(eventid)
                + ", " + toJsString("{\"type\":" + JSONObject.quote(String.valueOf(eventName)) + ",\"data\":" + dataString
                + "}") + ");";

        Log.i(TAG, "loadingUrl:" + loadingUrl);

        loadUrl(loadingUrl);
    }

    /**
     * Forwards the mapped event name and the event data to the portal's
     * event dispatcher.
     *
     * @param eventName Name of the event
     * @param data      event data
     */
    @Override
    public void onDispatchEvent(String eventName, JSONObject data) {
        Log.i(TAG, "onDispatchEvent received : " + eventName + " : " + data);
        // As in the AVOD overload, null data becomes an empty object.
        String dataString = "{}";

        if (data != null) {
            dataString = data.toString();
        } else {
            Log.w(TAG, "warning extra data was null on dispatch event");
        }

        String mappedName = EventNameMapper.toPlayerEventName(eventName);
        Log.v(TAG, "Event getting dispatched after mapping is :" + mappedName);

        // Unlike the AVOD overload, this calls window.InFlight.dispatchEvent and passes the mapped
        // name both as the first argument and as the type.
        String loadingUrl = "javascript:window.InFlight.dispatchEvent("
                + toJsString(mappedName)
                + ", " + toJsString("{\"type\":" + JSONObject.quote(String.valueOf(mappedName)) + ",\"data\":" + dataString
                + "}") + ");";

        Log.i(TAG, "loadingUrl:" + loadingUrl);

        if (loadingUrl != null && !loadingUrl.isEmpty()) {
            loadUrl(loadingUrl);
        }
    }

    /**
     * Hands the view groups for the mediaview to the media view manager.
     *
     * @param mediaViewGroup The viewgroup for the mediaview
     * @param parent     The parent viewgroup
     */
    public void setMediaViewGroup(ViewGroup mediaViewGroup, ViewGroup parent) {
        // Does nothing after clearBridge has nulled mediaViewManager; the other manager calls
        // below are skipped the same way.
        if (this.mediaViewManager != null) {
            this.mediaViewManager.initAvod(mediaViewGroup, this, parent);
        }
    }

    /**
     * Set the parent ViewGroup for all popup related to WebView.
     *
     * @param viewGroup Parent ViewGroup for popups
     */
    public void setPopupViewGroup(ViewGroup viewGroup) {
        if (this.popupManager != null) {
            this.popupManager.setPopupViewGroup(viewGroup);
        }
    }

    /**
     * Scale the media (e.g: video) based on the new webview scale properties
     *
     * @param newScale New Scale for media
     */
    public final void scaleMediaView(float newScale) {
        Log.w(TAG, "Webview Scale changed. New scale facetor is :" + newScale);
        if (this.mediaViewManager != null) {
            mediaViewManager.scaleMediaView(newScale);
        }
    }


    /**
     * ParentCallbackRunnable later sends this id to the parent's onCallback.
     */
    public void setUIdandParent(String uId, BridgeWebView parent) {
        this.viewUId = uId;
        this.parentView = parent;
    }

    /**
     * Get the unique id of the webview
     *
     * @return The unique id of the webview
     */
    public final String getViewUId() {
        return this.viewUId;
    }

    /**
     * Notify the media view manager of an orientation change of the App
     */
    public final void notifyOrientationChange() {
        if (this.mediaViewManager != null) {
            mediaViewManager.orientationChange();
        }
    }

    /**
     * Load a new URL in the webview
     *
     * @param urlString URL to load
     */
    @Override
    public void loadHyperlinkUrl(String urlString) {
        Log.v(TAG, "Webview loadHyperlinkUrl() called: " + urlString);
        if (urlString != null) {
            this.loadUrl(urlString);
        }
    }

    @Override
    public void onAppWakeUp() {
        onDispatchEvent(WAKE_UP_EVENT, new JSONObject());
    }

    /**
     * @return the waitForPortalAck
     */
    protected final boolean isWaitingForPortalAck() {
        Log.i(TAG, "Portal ACK.." + waitForPortalAck);
        return this.waitForPortalAck;
    }

    /**
     * @param waitForPortalAck the waitForPortalAck to set
     */
    protected final void setWaitForPortalACK(boolean waitForPortalAck) {
        this.waitForPortalAck = waitForPortalAck;
    }

    /**
     * Set the fullscreen mode for video playback.
     *
     * @param videoFullScreenOrientationMode Mode for video
     */
    public void setVideoFullScreenMode(
            VideoFullScreenOrientationMode videoFullScreenOrientationMode) {
        if (this.mediaViewManager != null)
            this.mediaViewManager
                    .setVideoFullScreenMode(videoFullScreenOrientationMode);
    }

    /**
     * Destroys the managers, then drops every reference, so later calls stop at the null checks.
     * IfApiBridge2.destroy is static and runs only while popupManager is set. An exception stops
     * the remaining steps and is only logged, so the later references stay set.
     */
    protected final void clearBridge() {
        try {
            if (this.mediaViewManager != null)
                this.mediaViewManager.destroy();

            if (this.popupManager != null)
                IfApiBridge2.destroy();
            if (this.webClient != null)
                this.webClient.clear();

            if (this.mediaHandler != null)
                this.mediaHandler.clear();

            if (this.lifecycleManager != null)
                this.lifecycleManager.onDestroy();

            this.chromeClient = null;
            this.webClient = null;

            this.jsBridge = null;
            this.mediaViewManager = null;
            this.popupManager = null;
            this.mediaHandler = null;
            this.lifecycleManager = null;

        } catch (Exception e) {
            Log.e(TAG,
                    "Error while clearing bridge. "
                            + e.getMessage());
        }
    }


    /**
     * Handles portal notifications: records the portal version or, on exit,
     * clears the WebView and its bridges.
     *
     * @param message      The notification message key.
     * @param messageValue The value associated with the message.
     */
    public final void handlePortalNotification(String message,
                                               String messageValue) {
        // Keys are compared case-insensitively, and message must not be null. Any other message is
        // ignored.
        if (message.equalsIgnoreCase(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_MESSAGE_VERSION.getKeyName())) {
            Log.i("PORTAL", "PORTAL_VERSION: value: " + messageValue);
            Log.setPortalVersion(messageValue);
        } else if (message.equalsIgnoreCase(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_MESSAGE_EXIT.getKeyName())) {
            Log.i("PORTAL", "PORTAL_EXIT: value: " + messageValue);
            final BridgeWebView webView = this;
            // WebView methods must run on the main thread, so the clearing is posted there. The
            // post runs only after this method returns, so on the main thread clearBridge below
            // finishes first.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {

                    webView.clearCache(true);

                    webView.clearHistory();
                }
            };
            mainHandler.post(myRunnable);

            clearBridge();
        }
    }

    protected final void setWebViewShouldHandleBack(boolean webViewShouldHandleBack) {
        this.webViewShouldHandleBack = webViewShouldHandleBack;
    }

    protected final void setWebViewShouldHandleForward(boolean webViewShouldHandleForward) {
        this.webViewShouldHandleForward = webViewShouldHandleForward;
    }
}
