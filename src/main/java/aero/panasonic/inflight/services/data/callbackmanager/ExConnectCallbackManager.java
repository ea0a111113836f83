package aero.panasonic.inflight.services.data.callbackmanager;

import aero.panasonic.inflight.services.ifeservice.internal.ExConnectEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The file server's ExConnect events (ExConnectEvent's server events), which FileServerEventManager
 * hands to its ExConnect listener.
 */
public final class ExConnectCallbackManager {

    public static final Map<String, ExConnectEvent> EX_CONNECT_EVENTS = new LinkedHashMap<>();

    static {
        for (String serverEvent : ExConnectEvent.getServerEventSet()) {
            EX_CONNECT_EVENTS.put(serverEvent, ExConnectEvent.getExConnectionEventByServerEvent(serverEvent));
        }
    }

    private ExConnectCallbackManager() {
    }
}
