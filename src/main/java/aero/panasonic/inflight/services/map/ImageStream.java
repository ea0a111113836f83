/*
 * Keeps one shared ImageStream that switches between two mutually exclusive native image sources,
 * an address and port stream and a numbered channel, and passes each received image filename to a
 * single registered listener. Turning either source on first turns the other off.
 */
package aero.panasonic.inflight.services.map;

public class ImageStream {

    private static ImageStream instance;

    private ImageStreamListener imageListener;

    private boolean streamEnabled;

    private boolean channelEnabled;

    public interface ImageStreamListener {
        void onImageReceived(String filename);
    }

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * building an instance.
     */
    public static ImageStream getInstance() {
        if (instance == null) {
            synchronized (ImageStream.class) {
                if (instance == null) {
                    instance = new ImageStream();
                }
            }
        }
        return instance;
    }

    private ImageStream() {
        initImageStream();
    }

    public void setImageListener(ImageStreamListener imgListener) {
        imageListener = imgListener;
    }

    /**
     * A call that repeats the stored state does nothing, so calling enableStream(true, ...) twice
     * joins only once, and the second address and port are ignored.
     */
    public void enableStream(boolean enable,String ipAddress, int port) {
        if (streamEnabled != enable) {
            streamEnabled = enable;

            if (streamEnabled) {
                enableChannel(false, 0);
                joinImageStream(ipAddress, port);
            } else {
                leaveImageStream();
            }
        }
    }

    /**
     * Turning the channel on sends enableStream(false, "", 0), which leaves the address stream
     * only if it was on.
     */
    public void enableChannel(boolean enable, int channel) {
        if (channelEnabled != enable) {
            channelEnabled = enable;

            if (channelEnabled) {
                enableStream(false,"",0);
                joinImageStreamByChannel(channel);
            } else {
                leaveImageStreamByChannel();
            }
        }
    }

    /**
     * Drops the event when no listener is set or the filename is null, and creates the instance if
     * none exists yet.
     */
    public static void imageReceived(String filename) {
        ImageStream instance = getInstance();
        if ((instance.imageListener != null) && (filename != null)) {
            instance.imageListener.onImageReceived(filename);
        }
    }

    public static native void initImageStream();

    public static native void joinImageStream(String ipAddress, int port);

    public static native void leaveImageStream();

    public static native void joinImageStreamByChannel(int channel);

    public static native void leaveImageStreamByChannel();

    static {
        // Runs at class initialisation, so the library is loaded before the constructor's
        // initImageStream call or any other native method.
        System.loadLibrary("imagestream");
    }
}
