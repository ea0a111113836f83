/*
 * A WebView with JavaScript enabled, a user-agent suffix that carries the SDK and host app
 * versions, and a script-visible object named "BridgeInterface" through which page scripts call
 * into Java. Every constructor casts its context to Activity and then runs initialise. A popup
 * view can record a uid and a parent view, and clearBridge releases the clients and the bridge
 * when the view is torn down. The callback, event and gesture hooks only log or return false.
 */
package aero.panasonic.inflight.services.jsbridgeinterface;

import aero.panasonic.inflight.services.InFlight;
import aero.panasonic.inflight.services.utils.Log;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.json.JSONObject;

public class PacWebView extends WebView implements IJsCallbacks, GestureDetector.OnDoubleTapListener {

    private static final String TAG = "PacWebView";

    protected PacWebViewClient mWebViewClient;

    protected JsConsoleChromeClient mChromeClient;

    protected BridgeInterface mBridgeInterface;

    private String initialUrl = "";

    private String viewUid = null;
    private PacWebView parentView = null;
    private Activity activity;



    public PacWebView(Context context) {
        super(context);

        // A context that is not an Activity makes this cast throw ClassCastException before
        // initialise runs; the same holds in every constructor.
        activity = (Activity)context;
        initialise();
     }

    public PacWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        activity = (Activity)context;
        initialise();
    }

    public PacWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity)context;
        initialise();

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PacWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        activity = (Activity)context;
        initialise();
    }

    @Deprecated
    public PacWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);

        activity = (Activity)context;
        initialise();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initialise() {

        getSettings().setJavaScriptEnabled(true);

        try {


            // The SDK version loses everything up to and including its first dot, and all of its
            // letters; for example, "2.5.1b" becomes "5.1". A version with no dot is kept whole,
            // because indexOf gives -1 and the substring starts at 0.
            getSettings().setUserAgentString(
                    getSettings().getUserAgentString() + " InFlight/" + InFlight.getSDKVersion().substring(InFlight.getSDKVersion().indexOf(".", 0)+1).replaceAll("[a-zA-Z]*","").trim() +
                            " ShellApp/" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        }
        catch (Exception e)
        {
            // Any failure here, such as a package lookup error, leaves the default user agent, and
            // the rest of setup still runs.
            e.printStackTrace();
        }



        mChromeClient = new JsConsoleChromeClient();

        mWebViewClient = new PacWebViewClient(getContext());

        setWebChromeClient(mChromeClient);
        setWebViewClient(mWebViewClient);

        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);


        // The true flag also deletes disk cache files, so a new view does not start with cached
        // content from earlier pages.
        clearHistory();
        clearCache(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This static setting turns off remote debugging of web contents for every WebView in
            // the app on KitKat and later.
            WebView.setWebContentsDebuggingEnabled(false);
        }

        // Zero leaves the starting scale to WebView; combined with the wide viewport and overview
        // mode, this fits the page width to the view.
        setInitialScale(0);

        if (initialUrl != null && initialUrl.length() > 0) {
            loadUrl(initialUrl);
        }

        mBridgeInterface = new BridgeInterface(this);

        // Page scripts then call window.BridgeInterface.call with a JSON string. Methods marked
        // @JavascriptInterface run on a WebView background thread, not the UI thread.
        addJavascriptInterface(mBridgeInterface, "BridgeInterface");
    }

    public void reset() {
        clearHistory();
        clearCache(true);
    }

    @Override
    public void onCallback(String methodName, String eventObject) {
        Log.i(TAG, "onCallback received : " + methodName + " : " + eventObject);

    }

    @Override
    public void onDispatchEvent(String eventType, String evenData, JSONObject jsonObject) {
        Log.i(TAG, "onDispatchEvent received : " + eventType + " : " + evenData + " : " + jsonObject);

    }

    @Override
    public void onDispatchEvent(String eventType, JSONObject jsonObject) {
        Log.i(TAG, "onDispatchEvent received : " + eventType + " : " + jsonObject);

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void loadHyperlinkUrl(String url) {

    }

    /**
     * Used for popup views; views created directly keep a null uid and a null parent.
     */
    protected void setUIdandParent(String uid, PacWebView parent) {
        viewUid = uid;
        parentView = parent;
    }

    protected String getViewUId() {
        return  viewUid;
    }


    protected void close() {

    }

    protected PacWebView getWebViewParent() {
        return parentView;
    }


    /**
     * The client's timeout handler is cleared first so that no pending page timeout is delivered
     * to this view. Nulling the fields then drops this view's own references to the clients and
     * the bridge.
     */
    protected void clearBridge() {

        // Release the clients and the bridge interface held by this view
        try {
            if (mWebViewClient != null) {
                mWebViewClient.clear();
            }

            mChromeClient = null;
            mWebViewClient = null;
            mBridgeInterface = null;

        } catch (Exception e) {
            Log.e(TAG, "Error while clearing bridge. " + e.getMessage());
        }
    }

    @Override
    public void onAppWakeUp() {
    }
}
