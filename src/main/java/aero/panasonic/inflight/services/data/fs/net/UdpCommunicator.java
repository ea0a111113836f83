package aero.panasonic.inflight.services.data.fs.net;

import aero.panasonic.inflight.services.data.fs.event.EventSource;
import aero.panasonic.inflight.services.utils.HostNameManager;
import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * The file server's events over UDP: an empty datagram to the file server subscribes, and each
 * datagram it sends back is one JSON event for the event source. A subscription that brings nothing
 * for a minute ends (onUdpStopped), so that a new one follows; a socket error is onUdpError.
 */
public class UdpCommunicator implements Runnable {

    private static final String TAG = UdpCommunicator.class.getSimpleName();
    public static final int PORT = 6101;
    private static final int SUBSCRIPTION_MILLIS = 60000;

    public interface UdpListener {
        void onUdpError();

        void onUdpStopped();
    }

    private final EventSource eventSource;
    private UdpListener listener;
    private volatile DatagramSocket socket;
    private volatile boolean stopped;

    public UdpCommunicator(Context context, EventSource eventSource) {
        this.eventSource = eventSource;
    }

    public void setUdpListener(UdpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try (DatagramSocket datagrams = new DatagramSocket()) {
            socket = datagrams;
            datagrams.setSoTimeout(SUBSCRIPTION_MILLIS);
            datagrams.send(new DatagramPacket(new byte[0], 0, InetAddress.getByName(HostNameManager.getFileServerHostName()), PORT));
            byte[] buffer = new byte[65507];
            while (!stopped) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                datagrams.receive(packet);
                eventSource.onMessage(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            }
        } catch (SocketTimeoutException e) {
            if (!stopped && listener != null) {
                listener.onUdpStopped();
            }
        } catch (IOException e) {
            Log.w(TAG, "File server datagrams: " + e);
            if (!stopped && listener != null) {
                listener.onUdpError();
            }
        }
    }

    public void stop() {
        stopped = true;
        if (socket != null) {
            socket.close();
        }
    }
}
