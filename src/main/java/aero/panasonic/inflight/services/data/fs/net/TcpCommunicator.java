/*
 * Runs on its own thread: run() connects to the file server host on port 6100 and passes each
 * UTF-8 line to EventSource.onMessage, which parses it later on the source's handler thread.
 * Another thread ends it with stop(), which sets the flag and closes the socket so a blocked
 * readLine fails. The flag then keeps listeners from hearing of a stop the caller asked for, and
 * at most one of onTcpStop or onTcpError is called per run.
 */
package aero.panasonic.inflight.services.data.fs.net;

import aero.panasonic.inflight.services.data.fs.event.EventSource;
import aero.panasonic.inflight.services.utils.HostNameManager;
import aero.panasonic.inflight.services.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The file server's event stream over TCP: one JSON event a line, handed to the event source, until
 * the server ends the stream (onTcpStop) or the connection fails (onTcpError).
 */
public class TcpCommunicator implements Runnable {

    private static final String TAG = TcpCommunicator.class.getSimpleName();
    public static final int PORT = 6100;

    public interface TcpListener {
        void onTcpError();

        void onTcpStop();
    }

    private final EventSource eventSource;
    private TcpListener listener;
    /**
     * Kept so that stop(), on another thread, can close the connection run() opened; volatile so
     * that thread sees it.
     */
    private volatile Socket socket;
    private volatile boolean stopped;

    public TcpCommunicator(EventSource eventSource) {
        this.eventSource = eventSource;
    }

    public void setTcpListener(TcpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Try-with-resources closes the socket on every way out, normal end of stream and errors
        // alike.
        try (Socket connection = new Socket(HostNameManager.getFileServerHostName(), PORT)) {
            socket = connection;
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            // The flag is checked before each read, so once stop() is seen no further line is
            // handed on.
            for (String line; !stopped && (line = in.readLine()) != null; ) {
                eventSource.onMessage(line);
            }
            // readLine returned null, meaning the server closed the stream itself.
            if (!stopped && listener != null) {
                listener.onTcpStop();
            }
        } catch (IOException e) {
            Log.w(TAG, "File server stream: " + e);
            // A failure caused by stop() closing the socket lands here too, and the flag keeps it
            // from being reported as an error.
            if (!stopped && listener != null) {
                listener.onTcpError();
            }
        }
    }

    public void stop() {
        stopped = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.exception(e);
        }
    }
}
