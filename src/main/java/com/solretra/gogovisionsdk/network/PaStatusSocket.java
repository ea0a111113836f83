/*
 * Keeps one process-wide WebSocket to the onboard PA status endpoint, turns its JSON text messages
 * into a PA on/off state and listener calls, and reconnects after drops. connect() creates, reuses
 * or recreates the socket, while disconnect() stops reconnecting and either closes an open socket
 * or marks a still-connecting one to be closed once onConnected fires. The inner PaSocketListener
 * is called on the socket library's threads and hands every listener notification to the main
 * thread through mainHandler. currentState is static and readable through getState(). After a
 * disconnect or error a reconnect is queued on reconnectHandler for 10 seconds later, unless
 * disconnect() has cleared shouldReconnect.
 */
package com.solretra.gogovisionsdk.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.solretra.gogovisionsdk.constants.InfoCode;
import com.solretra.gogovisionsdk.events.GGVPAEvent.GGVPAState;
import com.solretra.gogovisionsdk.events.GGVPAEvent.OnPAOverrideUpdate;
import com.solretra.gogovisionsdk.events.GGVPAEvent.PAConnectionListener;
import com.solretra.gogovisionsdk.logging.internal.AspLogger;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PaStatusSocket: Class
 * <p>
 * PA Status connection and listener manager.
 */
@SuppressWarnings("WeakerAccess")
public class PaStatusSocket
{
    // Tag for logging.
    private final static String logTag = "a";

    // Singleton instance.
    private final static PaStatusSocket INSTANCE = new PaStatusSocket();

    // Return a singleton instance.
    public static PaStatusSocket getInstance()
    {
        // The instance is created eagerly during class initialization and the constructor is
        // private, so every caller shares the same socket, flags and listener lists.
        return INSTANCE;
    }


    /**
     * Null until the first connect(); replaced by recreate() on each reconnect, so other code must
     * not hold on to an older reference.
     */
    WebSocket socket;

    /**
     * Created without a looper argument, so it binds to the looper of the thread that initializes
     * the class; it only carries delayed reconnect runnables, which is why clearing all its
     * callbacks cancels any pending reconnect.
     */
    private final Handler reconnectHandler = new Handler();
    /**
     * Set true by connect() and false by disconnect(); the disconnect and error callbacks check it
     * before queuing a reconnect.
     */
    private boolean shouldReconnect = true;

    /**
     * Both lists are plain ArrayLists, so adding the same listener twice makes it fire twice; they
     * are iterated on the main thread.
     */
    private final List<OnPAOverrideUpdate> overrideListeners = new ArrayList<>();
    private final List<PAConnectionListener> connectionListeners = new ArrayList<>();


    /**
     * Mirrors the last value given to notifyConnectionState, letting addConnectionListener replay
     * "connected" to a late subscriber.
     */
    private volatile boolean connected = false;
    /**
     * Set when disconnect() arrives while the socket is still CONNECTING, because a close cannot
     * be sent yet; onConnected reads it and closes instead of announcing the connection.
     */
    private volatile boolean disconnectPending = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts as PA_UNAVAILABLE and changes only when a PAStatus message carries PA_ON or PA_OFF.
     */
    private volatile static GGVPAState currentState = GGVPAState.PA_UNAVAILABLE;
    /**
     * Zero means no PA_ON has been seen since the last PA_OFF, so PA_OFF is logged without a duration.
     */
    private static long paOnTime = 0;

    private PaStatusSocket(){}



