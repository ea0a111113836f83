/*
 * Runnable that reads the static WidgetFactory.imageLoader when run, not when built, and requests
 * one URL for the given listener.
 */
package aero.panasonic.inflight.services.shellapp;

final class ImageLoadTask implements Runnable {
    private String imageUrl;
    private WidgetImageListener listener;

    ImageLoadTask(String url, WidgetImageListener imageListener) {
        imageUrl = url;
        listener = imageListener;
    }

    @Override
    public final void run() {
        WidgetFactory.imageLoader.get(imageUrl, listener);
    }
}
