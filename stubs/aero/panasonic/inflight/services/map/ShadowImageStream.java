package aero.panasonic.inflight.services.map;

import aero.panasonic.inflight.services.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native image stream library (libimagestream), which cannot be had: a Robolectric
 * shadow that supplies ImageStream's native methods (Robolectric instruments the shadowed class, so
 * its System.loadLibrary does nothing). joinImageStream receives the stream at the address and port
 * given (a multicast group is joined), one image a datagram: each is written to a file under the
 * app's cache directory and handed to ImageStream.imageReceived on the receiving thread, as the
 * native code does. It has no plan of the channels, so on a channel it receives nothing.
 */
@Implements(value = ImageStream.class, isInAndroidSdk = false)
public class ShadowImageStream {

    private static final String TAG = "ShadowImageStream";
    private static File directory;
    private static MulticastSocket socket;
    private static int images;

    @Implementation
    protected static void initImageStream() {
        directory = new File(RuntimeEnvironment.getApplication().getCacheDir(), "imagestream");
        directory.mkdirs();
    }

    @Implementation
    protected static synchronized void joinImageStream(String ipAddress, int port) {
        try {
            InetAddress address = InetAddress.getByName(ipAddress);
            final MulticastSocket stream = new MulticastSocket(new InetSocketAddress(address.isMulticastAddress() ? null : address, port));
            if (address.isMulticastAddress()) {
                stream.joinGroup(address);
            }
            socket = stream;
            Thread receiver = new Thread(() -> receive(stream), "imagestream");
            receiver.setDaemon(true);
            receiver.start();
        } catch (IOException e) {
            Log.e(TAG, "Cannot join " + ipAddress + ":" + port + ": " + e);
        }
    }

    private static void receive(MulticastSocket stream) {
        byte[] buffer = new byte[65507];
        while (!stream.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                stream.receive(packet);
                if (stream.isClosed()) {
                    break; // left while this datagram came in
                }
                File image = new File(directory, "image-" + nextImage());
                try (OutputStream out = new FileOutputStream(image)) {
                    out.write(packet.getData(), 0, packet.getLength());
                }
                ImageStream.imageReceived(image.getPath());
            } catch (IOException e) {
                if (!stream.isClosed()) {
                    Log.e(TAG, "Image stream: " + e);
                }
            }
        }
    }

    private static synchronized int nextImage() {
        return ++images;
    }

    @Implementation
    protected static synchronized void leaveImageStream() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    @Implementation
    protected static void joinImageStreamByChannel(int channel) {
        Log.w(TAG, "No stream for channel " + channel);
    }

    @Implementation
    protected static void leaveImageStreamByChannel() {
    }
}