    /**
     * Cancels queued reconnects and resets the flags, then takes one of three paths: no socket yet
     * builds one, an open socket just re-announces "connected", and a closed socket that is not
     * mid-connect is recreated; one that is already CONNECTING is left to finish.
     */
    public final void connect() {
        reconnectHandler.removeCallbacksAndMessages(null);
        shouldReconnect = true;
        connected = false;
        disconnectPending = false;

        try {
            if (socket == null) {
                // Ten-second connection timeout and a ping every 5 seconds; connectAsynchronously
                // returns at once and the outcome arrives through PaSocketListener.
                socket = new WebSocketFactory().setConnectionTimeout(10000)
                        .createSocket("http://video.onboard.example/ws?asp_PAStatus")
                        .addListener(new PaSocketListener())
                        .setPingInterval(5 * 1000).connectAsynchronously();
            } else {
                if (socket.isOpen()) {
                    notifyConnectionState(true);
                } else if (socket.getState() != WebSocketState.CONNECTING) {
                    // recreate() builds a new socket with the old one's URL, settings and
                    // listeners, as a closed WebSocket cannot be reopened.
                    socket = socket.recreate().connectAsynchronously();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the instance, like the block in onConnected, so setting disconnectPending
     * and finishing a connection cannot interleave.
     */
    public final synchronized void disconnect() {
        shouldReconnect = false;
        if (socket != null) {
            if (socket.isOpen()) {
                socket.disconnect();
            } else if (socket.getState() == WebSocketState.CONNECTING) {
                // onConnected will see this flag and close the socket as soon as the handshake
                // completes.
                disconnectPending = true;
            }
        }
        // Also drops a reconnect that was queued before this call and would otherwise reopen the
        // socket.
        reconnectHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Static, so callers can read the last PA state without obtaining the instance.
     */
    public static GGVPAState getState(){
        return currentState;
    }


    public final void addOverrideUpdateListener(OnPAOverrideUpdate listener) {
        overrideListeners.add(listener);
    }

    /**
     * A listener added while already connected gets an immediate "true", posted to the main thread
     * so it never runs inside this call, and then receives later changes like the others.
     */
    public final void addConnectionListener(final PAConnectionListener listener) {
        if (connected) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onServiceConnection(true);
                }
            });
        }
        connectionListeners.add(listener);
    }

    public final void removeOverrideUpdateListener(OnPAOverrideUpdate listener) {
        overrideListeners.remove(listener);
    }

    public final void removeConnectionListener(PAConnectionListener listener) {
        connectionListeners.remove(listener);
    }



    /**
     * The flag changes at once on the calling thread, but listeners are told later on the main
     * thread.
     */
    private void notifyConnectionState(final boolean isConnected) {
        connected = isConnected;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PAConnectionListener l : connectionListeners) {
                    l.onServiceConnection(isConnected);
                }
            }
        });
    }


    /**
     * Its callbacks run on the socket library's threads, so each one either posts work to
     * mainHandler or takes the outer instance's lock.
     */
    private final class PaSocketListener extends WebSocketAdapter
    {
        @Override
        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
            Log.d(logTag, "WebSocket connected");
            // Pairs with synchronized disconnect(): a disconnect requested during the handshake is
            // honoured here instead of reporting a connection.
            synchronized (PaStatusSocket.this) {
                if (disconnectPending) {
                    socket.disconnect();
                } else {
                    notifyConnectionState(true);
                }
            }
        }

        @Override
        public final void onTextMessage( WebSocket websocket, final String message )
        {
            Log.d( logTag, "Text message received: " + message );

            // Send to the main thread
            mainHandler.post(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // Parsing runs on the main thread inside the posted runnable, so
                                // state changes and listener calls share one thread with
                                // notifyConnectionState's deliveries.
                                JSONObject paStatus = new JSONObject( message );
                                // optString returns an empty string for a missing key, so a
                                // message without eventId, or with any other eventId, changes
                                // nothing.
                                String eventId = paStatus.optString( "eventId" );

                                if( TextUtils.equals( eventId, "PAStatus" ) )
                                {
                                    // Reuses the same variable for the value; any eventValue other
                                    // than PA_ON or PA_OFF is ignored.
                                    eventId = paStatus.optString( "eventValue" );

                                    if( TextUtils.equals( eventId, "PA_ON" ) )
                                    {
                                        currentState = GGVPAState.PA_ON;
                                        // Stored so the next PA_OFF can log a duration: PA_ON at
                                        // 1000 ms and PA_OFF at 4500 ms log "PA Off, duration:
                                        // 3500".
                                        paOnTime = System.currentTimeMillis();
                                        AspLogger.getInstance().sendLogWithoutQos("INFO", InfoCode.GENERIC_INFO_MESSAGE.getCode(), 0, "NA", "PA On.");
                                        for( OnPAOverrideUpdate override : overrideListeners )
                                            override.onPAOverrideOn(); // Notify the clients.
                                    }
                                    else if( TextUtils.equals( eventId, "PA_OFF" ) )
                                    {
                                        currentState = GGVPAState.PA_OFF;
                                        // A PA_OFF with no PA_ON since the previous one logs
                                        // without a duration; after a duration is logged the
                                        // timestamp is reset to zero.
                                        if(paOnTime == 0) {
                                            AspLogger.getInstance().sendLogWithoutQos("INFO", InfoCode.GENERIC_INFO_MESSAGE.getCode(), 0, "NA", "PA Off.");

                                        }else{
                                            AspLogger.getInstance().sendLogWithoutQos("INFO", InfoCode.GENERIC_INFO_MESSAGE.getCode(), 0, "NA", "PA Off, duration: "+(System.currentTimeMillis() - paOnTime));
                                            paOnTime = 0;

                                        }
                                        for( OnPAOverrideUpdate override : overrideListeners )
                                            override.onPAOverrideOff(); // Notify the clients.
                                    }
                                }
                            }
                            catch( JSONException e )
                            {
                                // Malformed JSON is only logged locally; state and listeners stay
                                // unchanged.
                                Log.e( logTag, "JSONException: " + message );
                            }
                            catch (NullPointerException e){
                                // Any NullPointerException from this block, including one thrown
                                // by a listener, is sent as an info log instead of reaching the
                                // main thread.
                                AspLogger.getInstance().sendLogWithoutQos("INFO", InfoCode.GENERIC_INFO_MESSAGE.getCode(), 0, "NA", "NPE on PA: " + e.toString());
                            }
                        }
                    } );
        }


        @Override
        public final void onDisconnected(WebSocket websocket,
                                         WebSocketFrame serverCloseFrame,
                                         WebSocketFrame clientCloseFrame,
                                         boolean closedByServer) {
            Log.e(logTag, "onDisconnected");
            // Listeners learn of the drop on the main thread before any reconnect is attempted.
            notifyConnectionState(false);
            // Runnables posted to a Handler carry a what of zero, so hasMessages(0) finds an
            // already queued reconnect and keeps a disconnect plus an error from scheduling two.
            if (!reconnectHandler.hasMessages(0) && shouldReconnect) {
                reconnectHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(logTag, "Reconnecting");
                        try {
                            // Swaps in a recreated socket that keeps this listener, so its next
                            // disconnect or error queues another attempt while shouldReconnect
                            // stays true.
                            socket = socket.recreate().connectAsynchronously();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, 10000L);
            }
        }

        @Override
        public void onError(WebSocket websocket, WebSocketException cause) {
            Log.e(logTag, "onError: " + cause.getMessage());
            // Same handling as onDisconnected: report "not connected", then queue a single
            // reconnect for 10 seconds later.
            notifyConnectionState(false);
            if (!reconnectHandler.hasMessages(0) && shouldReconnect) {
                reconnectHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(logTag, "Reconnecting");
                        try {
                            socket = socket.recreate().connectAsynchronously();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, 10000L);
            }
        }
    }
}
