package aero.panasonic.inflight.services.shellapp;

/**
 * Sends an empty callback with the view's unique id to its parent view.
 */
final class ParentCallbackRunnable implements Runnable {

  private BridgeWebView webView;

  ParentCallbackRunnable(BridgeWebView webView) {
    this.webView = webView;
  }

  @Override
  public final void run() {
    // Does nothing without a parent. Otherwise the parent receives this view's id as the callback
    // id, with empty data.
    if (this.webView.parentView != null)
      this.webView.parentView.onCallback(this.webView.viewUId, "");
  }
}
