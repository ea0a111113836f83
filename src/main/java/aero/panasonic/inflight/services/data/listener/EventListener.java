package aero.panasonic.inflight.services.data.listener;

import aero.panasonic.inflight.services.data.fs.event.Event;

/**
 * Takes the file server events of one kind (FileServerEventManager's set*Listener).
 */
public interface EventListener {

    void onEventUpdate(Event event);
}
