/*
 * Turns WebView page callbacks into portal loading events (started, complete, error), each
 * broadcast through ShellAppEventSender with the page URL in a Bundle. Starting a page arms a
 * delayed message on the inner Handler; if no finish removes it, a loading error is broadcast for
 * the last started URL. A shared error timestamp suppresses a completion event that arrives within
 * 300 ms of an error. After clear(), no timeout is armed any more.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.InFlightIntentExtras;
import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PortalWebViewClient extends WebViewClient {

	private static String TAG = "\u0559";

	private Context mContext;
	private long lastErrorTime = 0;
	/**
	 * Holds the URL from the latest onPageStarted, so the timeout handler can name the page that
	 * stalled.
	 */
	private String currentUrl = "";
	/**
	 * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * that builds this client.
	 */
	private PortalTimeoutHandler timeoutHandler = new PortalTimeoutHandler();

	public PortalWebViewClient(Context context) {
		super();
		this.mContext=context;
	}

	// Reports a loading error when a started page neither finishes nor fails in time.
	final class PortalTimeoutHandler extends Handler {
		private PortalWebViewClient owner;
		private PortalTimeoutHandler() {
			owner=PortalWebViewClient.this;
		}

		@Override
		public final void handleMessage(Message m) {
			super.handleMessage(m);
			// Message code 1 is the only one posted by this client.
			if(m.what == 1) {
				Log.i(TAG,"We did not received an error or finish within 10 seconds of page started, going to simulate an error");
				Bundle data = new Bundle();
				data.putString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_URL.getKeyName(), owner.currentUrl);
				ShellAppEventSender.broadcastEvent(ShellAppV1Events.PORTAL_LOADING_ERROR.name(), data, owner.mContext);
			} else 	Log.w(TAG,"Warning received unrecognised message, "+m.what);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.i(TAG, "onPageStarted() :  "+url);
		currentUrl=url;
		// Message 1 fires after 10 seconds unless onPageFinished removes it first. Earlier pending
		// messages are removed here first, and onReceivedError does not cancel it.
		if(timeoutHandler!=null) {
			timeoutHandler.removeMessages(1);
			timeoutHandler.sendEmptyMessageDelayed(1, 10000);
		}
		Bundle data = new Bundle();
		data.putString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_URL.getKeyName(), url);
		ShellAppEventSender.broadcastEvent(ShellAppV1Events.PORTAL_LOADING_STARTED.name(), data, mContext);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Skip the completion event when an error was reported just before.
		if(lastErrorTime < (System.currentTimeMillis()-300)){
			// This client must be attached to a BridgeWebView, since the cast throws for any other
			// WebView.
			BridgeWebView v = (BridgeWebView) view;
			if(v!=null){
				Log.i(TAG,"Portal ACK.."+v.isWaitingForPortalAck());
				// While the view still waits for a portal acknowledgement, no completion event is
				// sent from here.
				if (!v.isWaitingForPortalAck()) {
					Log.i(TAG, "onPageFinished() :  "+url);
					Bundle data = new Bundle();
					data.putString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_URL.getKeyName(), url);
					ShellAppEventSender.broadcastEvent(ShellAppV1Events.PORTAL_LOADING_COMPLETE.name(), data, mContext);
				}
			}

		}
		// The timeout is cancelled even when the completion event was suppressed.
		if (timeoutHandler != null)
			timeoutHandler.removeMessages(1);
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String url) {
		super.onReceivedError(view, errorCode, description, url);
		// onPageFinished reads this to open its 300 ms suppression window.
		lastErrorTime=System.currentTimeMillis();
		Bundle data = new Bundle();
		data.putString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_URL.getKeyName(), url);
		ShellAppEventSender.broadcastEvent(ShellAppV1Events.PORTAL_LOADING_ERROR.name(), data, mContext);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true after loading the URL itself keeps every navigation inside this WebView.
		return true;
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		Log.i(TAG, "Webview scale changed from " + oldScale + " to " + newScale);
		BridgeWebView v = (BridgeWebView) view;
		if (v!=null){
			v.scaleMediaView(newScale);
		}
		super.onScaleChanged(view, oldScale, newScale);
	}

	protected final void clear() {
		try {
			if(timeoutHandler!=null){
				timeoutHandler.removeCallbacksAndMessages(null);
				// Once this is null, the null checks in onPageStarted and onPageFinished skip all
				// timeout handling.
				timeoutHandler=null;
			}
		} catch (Exception e) {
			Log.e(TAG, "Error while clearing WebviewClient. "+e.getMessage());
		}
	}

}
