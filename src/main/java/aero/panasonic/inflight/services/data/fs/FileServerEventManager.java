/*
 * Keeps a UDP and a TCP communicator running on a three-thread pool, both feeding one EventSource
 * that reports back to this manager. The constructor posts the EventSource creation and then both
 * communicator starts to the Handler's queue; all three use zero delay, so they run in the order
 * posted, and the EventSource exists before either communicator is built. Communicator errors
 * schedule a restart after 15 seconds, up to 30 times per protocol, while stops restart at once.
 * Received events are classified by name and handed to one of the settable listeners. stop()
 * cancels pending work and shuts everything down.
 */
package aero.panasonic.inflight.services.data.fs;

import aero.panasonic.inflight.services.data.callbackmanager.ConnectingGateCallbackManager;
import aero.panasonic.inflight.services.data.callbackmanager.ExConnectCallbackManager;
import aero.panasonic.inflight.services.data.callbackmanager.FlightDataCallbackManager;
import aero.panasonic.inflight.services.data.fs.event.Event;
import aero.panasonic.inflight.services.data.fs.event.EventSource;
import aero.panasonic.inflight.services.data.fs.net.TcpCommunicator;
import aero.panasonic.inflight.services.data.fs.net.UdpCommunicator;
import aero.panasonic.inflight.services.data.listener.EventListener;
import aero.panasonic.inflight.services.ifeservice.EventType;
import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p/>
 * Starts and restarts the UDP and TCP communicators that feed the event source,
 * and dispatches received file server events to the registered listeners.
 * <p/>
 */
