package aero.panasonic.inflight.services.data.fs.event;

/**
 * One event of the file server: its name and the JSON it came as, {"event": name, "data": {...}}.
 */
public class Event {

    private final String eventName;
    private final String json;

    Event(String eventName, String json) {
        this.eventName = eventName;
        this.json = json;
    }

    public String getEventName() {
        return eventName;
    }

    /** The event as the file server sent it (e.g. for PacInternalEventHelper.handleLoggingSet). */
    public String getJson() {
        return json;
    }
}
