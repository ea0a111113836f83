package aero.panasonic.inflight.services.data.fs.event;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the messages that the communicators receive from the file server into events for its
 * listener, on the thread that made the source.
 */
public class EventSource {

    public enum EventSourceError {
        INVALID_EVENT
    }

    public interface EventListener {
        void onEventSourceError(EventSourceError error);

        void onEventSourceStop();

        void onEventReceived(Event event);
    }

    private final EventListener listener;
    private final Handler handler = new Handler();
    private volatile boolean stopped;

    public EventSource(EventListener listener) {
        this.listener = listener;
    }

    /** One message of the file server: a JSON object that names its event under "event". */
    public void onMessage(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }
                try {
                    listener.onEventReceived(new Event(new JSONObject(message).getString("event"), message));
                } catch (JSONException e) {
                    listener.onEventSourceError(EventSourceError.INVALID_EVENT);
                }
            }
        });
    }

    public void stop() {
        stopped = true;
        listener.onEventSourceStop();
    }
}
