package aero.panasonic.inflight.services.data.callbackmanager;

import java.util.Collection;
import java.util.Collections;

/**
 * The file server's connecting gate events, which FileServerEventManager hands to its connecting
 * gate listener.
 */
public final class ConnectingGateCallbackManager {

    public static final Collection<String> CONNECTING_GATE_EVENTS = Collections.singleton("core.connecting_gate.data_change");

    private ConnectingGateCallbackManager() {
    }
}
