package aero.panasonic.inflight.services.mediaplayer;

/**
 * Deferred call that runs AvodOverlayListener.cache.get with the key and listener captured at
 * construction.
 */
final class AvodOverlayListener$5 implements Runnable {

    private String key;
    private WidgetImageListener listener;
    AvodOverlayListener$5(final String key, final WidgetImageListener listener) {
        this.key = key;
        this.listener = listener;
    }

    public void run() {
        AvodOverlayListener.cache.get(key, listener);
    }
}
