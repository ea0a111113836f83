package aero.panasonic.inflight.services.shellapp;

/** The IfApi calls of the portal page: its event and feature support, and popups over it. */
interface IIfApi {

    boolean hasEventSupport(String eventName);

    boolean hasFeatureSupport(String featureName);

    String openPopup(String url, int width, int height, int x, int y, String uid, BridgeWebView webView);

    String openPopup(String url, int width, int height, String uid, BridgeWebView webView);

    String openPopup(String url, String uid, BridgeWebView webView);

    void closePopup(BridgeWebView webView);

    void reset();
}
