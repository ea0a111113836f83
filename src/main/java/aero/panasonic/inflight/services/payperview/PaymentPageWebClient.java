/*
 * Web client for the payment page that times each page load against a 10-second timer, records
 * when a load error last occurred and keeps every navigation inside the same WebView.
 * onPageStarted queues a delayed message on the inner handler and onPageFinished removes it. The
 * handler therefore only receives that message for a load that has not finished within 10 seconds
 * of starting, and then it only logs. clear cancels all pending messages and drops the handler,
 * after which page events no longer start or stop the timer.
 */
package aero.panasonic.inflight.services.payperview;

import aero.panasonic.inflight.services.jsbridgeinterface.PacWebViewClient;
import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

/**
 * Implementation of Android's WebViewClient for use in {@link PaymentWebView}.
 * Tracks page load errors and page load timeouts.
 */
class PaymentPageWebClient extends PacWebViewClient {
    private static String TAG = "iF";
    private Context mContext;

    /**
     * Milliseconds since the epoch of the latest onReceivedError; stays 0 until one occurs.
     */
    private long lastErrorTime = 0;

    private String currentUrl = "";

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this client; clear sets it to null.
     */
    private PageTimeoutHandler timeoutHandler2 = new PageTimeoutHandler();

    public PaymentPageWebClient(Context context) {
        super(context);
        mContext = context;

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.i(TAG, "onPageStarted() :  " + url);
        currentUrl = url;

        if (timeoutHandler2 != null) {
            // Each start queues another message; removeMessages in onPageFinished removes every
            // pending one with this what, so overlapping starts share a single cancel.
            timeoutHandler2.sendEmptyMessageDelayed(PageTimeoutHandler.EXPECTED_PAGE_FINISHED, 10000);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i(TAG, "onPageFinished() :  " + url);
        if (timeoutHandler2 != null) {
            timeoutHandler2.removeMessages(PageTimeoutHandler.EXPECTED_PAGE_FINISHED);
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        lastErrorTime = System.currentTimeMillis();
        Log.i(TAG, "onReceivedError() :  " + failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loading the URL in this view keeps the system from handing the link
        // to anything else.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    protected void clear() {
        try {
            if (timeoutHandler2 != null) {
                timeoutHandler2.removeCallbacksAndMessages(null);
                timeoutHandler2 = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while clearing WebviewClient. " + e.getMessage());
        }
    }

    final class PageTimeoutHandler extends Handler {
        static final int EXPECTED_PAGE_FINISHED = 0x01;
        private PaymentPageWebClient owner;

        PageTimeoutHandler() {
            owner = PaymentPageWebClient.this;
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what != EXPECTED_PAGE_FINISHED) {
                Log.w(TAG, "Warning received unrecognised message, " + msg.what);
                return;
            }

            Log.i(TAG, "We did not received an error or finish within 10 seconds of page started, "
                    + "going to simulate an error");
        }
    }
}
