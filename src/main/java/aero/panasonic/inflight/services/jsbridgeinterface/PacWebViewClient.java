/*
 * Logs page loads and watches for pages that neither finish nor fail quickly. onPageStarted posts
 * a delayed timeout message and onPageFinished cancels it, so only a load still running after ten
 * seconds reaches the handler, which logs it. Link navigation stays inside the same WebView. After
 * clear runs, the start and finish hooks skip timeout handling.
 */
package aero.panasonic.inflight.services.jsbridgeinterface;

import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A web view client that logs when a page does not finish loading in time */
public class PacWebViewClient extends WebViewClient {

    private static String TAG = "PacWebViewClient";

    private long lastErrorTime = 0;

    private String currentUrl = "";

    /**
     * The handler binds to the Looper of the thread that builds the client, which for a view built
     * on the UI thread is the main looper.
     */
    private PageTimeoutHandler timeoutHandler = new PageTimeoutHandler();
    private Context mContext;
    public PacWebViewClient(Context context) {
        super();

        mContext = context;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        Log.i(TAG, "onPageStarted() :  " + url);

        currentUrl = url;

        if (timeoutHandler != null) {
            // Each start queues another message without removing earlier ones. A redirect that
            // fires two starts and then one finish still cancels both, because removeMessages
            // drops every pending message with this code.
            timeoutHandler.sendEmptyMessageDelayed(PageTimeoutHandler.NO_RESPONSE, 10000L);
        }

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        Log.i(TAG, "onPageFinished() :  " + url);

        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(PageTimeoutHandler.NO_RESPONSE);
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        lastErrorTime = System.currentTimeMillis();
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Loading the URL into the same view and returning true keeps navigation inside this
        // WebView instead of handing the link to another app.
        view.loadUrl(url);

        return true;
    }


    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
    }

    protected void clear() {

        try {

            if (timeoutHandler != null) {
                // A null token removes every pending message and callback, including any queued
                // timeout.
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while clearing WebviewClient. " + e.getMessage());
        }
    }


    final class PageTimeoutHandler extends Handler {
        private PageTimeoutHandler() {
            super();
        }

        private final static int NO_RESPONSE = 0x1;

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {
                case NO_RESPONSE:
                    Log.i(TAG, "We did not received an error or finish within 10 seconds of page started, going to " +
                            "simulate an error");
                    break;
                // Only NO_RESPONSE is ever posted by this class, so other codes are just logged.
                default:
                    Log.w(TAG, "Warning received unrecognised message, " + message.what);
                    break;
            }
        }
    }
}