public class FileServerEventManager implements EventSource.EventListener,
        TcpCommunicator.TcpListener, UdpCommunicator.UdpListener {

    private static final String TAG = FileServerEventManager.class.getSimpleName();

    /**
     * Count the errors per protocol that led to a delayed restart; nothing in this class resets
     * them.
     */
    private int udpErrorCount;
    private int tcpErrorCount;

    /**
     * Cleared by stop() so that stop callbacks raised during shutdown do not schedule new
     * communicators.
     */
    private boolean running;

    private TcpCommunicator tcpCommunicator;
    private UdpCommunicator udpCommunicator;
    EventSource eventSource;

    private EventListener connectingGateListener;
    private EventListener exConnectListener;
    private EventListener systemEventListener;
    private EventListener pacInternalListener;

    private Handler handler;
    private Context mContext;

    ExecutorService executor;

    public FileServerEventManager(Context context) {
        mContext = context;
        // Binds to the Looper of the constructing thread, so every posted creation runs on that
        // thread.
        handler = new Handler();
        executor = Executors.newFixedThreadPool(3);
        handler.postDelayed(() -> eventSource = new EventSource(this), 0);
        initUdpCommunicator(0);
        initTcpCommunicator(0);
        running = true;
    }

    /**
     * Posts creation of a new UdpCommunicator after the given delay and runs it on the executor;
     * does nothing once stop() has set the handler to null.
     */
    private void initUdpCommunicator(long delayMillis) {
        Log.v(TAG, "initUdpCommunicator()");
        if (handler != null) {
            handler.postDelayed(() -> {
                udpCommunicator = new UdpCommunicator(mContext, eventSource);
                udpCommunicator.setUdpListener(FileServerEventManager.this);
                executor.execute(udpCommunicator);
            }, delayMillis);
        }
    }

    /**
     * Posts creation of a new TcpCommunicator after the given delay and runs it on the executor;
     * does nothing once stop() has set the handler to null.
     */
    private void initTcpCommunicator(long delayMillis) {
        Log.v(TAG, "initTcpCommunicator()");
        if (handler != null) {
            handler.postDelayed(() -> {
                tcpCommunicator = new TcpCommunicator(eventSource);
                tcpCommunicator.setTcpListener(FileServerEventManager.this);
                executor.execute(tcpCommunicator);
            }, delayMillis);
        }
    }

    /************************************************
     * EventSource.EventListener implementation.
     ***********************************************/

    @Override
    public void onEventSourceError(EventSource.EventSourceError error) {

    }

    /**
     * Replaces the event source on the Handler thread while the manager is running; after stop()
     * the running flag blocks the replacement.
     */
    @Override
    public void onEventSourceStop() {
        if (running) {
            if (handler != null) {
                handler.postDelayed(() -> eventSource = new EventSource(this), 0);
            }
        }
    }

    /************************************************
     * UdpCommunicator.UdpListener implementation.
     ***********************************************/

    @Override
    public void onUdpError() {
        if(udpCommunicator != null) {
            udpCommunicator.stop();
        }
        // The post-increment compares the old count, so counts 0 to 29 pass: 30 delayed restarts
        // in total, and the 31st error leaves UDP stopped.
        if(running && udpErrorCount++<30) {
            //re-initialize after 15 seconds if it still running.
            initUdpCommunicator(15000);
        }
    }

    /**
     * A plain stop restarts immediately and is not limited by the error count.
     */
    @Override
    public void onUdpStopped() {
        if(udpCommunicator != null) {
            udpCommunicator.stop();
        }
        if(running) {
            initUdpCommunicator(0);
        }
    }

    /************************************************
     * TcpCommunicator.TcpListener implementation.
     ***********************************************/

    @Override
    public void onTcpError() {
        if(tcpCommunicator != null) {
            tcpCommunicator.stop();
        }
        // Same limit as UDP: restarts happen for counts 0 to 29, so TCP gets 30 delayed restarts.
        if(running && tcpErrorCount++<30) {
            //re-initialize after 15 seconds if it still running.
            initTcpCommunicator(15000);
        }
    }

    /**
     * A plain stop restarts immediately and is not limited by the error count.
     */
    @Override
    public void onTcpStop() {
        if(tcpCommunicator != null) {
            tcpCommunicator.stop();
        }
        if(running) {
            initTcpCommunicator(0);
        }
    }

    @Override
    public void onEventReceived(Event event) {
        EventType eventType;
        String currentEventName = event.getEventName();

        // Checks run in this order and the first match wins, so a name found in several tables
        // gets the earliest type.
        if (FlightDataCallbackManager.FLIGHT_DATA_EVENTS_MAP.containsKey(currentEventName)) {
            /* Flight data event */
            eventType = EventType.FLIGHT_DATA;
        } else if (ConnectingGateCallbackManager.CONNECTING_GATE_EVENTS.contains(currentEventName)) {
            /* Connecting Gate event */
            eventType = EventType.CG_UPDATE;
        } else if (ExConnectCallbackManager.EX_CONNECT_EVENTS.containsKey(currentEventName)) {
            /* Ex Connect event */
            eventType = EventType.EX_CONNECT;
        } else if (TextUtils.equals("core.service_control.service_change", currentEventName)) {
            eventType = EventType.SYSTEM_SERVICE;
        } else if (TextUtils.equals("core.logging.set", currentEventName)) {
            /* PAC Internal tool event */
            eventType = EventType.PAC_INTERNAL;
        } else {
            eventType = EventType.UNKNOWN;
        }

        switch (eventType) {

            // Flight data names are matched here but passed to no listener.
            case FLIGHT_DATA:
                break;

            case CG_UPDATE:
                if (connectingGateListener != null) {
                    connectingGateListener.onEventUpdate(event);
                }
                break;

            case EX_CONNECT:
                if (exConnectListener != null) {
                    exConnectListener.onEventUpdate(event);
                }
                break;

            case SYSTEM_SERVICE:
                triggerSystemServiceEvent(event);
                break;

            case PAC_INTERNAL:
                triggerPacInternalEvent(event);
                break;

            default:
                break;
        }
    }

    /**
     * Despite its name, stores the listener that receives connecting gate events.
     */
    public void setConnectingGateCallbackManager(EventListener listener) {
        this.connectingGateListener = listener;
    }

    public void setExConnectListener(EventListener listener) {
        this.exConnectListener = listener;
    }

    public void setSystemEventListener(EventListener listener) {
        this.systemEventListener = listener;
    }

    /**
     * Hands the event to the system listener if one is set; otherwise the event is dropped.
     */
    public void triggerSystemServiceEvent(Event event) {
        if (systemEventListener != null) {
            systemEventListener.onEventUpdate(event);
        }
    }

    public void setPacInternalListener(EventListener listener) {
        this.pacInternalListener = listener;
    }

    /**
     * Hands the event to the PAC internal listener if one is set; otherwise the event is dropped.
     */
    public void triggerPacInternalEvent(Event event) {
        if (pacInternalListener != null) {
            pacInternalListener.onEventUpdate(event);
        }
    }

    public void stop() {
        if (handler != null) {
            // Removes any pending creation or delayed restart before the components are stopped.
            handler.removeCallbacksAndMessages(null);
        }
        // A null handler makes both init methods and onEventSourceStop skip posting, even if a
        // callback arrives late.
        handler=null;
        running = false;
        if(eventSource != null) {
            eventSource.stop();
        }
        if(udpCommunicator != null) {
            udpCommunicator.stop();
        }
        if(tcpCommunicator != null) {
            tcpCommunicator.stop();
        }

        eventSource = null;
        udpCommunicator = null;
        tcpCommunicator = null;
        // The pool takes no new tasks after this, and tasks already running are left to end on
        // their own.
        executor.shutdown();
    }
}
